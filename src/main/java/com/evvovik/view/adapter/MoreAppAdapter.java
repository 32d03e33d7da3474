/*
 * Backs a list of App rows, recycling row views with a ViewHolder. Text is filled at once, and
 * each icon is loaded through ImageShow into FileUtils.IMAGE_CACHE, which FileUtils.init must
 * already have set. The list is held as given, so changes show after notifyDataSetChanged.
 */
package com.evvovik.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.activity.more.AppWebActivity;
import com.evvovik.been.App;
import com.evvovik.http.downlaod.image.DownImageListener;
import com.evvovik.http.downlaod.image.ImageShow;
import com.evvovik.utils.FileUtils;

import java.util.ArrayList;

/**
 * Recommended apps, one row each: icon, name, abstract and price. A row opens the app's page in
 * AppWebActivity.
 */
public class MoreAppAdapter extends BaseAdapter {
	private ArrayList<App> apps = null;
	private Context context;
	private LayoutInflater inflater;

	public MoreAppAdapter(ArrayList<App> apps, Context context) {
		this.apps = apps;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The ViewHolder is kept in the row's tag, so recycled rows skip the id lookups.
			convertView = inflater.inflate(R.layout.app_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.title = (TextView) convertView.findViewById(R.id.app_title);
			holder.content = (TextView) convertView.findViewById(R.id.app_content);
			holder.price = (Button) convertView.findViewById(R.id.price_bt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final App app = apps.get(position);
		holder.title.setText(app.name);
		holder.content.setText(app.abstracts);
		// A price of exactly "0" shows the free text; any other value follows the yuan sign, so
		// "6" gives "￥6".
		holder.price.setText("0".equals(app.price) ? "免费" : "￥" + app.price);

		// A recycled row may still be waiting for the icon of the app it showed before; the tag
		// tells which icon the row wants now.
		final ImageView icon = holder.icon;
		icon.setTag(app.imageurl);
		// The default logo shows until the download succeeds, so a recycled row never keeps the
		// previous app's icon.
		icon.setImageResource(R.drawable.applogo);
		ImageShow.getInstance().setImageUrl(app.imageurl, FileUtils.IMAGE_CACHE,
				new DownImageListener() {
					@Override
					public void ShowImage(boolean isSuccess, int method, Bitmap bitmap) {
						// If a row showed app A and is then bound to B, A's late icon finds B's
						// url in the tag and is dropped. A failed download leaves the logo in
						// place.
						if (isSuccess && app.imageurl.equals(icon.getTag())) {
							icon.setImageBitmap(bitmap);
						}
					}
				});

		// Built on each bind, so it opens this position's app and not the one the recycled row
		// showed before.
		View.OnClickListener openApp = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AppWebActivity.class);
				intent.putExtra("url", app.url);
				context.startActivity(intent);
			}
		};
		convertView.setOnClickListener(openApp);
		// The price button would take its own clicks, so it gets the same listener as the row.
		holder.price.setOnClickListener(openApp);
		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		Button price;
	}
}
