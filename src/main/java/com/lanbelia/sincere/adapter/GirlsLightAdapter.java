/*
 * Splits a list of people into grid pages for a pager. The constructor copies the first 24 entries
 * of the given list into three pages of eight, and getView builds or rebinds one FixedGridLayout
 * of GirlsItemView cells per page. sortInfo reorders the list and rebuilds the pages. offLight
 * flags one person, and getPageIndex reports which page a person lands on. The list is held by
 * reference, so the caller's list is the one sorted and read, and pages must be rebuilt after any
 * reordering.
 */
package com.lanbelia.sincere.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.view.FixedGridLayout;
import com.lanbelia.sincere.view.GirlsItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GirlsLightAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * These pages hold the same PersonInfo objects as girlsList, so a flag change shows without
	 * rebuilding them, but an order change needs prepareInfoForPage.
	 */
	private ArrayList<ArrayList<PersonInfo>> girlsPageList = new ArrayList<ArrayList<PersonInfo>>();

	private ArrayList<PersonInfo> girlsList;

	public static final int photo_size_height = 306;

	public static final int photo_size_width = 255;

	public GirlsLightAdapter(Context context, ArrayList<PersonInfo> personList) {
		this.mContext = context;
		girlsList = personList;
		prepareInfoForPage();
	}

	// Splits the list into 3 pages of 8 entries each
	private void prepareInfoForPage() {
		// Clearing first keeps repeated calls from appending a second set of pages. girlsList must
		// hold at least 24 entries or get throws, and entries after index 23 are never paged.
		girlsPageList.clear();
		for (int j = 0; j < 3; j++) {
			ArrayList<PersonInfo> page = new ArrayList<PersonInfo>();
			for (int i = 0; i < 8; i++) {
				page.add(girlsList.get(j * 8 + i));
			}
			girlsPageList.add(page);
		}
	}

	public void sortInfo() {
		// Sorts in place by PersonInfo's natural ordering, then rebuilds the pages so they follow
		// the new order.
		Collections.sort(girlsList);
		prepareInfoForPage();
		notifyDataSetChanged();
	}

	public int getPageIndex(String member_id) {
		int pageIndex;
		int index = getIndex(member_id);
		if (index == -1) {
			pageIndex = -1;
		} else {
			// Gives a 1-based page number, the same as index / 8 + 1. Index 7 gives 8 % 8 == 0, so
			// 8 / 8 = 1. Index 8 gives 9 / 8 + 1 = 2. A not-found index stays -1.
			if ((index + 1) % 8 == 0) {
				pageIndex = (index + 1) / 8;
			} else {
				pageIndex = (index + 1) / 8 + 1;
			}
		}
		return pageIndex;
	}

	private int getIndex(String member_id) {
		int index = -1;
		for (int i = 0; i < girlsList.size(); i++) {
			PersonInfo girl = girlsList.get(i);
			if (girl.member_id.equals(member_id)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void offLight(String member_id) {
		int index = getIndex(member_id);
		if (index != -1) {
			PersonInfo girl = girlsList.get(index);
			// The page lists share this object, so notifying is enough for getView to rebind the
			// cell with the new flag.
			girl.isOffLight = true;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return girlsPageList.size();
	}

	@Override
	public Object getItem(int position) {
		return girlsPageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FixedGridLayout view;
		if (convertView == null) {
			view = (FixedGridLayout) LayoutInflater.from(mContext).inflate(R.layout.girls_on_page_item, null);
			List<PersonInfo> girlsPage = girlsPageList.get(position);
			for (int i = 0; i < girlsPage.size(); i++) {
				PersonInfo info = girlsPage.get(i);
				GirlsItemView girlsItemView = new GirlsItemView(mContext, info);
				girlsItemView.setVisibility(View.VISIBLE);
				view.addView(girlsItemView);
			}
		} else {
			view = (FixedGridLayout) convertView;
			List<PersonInfo> girlsPage = girlsPageList.get(position);
			// A reused layout keeps the cells it was first built with. Each cell is rebound with
			// setData, and any cell beyond the page size is hidden.
			for (int i = 0; i < view.getChildCount(); i++) {
				GirlsItemView girlsItemView = (GirlsItemView) view.getChildAt(i);
				if (i < girlsPage.size()) {
					girlsItemView.setVisibility(View.VISIBLE);
					PersonInfo info = girlsPage.get(i);
					girlsItemView.setData(info);
				} else {
					girlsItemView.setVisibility(View.INVISIBLE);
				}
			}
		}

		return view;
	}

}
