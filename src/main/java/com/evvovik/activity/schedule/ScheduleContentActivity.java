/*
 * Shows one course from the signed-in user's timetable as a six-row list, and lets the user keep a
 * per-week note and turn the class reminder on or off. onCreate binds MessageService. initDate
 * then loads the user and schedules, picks the course from the "position" extra and sets up the
 * week calendar. initView builds the list only if initDate did not finish the activity for lack of
 * a user id. The note is keyed by course id plus a year-week-start-time string and is written to
 * DBService on every text change. The reminder toggle flips the course's forward flag in memory,
 * in the database and in the bound service.
 */
package com.evvovik.activity.schedule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.activity.base.LoadingActivity;
import com.evvovik.been.MarkInfo;
import com.evvovik.been.Schedule;
import com.evvovik.db.DBService;
import com.evvovik.service.MessageService;
import com.evvovik.utils.CommonUtils;
import com.evvovik.view.ListViewEx;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleContentActivity extends BaseActivity implements View.OnClickListener {
    private Button back = null;
    private Button forwardBt = null;//提醒按钮
    private ArrayList<Integer> scheduleListImage = new ArrayList<Integer>();//背景图片
    private ListViewEx contentList = null;
    private ScheduleContentAdapter adapter = null;
    private Schedule schedule = null;//课表类用来获取课表数据
    /**
     * Index into mSchApp.schedules of the course shown, read from the "position" extra; 0 when the
     * extra is absent.
     */
    private int location = 0;
    private EditText infoEdit = null;
    private DBService dbService = null;
    /**
     * Replaced in initView by the database lookup result, so it is null when no note is stored for
     * this course and week.
     */
    private MarkInfo markInfo = new MarkInfo();//备注类
    /**
     * Copy of the app's shared time moved back one day; its year and week number form part of
     * every note key.
     */
    private Calendar aTime = null;//用于计算备注所属的年份和周
    private MessageService mService;//消息推送service
    //备注添加的 TextWatcher
    TextWatcher textChange = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,//在 text变化时调用
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,//在 text变化前调用
                                      int after) {
        }

        // Builds a fresh key rather than reusing the markInfo field, then picks the write. Empty
        // text deletes the note, text with no stored row inserts it, and otherwise the row is
        // updated. Runs after every edit, so schedule and aTime must be set before the listener
        // first fires.
        @Override
        public void afterTextChanged(Editable s) {//在其后调用
            String info = s.toString();//当前显示的信息
            MarkInfo markInfo = new MarkInfo();
            markInfo.schedduleId = schedule.id;
            // The key is year, week number and start time joined as text; for example year Y, week
            // 7 and start "0800" give Y + "7" + "0800".
            markInfo.classTime = (aTime.get(Calendar.YEAR) + "" + aTime
                    .get(Calendar.WEEK_OF_YEAR) + "")
                    + schedule.start_time;
            markInfo.info = info;
            if ("".equals(info)) {
                logUtil.i("deleteMarkinfo");
                dbService.deleteMarkinfo(markInfo, mSchApp.mUser.userId);
            } else if (dbService.getMarkInfo(markInfo, mSchApp.mUser.userId) == null) {
                dbService.saveMarkinfo(markInfo, mSchApp.mUser.userId);
                logUtil.i("saveMarkinfo");
            } else {
                dbService.upgradeInfo(markInfo, mSchApp.mUser.userId);
                logUtil.i("upgradeInfo");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_content);
        bindService(new Intent(this, MessageService.class),//绑定消息服务
                connection, Context.BIND_AUTO_CREATE);
        initDate();//初始化数据
        // initDate finishes the activity when no user id is saved, and initView would then read
        // schedules that were never loaded.
        if (!isFinishing())
            initView();//初始化视图
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        dbService = new DBService(this);
        mSchApp.mUser = mSchApp.getSavedUser();
        logUtil.i("用户id" + mSchApp.mUser.userId);
        // Without a saved user id the schedules cannot be looked up, so control goes to
        // LoadingActivity, though the rest of initDate still runs.
        if (mSchApp.mUser.userId != null) {
            mSchApp.schedules = dbService.findSchedule(mSchApp.mUser.userId);//根据用户id在数据库得到具体课程
        } else {
            Intent intent = new Intent(this, LoadingActivity.class);//跳转至登录页面
            startActivity(intent);
            finish();
        }
        Bundle bundle = getIntent().getExtras();
        boolean isForward = false;
        if (bundle != null) {
            location = bundle.getInt("position", 0);
            isForward = bundle.getBoolean("isForward", false);
        }
        // When the isForward extra is true the shared time is reset to now, so the note key uses
        // the current week.
        if (isForward) {
            mSchApp.mTime.setTimeInMillis(System.currentTimeMillis());//获得系统从1970年1月1日0时0分0秒到现在的毫秒数
        }
        aTime = Calendar.getInstance();//获得当前系统时间，时区
        aTime.setTime(mSchApp.mTime.getTime());//更正时间
        // Moving back one day makes Monday through the following Sunday share one WEEK_OF_YEAR
        // when the calendar's weeks begin on Sunday; for example, a Sunday becomes a Saturday and
        // stays in the week of the days before it.
        aTime.add(Calendar.DAY_OF_WEEK, -1);//添加时间由周日开始变为周一开始。
    }
    @Override
    public void initView() {
        back = (Button) findViewById(R.id.back);
        contentList = (ListViewEx) findViewById(R.id.content_list);
        infoEdit = (EditText) findViewById(R.id.infoedit);
        infoEdit.addTextChangedListener(textChange);
        //Filter过滤器 LengthFilter 过滤输入长度
        infoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        back.setOnClickListener(this);
        schedule = mSchApp.schedules.get(location);
        markInfo.schedduleId = schedule.id;
        markInfo.classTime = ((aTime.get(Calendar.YEAR) + "") + aTime
                .get(Calendar.WEEK_OF_YEAR) + "")
                + schedule.start_time;
        // Uses the same key rule as the watcher so the same note is found; the result is null when
        // none is stored.
        markInfo = dbService.getMarkInfo(markInfo, mSchApp.mUser.userId);
        if (markInfo != null)
            infoEdit.setText(markInfo.info);
        // Six icons, one per adapter row in the same order; getView indexes this list by row
        // position, so both lists must stay the same length.
        scheduleListImage.add(R.drawable.image_1);
        scheduleListImage.add(R.drawable.image_2);
        scheduleListImage.add(R.drawable.image_3);
        scheduleListImage.add(R.drawable.image_4);
        scheduleListImage.add(R.drawable.image_5);
        scheduleListImage.add(R.drawable.image_6);
        adapter = new ScheduleContentAdapter(this);
        contentList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 按钮点击事件，处理分享
     *
     * @param view
     */
    public void mainBtClick(View view) {
        switch (view.getId()) {
            case R.id.share_bt://分享
                // 构造分享内容
                Intent intent = new Intent(Intent.ACTION_SEND);//创建action
                intent.setType("text/plain");//设置分享类型
                intent.putExtra(Intent.EXTRA_SUBJECT, "我的课程表");//分享主题
                intent.putExtra(Intent.EXTRA_TEXT, "我在要上" + schedule.name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "分享"));
                break;
        }
    }

    /**
     * Fixed six-row list built once from the shown course: name, teacher, start-end time, address,
     * minutes with a "分" suffix, and the reminder label. Only row 5 carries the toggle button.
     */
    class ScheduleContentAdapter extends BaseAdapter {
        private Holder holder;
        private ArrayList<String> cheduleContentName = new ArrayList<String>();//课表内容
        private Context mcontext;
        private LayoutInflater mInflater;//布局加载器

        public ScheduleContentAdapter(Context context) {
            mcontext = context;
            mInflater = LayoutInflater.from(mcontext);
            cheduleContentName.add(schedule.name);
            cheduleContentName.add(schedule.teacher);
            // Start and end times each pass through CommonUtils.stringToTime and are joined with a
            // hyphen.
            cheduleContentName.add(CommonUtils.stringToTime(schedule.start_time)
                    + "-" + CommonUtils.stringToTime(schedule.end_time));
            cheduleContentName.add(schedule.address);
            cheduleContentName.add(schedule.minutes + "分");
            cheduleContentName.add("课前提醒");
        }

        @Override
        public int getCount() {
            return cheduleContentName.size();
        }

        public void setList(ArrayList<String> systemListNames) {
            cheduleContentName = systemListNames;
        }

        @Override
        public Object getItem(int position) {
            return cheduleContentName.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //根据条目的位置加载这个条目相应的视图
            View view = mInflater.inflate(R.layout.schedule_content_item, null);
            holder = new Holder();//持有器缓存条目视图
            holder.imageView = (ImageView) view.findViewById(R.id.systemImage);//课表图片
            holder.textView = (TextView) view.findViewById(R.id.listName);//课表文字信息
            holder.wswithBt = (Button) view.findViewById(R.id.reminder_bt);//课表内容提醒
            holder.layout = (RelativeLayout) view.findViewById(R.id.schedule_content_item_lay);//条目布局
            if (position == 5) {//提醒
                holder.wswithBt.setVisibility(View.VISIBLE);//显示
                // A forward of 1 shows the off drawable and any other value shows the on drawable;
                // the click handler below keeps the same mapping.
                if (mSchApp.schedules.get(location).forward == 1) {//forward 是否提醒
                    holder.wswithBt.setBackgroundResource(R.drawable.off);//off开关
                } else {
                    holder.wswithBt.setBackgroundResource(R.drawable.on);//On开关
                }
                holder.wswithBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Until the service is connected a tap changes nothing.
                        if (mService == null)
                            return;
                        // Flips forward between 1 and -1 and swaps the drawable to match. It then
                        // stores the new value with upgradeForword and passes the boolean to the
                        // service along with the course id and index.
                        boolean forward = false;
                        if (mSchApp.schedules.get(location).forward == 1) {//通知开启
                            logUtil.i("取消提醒");
                            forward = false;
                            holder.wswithBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.on));
                            mSchApp.schedules.get(location).forward = -1;
                        } else {//通知关闭
                            logUtil.i("设置提醒");
                            forward = true;
                            holder.wswithBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.off));
                            mSchApp.schedules.get(location).forward = 1;
                        }
                        DBService dbService = new DBService(ScheduleContentActivity.this);// 创建数据库服务操作类
                        Schedule schedule = mSchApp.schedules.get(location);
                        dbService.upgradeForword(schedule.forward, schedule.id);
                        mService.setListener(forward, schedule.id, location, null);//启动提醒服务
                        // Redraws the rows so getView recomputes the button drawable from the
                        // updated forward value.
                        notifyDataSetChanged();//更新UI信息
                    }
                });
                holder.textView.setText(cheduleContentName.get(position));
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();//生成图片布局参数
                // Only the reminder row sets its icon height, taken from the
                // schedule_content_item_img_h dimension.
                params.height = (int) getResources().getDimension(R.dimen.schedule_content_item_img_h);//根据xml中的图片高设置参数高
                holder.imageView.setLayoutParams(params);//把设置好的参数给布局
            } else
                holder.wswithBt.setVisibility(View.GONE);

            // Runs for all rows, row 5 included, so every row's text ends with a newline.
            holder.textView.setText(cheduleContentName.get(position) + "\n");
            holder.imageView
                    .setBackgroundResource(scheduleListImage.get(position));//设置条目图标
            return view;
        }

        class Holder {
            ImageView imageView;
            TextView textView;
            Button wswithBt;
            RelativeLayout layout;

        }

    }

    /**
     * Supplies mService for the reminder toggle. The binding is asynchronous, so mService stays
     * null until onServiceConnected runs and becomes null again if the service disconnects.
     */
    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((MessageService.MyBinder) service).getService();//连接提醒服务
            logUtil.i("connected service");
        }
    };

    @Override
    protected void onDestroy() {//关闭此窗口调用
        super.onDestroy();
        // onCreate always binds, so the binding is released whether or not it ever connected.
        unbindService(connection);//关闭提醒服务连接
    }

}
