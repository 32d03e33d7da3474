/*
 * Lets the user follow a fixed set of Weibo accounts once a Weibo login is bound. A list shows
 * each account with a toggle, and the toggle state lives in the adapter's position-keyed map. The
 * follow button starts SSO authorization when the stored token is not valid; otherwise it sends
 * one follow request per checked account. Authorization ends in AuthDialogListener, which either
 * stores a token at once or trades a returned code for one on a worker thread. Each outcome
 * becomes a numeric message for mHandler, which shows a toast on the main thread and calls
 * cancleDialog.
 */
package com.evvovik.activity.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccessTokenKeeper;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboActivity extends BaseActivity implements View.OnClickListener {

	private Button back = null;
	private Button guanzhu = null;
	/**
	 * Row icons are looked up by list position, so this list needs an entry for every row the
	 * adapter reports.
	 */
	private ArrayList<Integer> weiboListImage = new ArrayList<Integer>();
	private ListView contentList = null;
	private WeiboContentAdapter adapter = null;
	/**
	 * Static, so it is shared by every instance; it is written by onClick, by
	 * AuthDialogListener.onComplete and by getToken.
	 */
	public static Oauth2AccessToken accessToken;
	private SharedPreferences weiboPrefs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo);
		initView();
	}

	@Override
	public void initView() {
		back = (Button) findViewById(R.id.back);
		guanzhu = (Button) findViewById(R.id.guanzhu_bt);
		contentList = (ListView) findViewById(R.id.content_list);
		// Private preferences file "weibo". Only the "isbind" flag is written here.
		weiboPrefs = getSharedPreferences("weibo", MODE_PRIVATE);
		back.setOnClickListener(this);
		guanzhu.setOnClickListener(this);
		weiboListImage.add(R.drawable.logo_1);
		weiboListImage.add(R.drawable.logo_2);
		adapter = new WeiboContentAdapter(this);
		contentList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.guanzhu_bt:
			// The token is reread from storage on each click, so a token saved by an earlier
			// authorization is picked up without restarting the activity.
			accessToken = AccessTokenKeeper.readAccessToken(this);
			if (!accessToken.isSessionValid()) {
				Weibo weibo = Weibo.getInstance("YOUR_APP_KEY",
						"http://open.weibo.com/apps/YOUR_APP_KEY/privilege/oauth",
						"email,direct_messages_read,direct_messages_write"
								+ ",friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
				mSsoHandler = new SsoHandler(WeiboActivity.this, weibo);
				// The result comes back through onActivityResult, which forwards it to this
				// handler, and then through AuthDialogListener.
				mSsoHandler.authorize(new AuthDialogListener(), null);
			} else {
				boolean isChoose = false;
				// Sends one follow per checked row. For example, with both rows left at their
				// initial true state, two requests go out, and each reply later reaches mHandler
				// on its own.
				for (int i = 0; i < adapter.weiboContentName.size(); i++) {
					if (adapter.weiboGuanzhu.get(i)) {
						guanzhu(adapter.weiboContentName.get(i));
						isChoose = true;
					}
				}
				// With nothing checked, it returns before the progress dialog is created, so no
				// dialog is left waiting for a reply that never comes.
				if (!isChoose) {
					showToast(getResources().getString(R.string.chooseWeibo));
					return;
				}
				// The dialog is shown after the requests are started; the replies arrive through
				// listener and mHandler.
				mPdDialog = ProgressDialog.show(this, null, getResources()
						.getString(R.string.getinfo_dialog));
			}
			break;
		default:
			break;
		}
	}

	class WeiboContentAdapter extends BaseAdapter {
		class Holder {
			ImageView imageView;
			TextView textView;
			Button wswithBt;
		}

		/**
		 * Names and toggle states are matched by position. setList swaps only the names, so the
		 * map and weiboListImage must still cover every new position.
		 */
		public ArrayList<String> weiboContentName = new ArrayList<String>();
		public Map<Integer, Boolean> weiboGuanzhu = new HashMap<Integer, Boolean>();
		private LayoutInflater mInflater;
		private Context mcontext;
		private Holder holder;

		public WeiboContentAdapter(Context context) {
			mcontext = context;
			mInflater = LayoutInflater.from(mcontext);
			weiboContentName.add("示例应用官方");
			weiboContentName.add("示例公益组织");
			for (int i = 0; i < weiboContentName.size(); i++) {
				// Every account starts checked.
				weiboGuanzhu.put(i, true);
			}
		}

		@Override
		public int getCount() {
			return weiboContentName.size();
		}

		public void setList(ArrayList<String> systemListNames) {
			weiboContentName = systemListNames;
		}

		@Override
		public Object getItem(int position) {
			return weiboContentName.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A new row is inflated on every call and the recycled view is ignored, so each row's
			// state is read fresh from weiboGuanzhu.
			view = mInflater.inflate(R.layout.weibo_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) view.findViewById(R.id.weibo_image);
			holder.textView = (TextView) view.findViewById(R.id.listName);
			holder.wswithBt = (Button) view.findViewById(R.id.box_bt);
			holder.imageView.setBackgroundResource(weiboListImage.get(position));
			holder.textView.setText(weiboContentName.get(position));
			holder.wswithBt.setBackgroundResource(R.drawable.input_on);
			// The unboxing here needs a map entry for this position; a missing entry would throw a
			// NullPointerException.
			if (weiboGuanzhu.get(position)) {
				holder.wswithBt.setBackgroundResource(R.drawable.input_on);
			} else {
				holder.wswithBt.setBackgroundResource(R.drawable.input_off);
			}
			holder.wswithBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (weiboGuanzhu.get(position)) {
						holder.wswithBt.setBackgroundResource(R.drawable.input_off);
						weiboGuanzhu.put(position, false);
					} else {
						holder.wswithBt.setBackgroundResource(R.drawable.input_on);
						weiboGuanzhu.put(position, true);
					}
					// Redraws all rows, so each button background is set again from the map rather
					// than from the holder.
					notifyDataSetChanged();
				}
			});

			return view;
		}
	}

	/**
	 * Stays null until the first authorization attempt, which is why onActivityResult checks it.
	 */
	private SsoHandler mSsoHandler;

	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The bundle holds either an authorization code or a ready token. A code needs a
			// network exchange, so that runs on a new thread off the main thread.
			final String code = values.getString("code");
			if (code != null) {
				mPdDialog = ProgressDialog.show(WeiboActivity.this, null,
						getResources().getString(R.string.getinfo_dialog));
				new Thread() {
					public void run() {
						getToken(code);
						cancleDialog();
					};
				}.start();
			} else {
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				SharedPreferences.Editor edit = weiboPrefs.edit();
				// The bound flag is saved before the token's validity is checked.
				edit.putBoolean("isbind", true);
				edit.commit();
				accessToken = new Oauth2AccessToken(token, expires_in);
				// The token is kept and a toast shown only when the session is valid; otherwise
				// nothing more happens.
				if (accessToken.isSessionValid()) {
					AccessTokenKeeper.keepAccessToken(WeiboActivity.this,
							accessToken);
					Toast.makeText(WeiboActivity.this, "绑定成功", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "取消绑定。", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"绑定异常: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	RequestListener listener = new RequestListener() {

		@Override
		public void onIOException(IOException arg0) {
			// The error text is expected to embed the server's JSON body; it is cut from the first
			// "{" to the last "}". Text with no braces, or cut text that does not parse or has no
			// error_code, counts as a plain failure.
			String date = arg0.toString();
			// Same extraction as in onIOException. For example, for text like `x
			// {"error_code":20506}`, start is 2 and end is the index of the final brace; end + 1
			// keeps that brace, since substring's end is exclusive.
			int start = date.indexOf("{");
			int end = date.lastIndexOf("}");
			if (start < 0 || end < start) {
				mHandler.sendEmptyMessage(1);
				return;
			}
			date = date.substring(start, end + 1);
			logUtil.e("guanzhu IOException" + date);
			try {
				JSONObject json = new JSONObject(date);
				// 20506: the account is already followed
				if (json.getInt("error_code") == 20506) {
					mHandler.sendEmptyMessage(3);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onError(WeiboException arg0) {
			String date = arg0.toString();
			int start = date.indexOf("{");
			int end = date.lastIndexOf("}");
			if (start < 0 || end < start) {
				mHandler.sendEmptyMessage(1);
				return;
			}
			date = date.substring(start, end + 1);
			logUtil.e("guanzhu onError" + date);
			try {
				JSONObject json = new JSONObject(date);
				int nResultCode = json.getInt("error_code");
				if (nResultCode == 20506) {
					logUtil.e("error_code" + nResultCode);
					mHandler.sendEmptyMessage(3);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
		}

		// Both success callbacks send message 0, so any completed follow counts as a success.
		@Override
		public void onComplete4binary(ByteArrayOutputStream arg0) {
			logUtil.i("guanzhu onComplete4binary");
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onComplete(String arg0) {
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Built as a field while the activity is created on the main thread, so the no-argument
	 * Handler binds to the main looper. That lets listener callbacks from other threads post UI
	 * work here.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Codes: 0 is a completed follow, 1 a failed follow, 3 the 20506 case, 4 a finished
			// token exchange and 5 a failed one. Any other code is ignored.
			switch (msg.what) {
			case 0:
				Toast.makeText(WeiboActivity.this, "关注成功。", Toast.LENGTH_SHORT)
						.show();
				cancleDialog();
				break;
			case 1:
				Toast.makeText(WeiboActivity.this, "关注失败。", Toast.LENGTH_SHORT)
						.show();
				cancleDialog();
				break;
			case 3:
				Toast.makeText(WeiboActivity.this, "已关注。", Toast.LENGTH_SHORT)
						.show();
				cancleDialog();
				break;
			case 4:
				Toast.makeText(WeiboActivity.this, "绑定成功。", Toast.LENGTH_SHORT)
						.show();
				cancleDialog();
				break;
			case 5:
				Toast.makeText(WeiboActivity.this, "绑定失败，请重试。",
						Toast.LENGTH_SHORT).show();
				cancleDialog();
				break;
			default:
				break;
			}
		};
	};

	private void guanzhu(String string) {
		// Uses whatever token is in the static field at call time. The reply is delivered
		// asynchronously to listener.
		FriendshipsAPI friendship = new FriendshipsAPI(accessToken);
		friendship.create(string, listener);
	}

	private void getToken(String code) {
		try {
			URL url = new URL("https://api.weibo.com/oauth2/access_token?");
			URLConnection connection = url.openConnection();
			// Turning on output makes the HTTP connection send the form body below as a POST.
			connection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(
					connection.getOutputStream(), "utf-8");
			out.write("client_id=YOUR_APP_KEY&client_secret=YOUR_APP_SECRET&grant_type=authorization_code"
					+ "&redirect_uri=http://open.weibo.com/apps/YOUR_APP_KEY/privilege/oauth&code=" + code);

			out.flush();
			out.close();
			String sTotalString = "";
			String sCurrentLine = "";
			InputStream l_urlStream;
			l_urlStream = connection.getInputStream();

			BufferedReader l_reader = new BufferedReader(
					new InputStreamReader(l_urlStream));
			// readLine strips line breaks, so the response is joined into one string. That is
			// enough for a JSON body.
			while ((sCurrentLine = l_reader.readLine()) != null) {
				sTotalString += sCurrentLine;
			}
			l_reader.close();
			// A missing access_token or expires_in throws a JSONException, which ends in message
			// 5.
			JSONObject o = new JSONObject(sTotalString);
			String token = o.getString("access_token");
			String expires_in = o.getString("expires_in");
			logUtil.i("Code:expires_in:" + expires_in);
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				String date = sdf.format(new Date(accessToken
						.getExpiresTime()));
				// getToken runs inside the activity, so this refers to the activity and serves as
				// the Context for storing the token.
				AccessTokenKeeper.keepAccessToken(this, accessToken);
			}
			// Message 4 is sent whenever parsing succeeds, even if the token turned out not to be
			// valid and was not stored.
			mHandler.sendEmptyMessage(4);
		} catch (Exception e) {
			e.printStackTrace();
			logUtil.e(e.toString());
			mHandler.sendEmptyMessage(5);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO authorization through another app reports back here. Forwarding the result lets the
		// SsoHandler finish and call AuthDialogListener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
