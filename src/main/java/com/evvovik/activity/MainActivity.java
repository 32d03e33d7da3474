/*
 * Home screen that sends each tapped feature button to its own screen, opens the login screen, and
 * makes the user press back or the exit button twice to quit. The isExit flag is shared by
 * backPress and mHandler: a first press sets it and queues a message for two seconds later, and
 * handling that message clears it. A second press while the flag is still set finishes the screen
 * and calls mSchApp.exit().
 */
package com.evvovik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.activity.more.MoreActivity;
import com.evvovik.activity.notice.NoticeActivity;
import com.evvovik.activity.notice.NotifyActivity;
import com.evvovik.activity.schedule.ScheduleActivity;

public class MainActivity extends BaseActivity{
	
	private Button mTuichu;
	private Button mDenglu;
	/**
	 * True only between a first exit press and the delayed message that clears it.
	 */
	boolean isExit = false;
	
	// 两秒后重置退出标志
	Handler mHandler = new Handler() {
		// Any message clears the flag; the message's content is ignored.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	
	/**
	 * Gets the tapped view and starts the screen matching its id; an id not listed does nothing.
	 */
	public void mainBtClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_btn:
			Intent intent1 = new Intent(MainActivity.this, ScheduleActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.nearby_mate_bt:
			Intent intent6 = new Intent(MainActivity.this, NearbyStudentActivity.class);
			startActivity(intent6);
			break;
	
		case R.id.teachers_bt:
			Intent intent7=new Intent(MainActivity.this,StudyActivity.class);
			startActivity(intent7);
			break;
		case R.id.notice_bt:
			Intent intent3 = new Intent(MainActivity.this,NoticeActivity.class);
			startActivity(intent3);
			break;
			
		case R.id.notification_bt:
			Intent intent4 = new Intent(MainActivity.this,NotifyActivity.class);
			startActivity(intent4);
			break;
			
		case R.id.info_query_bt:
			Intent intent5 = new Intent(MainActivity.this, SeachInfoActivity.class);
			startActivity(intent5);
			break;
			
		case R.id.more_bt:
			Intent intent2 = new Intent(MainActivity.this, MoreActivity.class);
			startActivity(intent2);
			break;
			
		}
	}

	@Override
	public void initView() {
		mTuichu = (Button) findViewById(R.id.bt_tuichu);
		mDenglu = (Button) findViewById(R.id.bt_denglu);
		
		mTuichu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				backPress();
				
			}
		});
		
		mDenglu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("fromMain", true);
				// Request code 20 and the fromMain extra go to the login screen; onActivityResult
				// here only hands the result to the superclass.
				startActivityForResult(intent, 20);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Finds the two buttons again and sets fresh listeners each time the screen returns to the
		// foreground.
		initView();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is always consumed here, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void backPress() {
		// For example, a press at 0 s and another at 1.5 s exits; a second press at 2.5 s comes
		// after the flag was cleared, so it only shows the toast again.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			
			mSchApp.exit();
		}
	}
	
}
