/*
 * Shows a gallery of three help images, then moves on to MainActivity when the saved user has
 * autologin on, or to LoginActivity otherwise. The adapter reports one item more than there are
 * images. Requesting the view for that extra position triggers the navigation, and so does the
 * button on the third page.
 */
package com.evvovik.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class StartHelpActivity extends BaseActivity {
	private Gallery helpImage = null; // 第一页图片
	private HelpImageAdapter helpImageAdapter = null; // 图片适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_help);

		helpImage = (Gallery) findViewById(R.id.start_help_gallery);
		helpImageAdapter = new HelpImageAdapter(this);
		helpImage.setAdapter(helpImageAdapter);

	}

	@Override
	public void initView() {

	}

	private class HelpImageAdapter extends BaseAdapter {
		private final static String TAG = "ImageAdapter";
		private List<Integer> helpImages = new ArrayList<Integer>();

		private ArrayList viewList = new ArrayList();
		private ArrayList bitmapList = new ArrayList();
		private LayoutInflater inflater;
		private Context context;

		public HelpImageAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(c);
			init();

		}

		private void init() {
			helpImages.add(R.drawable.help1);
			helpImages.add(R.drawable.help2);
			helpImages.add(R.drawable.help3);
		}

		public final class ViewHolder {
			public RelativeLayout relativeLayout;
			public TextView advText;
			public TextView smsTotal;
		}

		@Override
		public int getCount() {
			// There is one extra position past the images: with three images the count is 4, and
			// position 3 is the navigation trigger.
			return helpImages.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return helpImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// isFinishing keeps the gallery from starting a second activity if it asks for this
			// position again after finish.
			if (position == helpImages.size() && !isFinishing()) {
				if (mSchApp.mUser.isAutologin) {// 如果是true
					// 跳到主界面
					logUtil.i("自动登录");
					Intent mainIntent = new Intent(StartHelpActivity.this,
							MainActivity.class);
					startActivity(mainIntent);
					finish();
				} else {
					// 跳到登录界面
					Intent intent = new Intent(StartHelpActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}

			}
			// Position 2 uses the starthelp3 layout with its own button instead of a plain image,
			// so help3 is never drawn by the image branch.
			if (position == 2) {
				convertView = inflater.inflate(R.layout.starthelp3, null);
				Button helpBt = (Button) convertView.findViewById(R.id.help_bt);
				helpBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mSchApp.mUser.isAutologin) {// 如果是true
							// 跳到主界面
							logUtil.i("自动登录");
							Intent mainIntent = new Intent(
									StartHelpActivity.this, MainActivity.class);
							startActivity(mainIntent);
							finish();
						} else {
							// 跳到登录界面
							Intent intent = new Intent(StartHelpActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});
			} else {

				// The modulo keeps the index in range for the extra position: position 3 gives 3 %
				// 3 = 0 and shows help1 while the next activity starts.
				int imgId = helpImages.get(position % helpImages.size());
				ImageView iv = new ImageView(context);
				iv.setBackgroundResource(imgId);
				iv.setAdjustViewBounds(true);
				iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				convertView = iv;
			}

			return convertView;
		}

	}
}
