/*
 * Shows one user's weekly timetable as a grid of seven day columns and hour rows counted from
 * 07:00, with one container per stored schedule, a name button in each, mark icons for marked
 * classes and a current-time marker. onCreate loads the schedules and sizes, builds the headers
 * and the containers, and gives each container the view id schedule id plus 2000. onResume and
 * refreshView look those containers up by that id, clear them and refill them. The field time
 * holds the date whose week is shown. Picking a date changes it, copies it into mSchApp.mTime and
 * redraws the labels, buttons, marker visibility and marks.
 */
package com.evvovik.activity.schedule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.activity.more.MoreActivity;
import com.evvovik.been.MarkInfo;
import com.evvovik.been.Schedule;
import com.evvovik.db.DBService;
import com.evvovik.utils.CommonUtils;
import com.evvovik.view.HeaderHorizontalScrollView;
import com.evvovik.view.LeftScrollView;
import com.evvovik.view.MyHorizontalScrollview;
import com.evvovik.view.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScheduleActivity extends BaseActivity implements OnClickListener{
	private RelativeLayout list_layout;
	private HeaderHorizontalScrollView mTopScrollView;
	private LeftScrollView mLeftScrollView;
	private MyHorizontalScrollview myHorizontalScrollview;
	private MyScrollView myScrollView;
	private View mLeftParentLinearLayout;
	private View mTopParentLinearLayout;

	/**
	 * Pixel height of one hour row; vertical positions are mDistanceH times the hours after 07:00.
	 */
	private int mDistanceH;
	/**
	 * Pixel width of one day column; columns start mDistanceW+2 apart, so column n begins at
	 * n*(mDistanceW+2).
	 */
	private int mDistanceW;
	
	private TextView day1;
	private TextView day2;
	private TextView day3;
	private TextView day4;
	private TextView day5;
	private TextView day6;
	private TextView day7;
	private Button bt;

	/**
	 * One shared pattern for the date label: the year on the first line, the month and day on the
	 * second.
	 */
	public final static  SimpleDateFormat format = new SimpleDateFormat("yyyy年\nMM月dd日");
	/**
	 * Date whose week is shown; the picker changes only its year, month and day.
	 */
	public Calendar time = Calendar.getInstance();
	
	private TextView date;
	private AlertDialog dialog;
	private DatePicker datePicker;
	private DBService dbService = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		// Order matters here. initData sets the sizes and the schedule list that later steps read.
		// initView finds the day labels before initdate and initCalendar fill them. initSchedule
		// adds the containers before initNow, so the marker is the last child and is drawn above
		// them. Buttons and marks are added in onResume, which runs after this.
		initData();
		initView();
		initdate();
		initCalendar();
		initSchedule();
		initNow();
	}
	@Override
	protected void onResume() {
		
		// Marks are reloaded on every resume, and every container is cleared before buttons and
		// marks are added again, so returning to this screen does not stack duplicate views.
		mSchApp.markInfos = dbService.findMarkInfo(mSchApp.mUser.userId);
		removeMark();
		initButton();
		initMark();
		logUtil.i("onResume");
		super.onResume();
	}
	/**
	 * Adds a name button to each schedule's container, found by the id initSchedule gave it; it
	 * needs initSchedule to have run for the same list and removeMark to have cleared the
	 * containers.
	 */
	private void initButton() {
		int scheduleColor[] = new int[]{R.color.schedule_color1, R.color.schedule_color2};
		RelativeLayout [] Layout = new RelativeLayout[mSchApp.schedules.size()];
		Button [] Btn = new Button [mSchApp.schedules.size()];
		int i =0;
		for (Schedule schedule : mSchApp.schedules) {
			final int j=i;
			Btn[i] = new Button(this);
			Btn[i].setEllipsize(TruncateAt.END);
			Btn[i].setPadding(2, 1, 2, 1);
			Btn[i].setText( schedule.name);
			Btn[i].setTextSize(10);
			// Colours alternate by list index: even entries use schedule_color1 and odd ones
			// schedule_color2.
			Btn[i].setBackgroundColor(getResources().getColor(scheduleColor[i%2]));
			Btn[i].setTextColor(getResources().getColor(R.color.schedule_white_bg));
			Btn[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ScheduleActivity.this, ScheduleContentActivity.class);
					// Passes the index in mSchApp.schedules, not the schedule id; each button
					// keeps its own index through the final copy j.
					intent.putExtra("position", j);
					startActivity(intent);
				}
			});
			LayoutParams btParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Schedule ids must parse as integers; an id of 5 finds the container with view id
			// 2005.
			Layout[i] = (RelativeLayout)list_layout.findViewById(Integer.parseInt(schedule.id)+2000);
			Layout[i].addView(Btn[i], btParams);
			i++;
		}
	}
	
	@Override
	public void initView() {
		list_layout = (RelativeLayout)findViewById(R.id.list_layout);
		mTopParentLinearLayout = findViewById(R.id.top_header);
		mLeftParentLinearLayout = findViewById(R.id.left_header);
		
		mTopScrollView = (HeaderHorizontalScrollView) mTopParentLinearLayout.findViewById(R.id.my_scrollview);
		mLeftScrollView = (LeftScrollView) mLeftParentLinearLayout.findViewById(R.id.my_leftscrollview);
		
		myHorizontalScrollview = (MyHorizontalScrollview)findViewById(R.id.h_scrollImageView);
		myScrollView = (MyScrollView)findViewById(R.id.scrollImageView);
		
		// Each header scroll view is given the content scroll view on its axis, and below each
		// content view gets its header back: the top header pairs with horizontal scrolling and
		// the left header with vertical scrolling.
		mTopScrollView.setmItemScrollView(myHorizontalScrollview);
		mLeftScrollView.setmItemScrollView(myScrollView);
		
		myHorizontalScrollview.initListView(mTopParentLinearLayout,mTopScrollView);
		myScrollView.initListView(mLeftParentLinearLayout,mLeftScrollView);	
		
		day1 = (TextView)findViewById(R.id.day1);
		day2 = (TextView)findViewById(R.id.day2);
		day3 = (TextView)findViewById(R.id.day3);
		day4 = (TextView)findViewById(R.id.day4);
		day5 = (TextView)findViewById(R.id.day5);
		day6 = (TextView)findViewById(R.id.day6);
		day7 = (TextView)findViewById(R.id.day7);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@SuppressLint("ResourceAsColor")
	private void initNow(){
		
	// The marker is placed once, at creation; refreshNow later only toggles its visibility.
	Calendar mCalendar =Calendar.getInstance();
	mCalendar.setTimeInMillis(System.currentTimeMillis());
	int day = mCalendar.get(Calendar.DAY_OF_WEEK);
	logUtil.i("今天周"+day);
	// column index: Monday is 0, Sunday is 6
	if (day == 1) {
		day=6;
	}else
		day-=2;
	int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
	int minute = mCalendar.get(Calendar.MINUTE);
	// The marker is created only from 06:00 to 20:59; otherwise bt stays null, which refreshNow
	// checks.
	if(6<= hour && hour <=20){
	bt = new Button(this);
	bt.setVisibility(View.VISIBLE);
	bt.setPadding(0, 0, 0, 0);
	// The id 3000 stays apart from the container ids as long as schedule ids stay below 1000.
	bt.setId(3000);
	bt.setTextSize(15);
	bt.setBackgroundResource(R.drawable.now);
	bt.setTextColor(getResources().getColor(R.color.schedule_white_bg));
	// The marker is a third of a column wide and centred in its day column: with mDistanceW 90 on
	// Wednesday (day 2), the width is 30 and leftMargin is 92*2+30=214.
	LayoutParams btParams = new LayoutParams(mDistanceW/3, mDistanceW/2);
	btParams.leftMargin=(mDistanceW+2)*day+(mDistanceW-mDistanceW/3)/2;
	// The marker is raised by half its height (mDistanceW/4) so its middle sits on the current
	// time. Before 07:00 the result is negative, e.g. 06:30 with mDistanceH 60 gives -30 minus
	// that offset, so it is clamped to 0.
	btParams.topMargin=(int)(mDistanceH*(hour-7+ ((float)minute/60)))-mDistanceW/4;
	if (btParams.topMargin<0) {
		btParams.topMargin=0;
	}
	
	logUtil.i("显示now  topMargin"+ btParams.topMargin);
	
	list_layout.addView(bt, btParams);
	}else{
		logUtil.i("显示now图标时间之外。");
	}
	}
	/**
	 * Creates an empty container for each schedule, sized by its duration and placed by weekday
	 * and start time.
	 */
	private void initSchedule(){
		
		int scheduleColor[] = new int[]{R.color.schedule_color1, R.color.schedule_color2};
		RelativeLayout [] Layout = new RelativeLayout[mSchApp.schedules.size()];
		Button [] buttons = new Button [mSchApp.schedules.size()];
		int i =0;
		for (Schedule schedule : mSchApp.schedules) {
			int endTime = CommonUtils.stringDeteTomm(schedule.end_time);
			int startTime = CommonUtils.stringDeteTomm(schedule.start_time);
			float minut = (endTime-startTime);
			// The difference is divided by 60 and scaled by the row height: a difference of 90
			// with mDistanceH 60 gives a height of 90 pixels.
			int distanceH = (int) (mDistanceH*(minut/60));
			Layout[i] = new RelativeLayout(this);
			Layout[i].setId(Integer.parseInt(schedule.id)+2000);
			LayoutParams layParams = new LayoutParams(mDistanceW,distanceH);
			// week counts from 1 at the leftmost column: "1" gives leftMargin 0, and "3" gives
			// 2*(mDistanceW+2).
			layParams.leftMargin=(mDistanceW+2)*(Integer.parseInt(schedule.week)-1);
			// start_time is read as two hour digits followed by minutes, counted from 07:00:
			// "0830" with mDistanceH 60 gives 60*(1+0.5)=90.
			layParams.topMargin = (int) (mDistanceH * (Integer.parseInt(schedule.start_time.substring(0,2))-7
					+ Float.parseFloat(schedule.start_time.substring(2))/60));
			list_layout.addView(Layout[i], layParams);
			
			i++;
		}
	}
	/**
	 * Removes every child of each schedule container, both the name button and any mark, so
	 * initButton must run after this to restore the names.
	 */
	private void removeMark(){
		RelativeLayout [] Layout = new RelativeLayout[mSchApp.schedules.size()];
		int i =0;
		for (Schedule schedule : mSchApp.schedules) {
			Layout[i] = (RelativeLayout) list_layout.findViewById(Integer.parseInt(schedule.id)+2000);
			Layout[i].removeAllViews();
			i++;
		}
	}
	
	/**
	 * Adds a mark icon to the bottom-right corner of each schedule container whose mark entry
	 * matches the shown week.
	 */
	private void initMark(){
		RelativeLayout [] Layout = new RelativeLayout[mSchApp.markInfos.size()];
		Button [] mark = new Button [mSchApp.markInfos.size()];
		int i =0;
		Calendar aTime = Calendar.getInstance();
		aTime.setTime(time.getTime());
		// After the shift back of a day, in a Sunday-first week, the Monday to Sunday shown in the
		// grid share one WEEK_OF_YEAR.
		aTime.add(Calendar.DAY_OF_WEEK, -1);
		for (MarkInfo markInfo : mSchApp.markInfos) {
			logUtil.i("mark:"+markInfo.schedduleId+"time:"+markInfo.classTime+"当前页年："+aTime.get(Calendar.YEAR));
			for (Schedule schedule : mSchApp.schedules) {
				// The key is the year, the unpadded week number and start_time, joined in that
				// order; week 9 with "0830" ends in "90830", and classTime must match it exactly.
				if(markInfo.schedduleId.equals(schedule.id) && markInfo.classTime.equals(""+aTime.get(Calendar.YEAR)+aTime.get(Calendar.WEEK_OF_YEAR)+schedule.start_time)){
					logUtil.i("添加mark:"+markInfo.schedduleId+"time:"+markInfo.classTime+"当前页年："+aTime.get(Calendar.YEAR));
					Layout[i] = (RelativeLayout) list_layout.findViewById(Integer.parseInt(schedule.id)+2000);
					mark[i] = new Button(this);
					mark[i].setEllipsize(TruncateAt.END);
					mark[i].setBackgroundResource(R.drawable.mark);
					// The icon is a square one third of an hour row high.
					LayoutParams markParams = new LayoutParams(mDistanceH/3, mDistanceH/3);
					markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					markParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					Layout[i].addView(mark[i], markParams);
				}
				
				
			}
			// i advances once per mark entry, not once per match, which is why the arrays are
			// sized by markInfos.
			i++;
			
		}
	}
	/**
	 * Labels the seven headers with the day of the month of each day in the shown week and colours
	 * today's weekday.
	 */
	private void initCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.setTime(time.getTime());
		// A shown Sunday is first moved back a week, so that in a Sunday-first week setting MONDAY
		// gives the Monday six days earlier, where the grid's row for that Sunday begins.
		if (cal.get(Calendar.DAY_OF_WEEK)==1) {
			cal.add(Calendar.WEEK_OF_YEAR, -1);
		}
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		day1.setText("星期一\n"+cal.get(Calendar.DATE));
		cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
		day2.setText("星期二\n"+cal.get(Calendar.DATE));
		cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
		day3.setText("星期三\n"+cal.get(Calendar.DATE));
		cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
		day4.setText("星期四\n"+cal.get(Calendar.DATE));
		cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		day5.setText("星期五\n"+cal.get(Calendar.DATE));
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		day6.setText("星期六\n"+cal.get(Calendar.DATE));
		// Sunday sits after Saturday in the grid, so the date moves forward a week before SUNDAY
		// is set; in a Sunday-first week this gives the day after the Saturday above.
		cal.add(Calendar.WEEK_OF_MONTH, +1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		day7.setText("星期日\n"+cal.get(Calendar.DATE));
		
		// This highlight follows the real current weekday, not the shown date; refreshNow later
		// resets all the colours and highlights the picked date instead.
		Calendar calen =Calendar.getInstance();
		calen.setTimeInMillis(System.currentTimeMillis());
		int day = calen.get(Calendar.DAY_OF_WEEK);
		switch (day) {
		case Calendar.MONDAY:
			day1.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.TUESDAY:
			day2.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.WEDNESDAY:
			day3.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.THURSDAY:
			day4.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.FRIDAY:
			day5.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.SATURDAY:
			day6.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.SUNDAY:
			day7.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;

		default:
			break;
		}
		
	}
	/**
	 * Shows the shown date in the label and opens the date picker when the label is tapped.
	 */
	private void initdate() {
		
		date = (TextView)findViewById(R.id.schedule_date);
		date.setText(format.format(time.getTime()));
		
		date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTimePickerDialog();
			}
		});
	}

	private void initData() {
		
		dbService = new DBService(this);
		mSchApp.schedules = dbService.findSchedule(mSchApp.mUser.userId);
		// Both dimensions are cut down to whole pixels.
		mDistanceH    = (int) getResources().getDimension(R.dimen.schedule_leftlist_h);
		mDistanceW    = (int) getResources().getDimension(R.dimen.schedule_list_w);

		// time starts at now, and mSchApp.mTime gets the same instant.
		time.setTimeInMillis(System.currentTimeMillis());
		mSchApp.mTime.setTime(time.getTime());
		
		logUtil.i("当前年"+mSchApp.mTime.get(Calendar.YEAR));
	}

	/**
	 * Runs after a date is picked: highlights the header of the picked weekday and shows the
	 * current-time marker only when the picked week is this week.
	 */
	private void refreshNow() {
		
		Calendar mCalendar =Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mCalendar.add(Calendar.DAY_OF_WEEK, -1);
		int day = time.get(Calendar.DAY_OF_WEEK);
		logUtil.i(""+day);
		// All seven headers are reset first, which clears the highlight initCalendar gave today.
		day1.setTextColor(getResources().getColor(R.color.whiles));
		day2.setTextColor(getResources().getColor(R.color.whiles));
		day3.setTextColor(getResources().getColor(R.color.whiles));
		day4.setTextColor(getResources().getColor(R.color.whiles));
		day5.setTextColor(getResources().getColor(R.color.whiles));
		day6.setTextColor(getResources().getColor(R.color.whiles));
		day7.setTextColor(getResources().getColor(R.color.whiles));
		switch (day) {
		case Calendar.MONDAY:
			day1.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.TUESDAY:
			day2.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.WEDNESDAY:
			day3.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.THURSDAY:
			day4.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.FRIDAY:
			day5.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.SATURDAY:
			day6.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;
		case Calendar.SUNDAY:
			day7.setTextColor(getResources().getColor(R.color.schedule_top_text_color));
			break;

		default:
			break;
		}
		// bt is null when the screen opened outside the marker hours of initNow, and then nothing
		// is toggled.
		if (bt!=null) {
			Calendar aTime = Calendar.getInstance();
			aTime.setTime(time.getTime());
			aTime.add(Calendar.DAY_OF_WEEK, -1);
			// The marker is shown only when the selected week and today, both shifted back a day
			// like in initMark, are the same week of the same year.
			if(mCalendar.get(Calendar.WEEK_OF_YEAR)==aTime.get(Calendar.WEEK_OF_YEAR)
					&&mCalendar.get(Calendar.YEAR)==aTime.get(Calendar.YEAR)){
				bt.setVisibility(View.VISIBLE);
			}else {
				bt.setVisibility(View.GONE);
			}
				
		}
	}
	

	/**
	 * Opens a date picker that starts on today. OK writes the picked date into time and redraws;
	 * cancel restores the previous date. Returns the dialog already shown.
	 */
	public AlertDialog dateTimePickerDialog(){
		
		// The shown date is saved before time is reset to now, so that cancel can restore it.
		final long shown = time.getTimeInMillis();
		time.setTimeInMillis(System.currentTimeMillis());
		
		View dateTimeLayout = LayoutInflater.from(this).inflate(R.layout.timepicker,null);
		datePicker =(DatePicker)dateTimeLayout.findViewById(R.id.DatePicker);
		
		DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener(){

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				
				// Each change is written into time while the user scrolls, before any button is
				// pressed.
				time.set(Calendar.YEAR, year);
				time.set(Calendar.MONTH, monthOfYear);
				time.set(Calendar.DATE,dayOfMonth);
			}
			
		};
		datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DATE), dateListener);
		
		dialog = new AlertDialog.Builder(this).setTitle("设置时间").setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						datePicker.clearFocus();
						
						// The final values are read from the picker again and copied into
						// mSchApp.mTime before the redraw.
						time.set(Calendar.YEAR, datePicker.getYear());
						time.set(Calendar.MONTH, datePicker.getMonth());
						time.set(Calendar.DATE,datePicker.getDayOfMonth());
						mSchApp.mTime.setTime(time.getTime());
						refreshView();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel keeps the week on screen.
						time.setTimeInMillis(shown);
					}
				})
				.show();
		return dialog;
	}
	/**
	 * Redraws for a new date. refreshNow runs after initCalendar so that its colour reset wins,
	 * and the buttons and marks are added only after removeMark has cleared the containers.
	 */
	private void refreshView() {
		if (date != null) {
			date.setText(format.format(time.getTime()));
		}
		initCalendar();
		removeMark();
		initButton();
		refreshNow();
		initMark();
	}
	@Override
	protected void onDestroy() {
		// Each content scroll view unregisters its broadcast receiver before the activity is
		// destroyed; the null checks skip a view that was not found.
		if(myHorizontalScrollview != null)
		{
	         myHorizontalScrollview.unRegediterBroadcastReceiver();
		}
		
		if(myScrollView != null)
		{
			myScrollView.unRegediterBroadcastReceiver();
		}
		super.onDestroy();
	}
	
	

	/**
	 * click listener
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
	    	// 2001 is the container id that initSchedule gives a schedule with id 1. This case
	    	// opens the detail screen without a position extra, then falls through into the empty
	    	// default.
	    	case 2001:
	    	{
	    		Intent intent = new Intent( this, ScheduleContentActivity.class );
	    		startActivity(intent);
			}
	    	default:
	    	{
	    	}
	    		break;
		}
		
	}
		
	//主界面按钮点击事件
		public void mainBtClick(View view){

			// Only more_bt is handled; it opens MoreActivity.
			switch (view.getId()) {
			case R.id.more_bt:
				Intent intent = new Intent(ScheduleActivity.this,MoreActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}

	/**
	 * Asks the user to confirm quitting: confirm calls mSchApp.exit and dismisses, and cancel only
	 * dismisses.
	 */
	public void showBackDialog() {
		Builder builder = new AlertDialog.Builder(ScheduleActivity.this);
		builder.setTitle(getResources().getString(R.string.reminder_title))
				.setMessage(getResources().getString(R.string.sure_quit))
				.setPositiveButton(R.string.commit_bt,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mSchApp.exit();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		AlertDialog ad = builder.create();
		ad.show();
	}

}
