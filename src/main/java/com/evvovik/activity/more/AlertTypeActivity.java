/*
 * Lets the user switch message sound and vibration alerts on or off and save the choice. initView
 * loads the saved user and copies its alert_sound and alert_vibrate into Config and into two
 * working flags. Each toggle flips one flag and its on/off background. Only the save tap copies
 * the flags back to Config and mSchApp.mUser, calls saveUser() and asks the bound MessageService
 * to reload its alerts, while back discards changes. The service is bound in onCreate and unbound
 * in onDestroy.
 */
package com.evvovik.activity.more;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.config.Config;
import com.evvovik.service.MessageService;

/**
 * 消息提示设置
 */
public class AlertTypeActivity extends BaseActivity implements OnClickListener{

	private Button back = null;
	private Button alertSoundBt = null;
	private Button alertVibrateBt = null;
	/**
	 * Set by the connection callbacks; null until the bind completes and again after a disconnect.
	 */
	private MessageService mService;
	/**
	 * Working copies changed by the toggles; they reach Config and the user only on save.
	 */
	private boolean isAlertSound = false;
	private boolean isAlertVibrate = false;
	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MessageService.MyBinder)service).getService();
			logUtil.i("connected service");
		}
	};
	@Override
	public void initView() {
		back = (Button) findViewById(R.id.back);
		alertSoundBt = (Button) findViewById(R.id.alert_sound_bt);
		alertVibrateBt = (Button) findViewById(R.id.alert_vibrate_bt);
		back.setOnClickListener(this);
		// mUser is replaced with the saved user before the flags are read, so the screen and
		// Config start from that object.
		mSchApp.mUser = mSchApp.getSavedUser();
		isAlertSound = mSchApp.mUser.alert_sound;
		Config.ALART_SOUND = mSchApp.mUser.alert_sound;
		isAlertVibrate = mSchApp.mUser.alert_vibrate;
		Config.ALART_VIBRATE = mSchApp.mUser.alert_vibrate;
		
		// The concatenation logs, for example, "truefalse" for sound on and vibrate off.
		logUtil.i(""+isAlertSound +isAlertVibrate);
		if(isAlertSound){
			alertSoundBt.setBackgroundResource(R.drawable.input_on);
		}else{
			alertSoundBt.setBackgroundResource(R.drawable.input_off);
		}
		if(isAlertVibrate){
			alertVibrateBt.setBackgroundResource(R.drawable.input_on);
		}else{
			alertVibrateBt.setBackgroundResource(R.drawable.input_off);
		}
			
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_alert_type);
    	// Binding is requested before initView and completes asynchronously, so mService can still
    	// be null while the screen is first used.
    	bindService(new Intent(this, MessageService.class), connection,
    			Context.BIND_AUTO_CREATE);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	public void onClickBt(View view){
		switch (view.getId()) {
		// The row layout and its button share one case, so tapping either flips the same flag.
		case R.id.alert_sound_lay:
		case R.id.alert_sound_bt:
			if(isAlertSound){
				isAlertSound = false;
				alertSoundBt.setBackgroundResource(R.drawable.input_off);
			}else{
				isAlertSound = true;
				alertSoundBt.setBackgroundResource(R.drawable.input_on);
			}
			break;
		case R.id.alert_vibrate_lay:
		case R.id.alert_vibrate_bt:
			if(isAlertVibrate){
				isAlertVibrate = false;
				alertVibrateBt.setBackgroundResource(R.drawable.input_off);
			}else{
				isAlertVibrate = true;
				alertVibrateBt.setBackgroundResource(R.drawable.input_on);
				
			}
			break;			
		case R.id.save_seting_bt:
			Config.ALART_SOUND = isAlertSound;
			mSchApp.mUser.alert_sound = isAlertSound;
			 Config.ALART_VIBRATE = isAlertVibrate;
			 mSchApp.mUser.alert_vibrate = isAlertVibrate;
			 logUtil.i(""+isAlertSound +isAlertVibrate);
			 mSchApp.saveUser();
			 // If the service has not connected yet, the settings are still saved but the service
			 // is not told to reload them.
			 if (mService != null)
			 	mService.initAlert();
			 showToast("设置成功。");
			 finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate always binds, so the binding is released whether or not it ever connected.
		unbindService(connection);
	}
}
