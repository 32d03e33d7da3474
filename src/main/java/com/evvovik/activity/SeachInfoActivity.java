/*
 * Builds the score, leave and discipline pages, hands them to one SearchInfoAdapter, and keeps the
 * ViewPager and the tab row in step in both directions: a tapped tab moves the pager, and a page
 * change recolours the tabs. The adapter also receives touches on the score page's second field
 * and fills itemsYear. Both choice dialogs are built in onCreateDialog under view ids: choosing a
 * term writes its name to the adapter's scoreYear and its id to yearId, while choosing a
 * second-field value writes only to scoreTwo.
 */
package com.evvovik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.view.adapter.SearchInfoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息查询: scores, leave and discipline pages in a ViewPager, a tab above for each.
 */
public class SeachInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Term names, filled by SearchInfoAdapter in the order of its terms list.
	 */
	public String[] itemsYear = null;
	private ViewPager vPager = null;
	private LinearLayout tabs = null;
	private EditText scoreTwo = null;
	private SearchInfoAdapter searchInfoAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_search_info);
		initView();
	}

	@Override
	public void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		LayoutInflater inflater = getLayoutInflater();
		// Kept in a variable because score_two_edit is looked up inside this page once the adapter
		// exists.
		View scorePage = inflater.inflate(R.layout.score_page, null);
		List<View> pages = new ArrayList<View>();
		pages.add(scorePage);
		pages.add(inflater.inflate(R.layout.leave_page, null));
		pages.add(inflater.inflate(R.layout.discipline_page, null));
		searchInfoAdapter = new SearchInfoAdapter(pages, this);
		scoreTwo = (EditText) scorePage.findViewById(R.id.score_two_edit);
		// The adapter, not this activity, handles touches on this field.
		scoreTwo.setOnTouchListener(searchInfoAdapter);

		vPager = (ViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(searchInfoAdapter);
		tabs = (LinearLayout) findViewById(R.id.ll_tab);
		// Tab i opens page i, so the children of ll_tab must stand in the same order as the pages
		// list; page is a final copy for the inner listener.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final int page = i;
			tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vPager.setCurrentItem(page);
				}
			});
		}
		// The other direction: a swipe recolours the tabs.
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The pager reports no selection for the page it starts on, so the first tab is coloured
		// here.
		selectTab(0);
	}

	/**
	 * Every child of ll_tab is cast to TextView; a position matching no child leaves every tab
	 * black.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(
					i == position ? R.color.blue_title_color : R.color.black));
		}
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

	/**
	 * Dialog ids are view ids. The Activity keeps a dialog once it is created for an id, so each
	 * item list is read only on the first successful call.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case R.id.score_year_edit:
			// No dialog until the terms have arrived; the next showDialog tries again.
			if (itemsYear == null) {
				return null;
			}
			return new AlertDialog.Builder(this).setTitle(R.string.score_year_choose)
					.setItems(itemsYear, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							searchInfoAdapter.scoreYear.setText(itemsYear[which]);
							// which indexes terms as well as itemsYear, because the adapter fills
							// itemsYear in the order of terms; an id that is not a whole number
							// throws here.
							searchInfoAdapter.yearId = Integer.parseInt(searchInfoAdapter.terms.get(which).id);
						}
					}).create();
		case R.id.score_two_edit:
			// Final so the click listener below can read the chosen entry.
			final String[] itemsTwo = getResources().getStringArray(R.array.score_two);
			return new AlertDialog.Builder(this).setTitle(R.string.score_two_choose)
					.setItems(itemsTwo, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							scoreTwo.setText(itemsTwo[which]);
						}
					}).create();
		default:
			return super.onCreateDialog(id);
		}
	}
}
