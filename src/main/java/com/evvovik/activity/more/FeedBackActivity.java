/*
 * Collects feedback text, checks it and submits it to the server. A submit tap strips spaces and
 * newlines and rejects empty text or text over 500 characters. feedbackRequest then sends the user
 * id, Config.SESSION_ID and the stripped text, and feedbackListener reacts to the reply by result
 * code. The focus listener hides the hint while the empty field has focus.
 */
package com.evvovik.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.config.Config;
import com.evvovik.http.protocol.Response;
import com.evvovik.http.protocol.request.FeedBackRequest;
import com.evvovik.http.protocol.response.FeedBackResp;
import com.evvovik.http.task.ITaskListener;
import com.evvovik.utils.ErrorStatus;

/**
 * 用户反馈
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener,OnFocusChangeListener{

	private Button back = null;
	private EditText mContentEditText = null;
	private Button submit = null;
	@Override
	public void initView() {
		back = (Button) findViewById(R.id.back);
		mContentEditText = (EditText) findViewById(R.id.feedback_edit);
		submit = (Button) findViewById(R.id.submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		mContentEditText.setOnFocusChangeListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_feedback);
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// Every space and newline is removed, so the sent text is compacted too: "a b\nc"
			// becomes "abc", and input of only spaces and newlines counts as empty.
			String content = mContentEditText.getText().toString().replaceAll(" ", "").replaceAll("\n", "");
			if("".equals(content)){
				showToast(getResources().getString(R.string.feedback_count_null));
				return;
			}
			// The limit counts characters after stripping: 500 passes, and 501 is rejected without
			// sending a request.
			if(content.length() >500){
				showToast(getResources().getString(R.string.feedback_count_out));
				return;
			}
			feedbackRequest(content);
			break;
		default:
			break;
		}
	}
	
	ITaskListener feedbackListener = new ITaskListener() {

		@Override
		public void onResponse(int status, Response resp) {
			FeedBackResp feedBackResp = (FeedBackResp) resp;
			if (!ErrorStatus.checkStatus(FeedBackActivity.this, status)) {
				cancleDialog();
				return;
			}
			if (feedBackResp.nResultCode == 500) {
				String msg = getResources().getString(R.string.error);
				String desString = feedBackResp.strDesData;
				Toast.makeText(FeedBackActivity.this, msg + desString,
						Toast.LENGTH_LONG).show();
				logUtil.i("用户反馈提交获取响应  -" + msg + desString);
				cancleDialog();
				return;
			}
			if (feedBackResp.nResultCode == 100) {
				Config.loginstatus = 0;
				Toast.makeText(FeedBackActivity.this,
						R.string.session_time_out, Toast.LENGTH_LONG).show();
				cancleDialog();
				Intent intent = new Intent(FeedBackActivity.this,
						LoginActivity.class);
				startActivity(intent);
				return;
			}
			if (feedBackResp.nResultCode == 0) {
				cancleDialog();
				showToast(getResources().getString(R.string.feedback_commit_succes));
				return;
			}

		}
	};

	private void feedbackRequest(String content) {
		// The listener casts its response to FeedBackResp, which matches the instance passed here.
		getDataFromNetwork(new FeedBackRequest(mSchApp.mUser.userId, Config.SESSION_ID,content),
				new FeedBackResp(), R.string.submit_dialog, feedbackListener);
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus is read from isFocused() rather than the hasFocus argument. A non-empty field
		// keeps whatever hint it had, and an empty one shows the hint only when unfocused.
		String content =  mContentEditText.getText().toString();
		if(content.equals("") && mContentEditText.isFocused() ){
			mContentEditText.setHint("");
		}else if(content.equals("") && !mContentEditText.isFocused()){
			mContentEditText.setHint(getResources().getString(R.string.feedback_hint));
		}
	}
}
