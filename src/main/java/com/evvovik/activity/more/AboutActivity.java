/*
 * Shows the about layout; its back button finishes the activity, and any other click is ignored.
 */
package com.evvovik.activity.more;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements OnClickListener {

	private Button back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_about);
		initView();
	}

	@Override
	public void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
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
}
