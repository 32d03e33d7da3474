/*
 * Shows a settings screen as a five-row list (alert lead time, master alert switch, Sina Weibo
 * binding, alert type, about) plus back and logout buttons. onCreate binds MessageService,
 * initDate loads button sizes, the saved lead time into Config.ALART_TIME and the Weibo client,
 * and only then does initView build the adapter whose rows read those values. Picking a lead time
 * in the dialog saves it, redraws the list and asks the bound service to reschedule alerts. Weibo
 * binding runs through SsoHandler: a returned authorization code is exchanged for a token on a
 * worker thread that reports back through mHandler, while a returned token is stored at once.
 */
package com.evvovik.activity.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.config.Config;
import com.evvovik.service.MessageService;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccessTokenKeeper;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Handles clicks only for the back and logout buttons; list rows attach their own listeners in
 * getView.
 */
public class SetingActivity extends BaseActivity implements
		View.OnClickListener {
	private Button back = null;
	private Button out = null;
	/**
	 * Row icons, matched by index with the adapter's setContentName; getView reads both lists by
	 * position, so a new row needs an entry in each.
	 */
	private ArrayList<Integer> setListImage = new ArrayList<Integer>();
	private ListView contentList = null;
	private SetContentAdapter adapter = null;
	private SharedPreferences alertSetPrefs;
	private SharedPreferences weiboPrefs = null;
	/**
	 * Static, so the last token from either the direct-token branch or getToken is shared by all
	 * instances of this activity.
	 */
	public static Oauth2AccessToken accessToken;
	/** 提醒服务的绑定用 */
	private MessageService mService;
	// 新浪微博授权
	private Weibo mWeibo;
	/**
	 * Pixel sizes filled by initDate: row 0 uses the time sizes, rows 1 and 2 use the bind sizes.
	 */
	private int mTimeDistanceH;
	private int mTimeDistanceW;
	private int mBindDistanceH;
	private int mBindDistanceW;
	/**
	 * Null until row 2 is first clicked; onActivityResult forwards to it only when it is set.
	 */
	private SsoHandler mSsoHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		// Binding completes asynchronously, so mService stays null until onServiceConnected runs;
		// the lead-time dialog checks for that.
		bindService(new Intent(this, MessageService.class), connection,
				Context.BIND_AUTO_CREATE); // 绑定服务
		// Must run before initView, because the adapter's rows use the sizes and the lead time it
		// loads.
		initDate();
		initView();
	}

	@Override
	public void initView() {
		back = (Button) findViewById(R.id.back);
		out = (Button) findViewById(R.id.out_bt);
		contentList = (ListView) findViewById(R.id.content_list);
		back.setOnClickListener(this);
		out.setOnClickListener(this);
		// Order matches the adapter's row names; rows 0 and 1 share the same icon.
		setListImage.add(R.drawable.im_time);
		setListImage.add(R.drawable.im_time);
		setListImage.add(R.drawable.im_sina);
		setListImage.add(R.drawable.im_xitg);
		setListImage.add(R.drawable.im_about);
		adapter = new SetContentAdapter(this);
		contentList.setAdapter(adapter);
	}

	/**
	 * Inflates a new row on every getView call and ignores the recycled view. Each
	 * notifyDataSetChanged therefore rebuilds labels and listeners from the current lead time,
	 * switch flag and stored token.
	 */
	class SetContentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Holder holder;
		private Context mcontext;
		private ArrayList<String> setContentName = new ArrayList<String>();

		public SetContentAdapter(Context context) {
			mcontext = context;
			mInflater = LayoutInflater.from(mcontext);
			setContentName.add("提醒时间设置");
			setContentName.add("提醒总开关");
			setContentName.add("新浪微博帐号");
			setContentName.add("提醒方式");
			setContentName.add("关于");
		}

		@Override
		public int getCount() {
			return setContentName.size();
		}

		/**
		 * Only the names are replaced; icons still come from setListImage, so a longer list makes
		 * getView throw IndexOutOfBoundsException.
		 */
		public void setList(ArrayList<String> systemListNames) {
			this.setContentName = systemListNames;
		}

		@Override
		public Object getItem(int position) {
			return setContentName.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = mInflater.inflate(R.layout.set_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) view.findViewById(R.id.weibo_image);
			holder.textView = (TextView) view.findViewById(R.id.listName);
			holder.wswithBt = (Button) view.findViewById(R.id.box_bt);
			// Row views are never reused, so holder is refilled on every call.
			holder.imageView.setBackgroundResource(setListImage.get(position));
			holder.textView.setText(setContentName.get(position));
			switch (position) {
			case 0:
				//提醒时间的点击
				holder.wswithBt.setVisibility(View.VISIBLE);
				holder.wswithBt.setBackgroundResource(R.drawable.bt_time_xml);
				RelativeLayout.LayoutParams btParams = (RelativeLayout.LayoutParams) holder.wswithBt
						.getLayoutParams();
				btParams.height = mTimeDistanceH;
				btParams.width = mTimeDistanceW;
				holder.wswithBt.setLayoutParams(btParams);
				holder.wswithBt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens dialog id 0; the activity keeps that dialog once built, so
						// onCreateDialog runs only the first time.
						showDialog(0);
					}
				});

				// The label is taken from the minutes value. A value outside 0, 10, 15, 30 and 60
				// leaves the button text as the layout defines it.
				switch (Config.ALART_TIME) {
				case 0:
					holder.wswithBt.setText("准时提醒  ");
					break;
				case 10:
					holder.wswithBt.setText("提前10分钟  ");
					break;
				case 15:
					holder.wswithBt.setText("提前15分钟  ");
					break;
				case 30:
					holder.wswithBt.setText("提前30分钟  ");
					break;
				case 60:
					holder.wswithBt.setText("提前1小时  ");
					break;

				default:
					break;
				}

				break;
			case 1:
				//提醒开关指定
				holder.wswithBt.setVisibility(View.VISIBLE);
				// When the flag is true the button shows R.drawable.off, and when it is false it
				// shows R.drawable.on.
				if (mSchApp.mUser.alert_switch == true) {// 开
					holder.wswithBt.setBackgroundResource(R.drawable.off);
				} else {
					holder.wswithBt.setBackgroundResource(R.drawable.on);
				}
				RelativeLayout.LayoutParams btParam = (RelativeLayout.LayoutParams) holder.wswithBt
						.getLayoutParams();
				btParam.height = mBindDistanceH;
				btParam.width = mBindDistanceW;
				holder.wswithBt.setLayoutParams(btParam);
				holder.wswithBt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips the user's alert flag, saves it, then redraws the list so the row
						// is rebuilt from the stored value.
						if (mSchApp.mUser.alert_switch == true) {// 开
							holder.wswithBt.setBackgroundResource(R.drawable.on);
							mSchApp.mUser.alert_switch = false;
							mSchApp.saveUser();
						} else {
							holder.wswithBt.setBackgroundResource(R.drawable.off);
							mSchApp.mUser.alert_switch = true;
							mSchApp.saveUser();
						}
						SetContentAdapter.this.notifyDataSetChanged();

					}
				});
				break;
			case 2:
				//新浪微博的绑定提示
				holder.wswithBt.setVisibility(View.VISIBLE);
				// The stored token is read again on every redraw, so the label changes as soon as
				// a new token is kept.
				Oauth2AccessToken savedToken = AccessTokenKeeper
						.readAccessToken(SetingActivity.this);
				if (savedToken.isSessionValid()) {
					holder.wswithBt.setText("已绑定");
				} else {
					holder.wswithBt.setText("未绑定");
				}
				holder.wswithBt.setBackgroundResource(R.drawable.bt_bind_xml);
				RelativeLayout.LayoutParams btParam2 = (RelativeLayout.LayoutParams) holder.wswithBt
						.getLayoutParams();
				btParam2.height = mBindDistanceH;
				btParam2.width = mBindDistanceW;
				holder.wswithBt.setLayoutParams(btParam2);
				holder.wswithBt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A new handler is made on each click and kept in the field so that
						// onActivityResult can pass the SSO result back to it.
						mSsoHandler = new SsoHandler(SetingActivity.this,
								mWeibo);
						mSsoHandler.authorize(new AuthDialogListener(), null);
					}
				});

				break;
			case 3:
				//提醒方式的点击指定
				holder.wswithBt.setVisibility(View.GONE);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SetingActivity.this,
								AlertTypeActivity.class);
						startActivity(intent);
					}
				});
				break;
			case 4:
				//关于的指定点击
				holder.wswithBt.setVisibility(View.GONE);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SetingActivity.this,
								AboutActivity.class);
						startActivity(intent);
					}
				});
				break;

			default:
				break;
			}
			return view;
		}

		class Holder {
			ImageView imageView;
			TextView textView;
			Button wswithBt;
		}

	}

	private void initDate() {
		// getDimension returns pixels as a float; the cast drops the fraction.
		mTimeDistanceH = (int) getResources().getDimension(R.dimen.timeBt_h);
		mTimeDistanceW = (int) getResources().getDimension(R.dimen.timeBt_w);
		mBindDistanceH = (int) getResources().getDimension(R.dimen.bindBt_h);
		mBindDistanceW = (int) getResources().getDimension(R.dimen.bindBt_w);
		alertSetPrefs = getSharedPreferences("alertSet", Context.MODE_PRIVATE);
		weiboPrefs = getSharedPreferences("weibo", Context.MODE_PRIVATE);
		// With no saved value the lead time defaults to 10, so the first run shows "提前10分钟".
		Config.ALART_TIME = alertSetPrefs.getInt("alertTime", 10);
		// The third argument is the requested permission scope as one comma-separated string.
		mWeibo = Weibo
				.getInstance(
						"YOUR_APP_KEY",
						"http://open.weibo.com/apps/YOUR_APP_KEY/privilege/oauth",
						"email," + "direct_messages_read,"
								+ "direct_messages_write,"
								+ "friendships_groups_read,"
								+ "friendships_groups_write,"
								+ "statuses_to_me_read,"
								+ "follow_app_official_microblog");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.out_bt:
			// Clears auto-login before saving, so the next launch stops at the login screen; exit
			// runs before LoginActivity starts.
			mSchApp.mUser.isAutologin = false;
			mSchApp.saveUser();
			mSchApp.exit();
			Intent intent = new Intent(SetingActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// which is the chosen position in R.array.forward_time, mapped to minutes 0, 10, 15, 30
		// and 60; for example the third item stores 15. An unknown position keeps the previous
		// value but still saves it and reloads alerts.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.forward_time_choose)
				.setItems(R.array.forward_time,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Config.ALART_TIME = 0;
									break;
								case 1:
									Config.ALART_TIME = 10;
									break;
								case 2:
									Config.ALART_TIME = 15;
									break;
								case 3:
									Config.ALART_TIME = 30;
									break;
								case 4:
									Config.ALART_TIME = 60;
									break;
								default:
									break;
								}
								// commit writes synchronously, so the value is stored before the
								// list redraws.
								SharedPreferences.Editor editor = alertSetPrefs.edit();
								editor.putInt("alertTime", Config.ALART_TIME);
								editor.commit();
								adapter.notifyDataSetChanged();
								// 重新加载提醒定时任务
								if (mService != null)
									mService.initAlert();
							}
						}).create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			// The SSO result comes back as an activity result, and AuthDialogListener is called
			// only after this forwarding.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Accepts either an authorization code, which still has to be exchanged, or a ready access
	 * token with its expiry.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Sets isbind on every completion, before the bundle is checked, including when the
			// token later turns out to be invalid.
			SharedPreferences.Editor edit = weiboPrefs.edit();
			edit.putBoolean("isbind", true);
			edit.commit();
			// 从 Bundle 中解析授权码
			final String code = values.getString("code");
			if (code != null) {
				// The progress dialog opens on the UI thread. The worker sends message 0 after
				// getToken, which has already sent 1 or 2, so the result toast shows before the
				// list redraws.
				mPdDialog = ProgressDialog.show(SetingActivity.this, null,
						SetingActivity.this.getResources().getString(
								R.string.getinfo_dialog));
				new Thread() {
					public void run() {
						getToken(code);
						mHandler.sendEmptyMessage(0);
					}
				}.start();

			} else {
				// Token and expiry arrive as strings; Oauth2AccessToken works out the expiry time
				// from expires_in.
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				logUtil.i("OSS:expires_in:" + expires_in);
				accessToken = new Oauth2AccessToken(token, expires_in);
				if (accessToken.isSessionValid()) {
					@SuppressWarnings("unused")
					String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.format(new Date(accessToken
									.getExpiresTime()));
					AccessTokenKeeper.keepAccessToken(SetingActivity.this,
							accessToken);
					Toast.makeText(SetingActivity.this, "绑定成功", Toast.LENGTH_SHORT)
							.show();
				}
				// Redraws whether or not the token was valid, so row 2 shows the stored binding
				// state.
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	// 用授权码换取 access token
	private void getToken(String code) {
		// Runs on the worker thread, so it reaches the UI only through mHandler. setDoOutput makes
		// the request a POST carrying the form body below.
		try {
			URL url = new URL(
					"https://api.weibo.com/oauth2/access_token?");
			URLConnection connection = url.openConnection();
			connection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(
					connection.getOutputStream(), "utf-8");
			out.write("client_id=YOUR_APP_KEY&client_secret=YOUR_APP_SECRET&grant_type=authorization_code&redirect_uri="
					+ "http://open.weibo.com/apps/YOUR_APP_KEY/privilege/oauth"
					+ "&code=" + code);
			out.flush();
			out.close();
			String sTotalString = "";
			String sCurrentLine;
			InputStream l_urlStream;
			l_urlStream = connection.getInputStream();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(
					l_urlStream));
			while ((sCurrentLine = l_reader.readLine()) != null) {
				// Lines are joined without separators, which leaves a JSON body intact.
				sTotalString += sCurrentLine;
			}
			l_reader.close();
			JSONObject json = new JSONObject(sTotalString);
			String token = json.getString("access_token");
			String expires_in = json.getString("expires_in");
			logUtil.i("Code:expires_in:" + expires_in);
			accessToken = new Oauth2AccessToken(token, expires_in);
			// An invalid token sends no message here; the caller's message 0 still closes the
			// dialog.
			if (accessToken.isSessionValid()) {
				@SuppressWarnings("unused")
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date(accessToken
								.getExpiresTime()));

				AccessTokenKeeper.keepAccessToken(SetingActivity.this,
						accessToken);
				mHandler.sendEmptyMessage(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}
	}

	// 添加绑定以后再DIadlog消除以及给出提示
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				cancleDialog();
				adapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(SetingActivity.this, "绑定成功。", Toast.LENGTH_SHORT)
						.show();
				cancleDialog();
				break;
			case 2:
				Toast.makeText(SetingActivity.this, "绑定失败，请重试。", Toast.LENGTH_SHORT)
						.show();
				cancleDialog();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate always binds, so the binding is released whether or not it ever connected.
		unbindService(connection);// 取消绑定服务
	}

	/* 服务连接需要的代码 **/
	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only when MessageService returns its MyBinder in the same process.
			MessageService.MyBinder binder = (MessageService.MyBinder) service;
			mService = binder.getService();
			logUtil.i("connected service");
		}

	};

}
