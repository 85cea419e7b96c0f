/*
 * Groups a growing list of people into pages of at most 12 and serves each page to an AdapterView
 * as one FixedGridLayout of RankItemView cells. Each addItem call appends to the flat list and
 * then rebuilds every page from scratch before notifying, so getCount and getItem count pages, not
 * people. getView reuses a recycled grid when it already has enough child slots: it rebinds those
 * slots and hides any spare ones. Otherwise it inflates a new grid with exactly one cell per
 * person on the page.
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
import com.lanbelia.sincere.view.RankItemView;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Flat list of people in insertion order; it is the source that refresh cuts into pages.
	 */
	private List<PersonInfo> personList;
	/**
	 * Pages derived from personList; they are only valid right after refresh, which rebuilds them
	 * completely.
	 */
	private ArrayList<ArrayList<PersonInfo>> girlsPageList = new ArrayList<ArrayList<PersonInfo>>();
	
	public RankAdapter(Context context) {
		mContext = context;
		personList = new ArrayList<PersonInfo>();
	}
	
	public void addItem(PersonInfo personInfo) {
		personList.add(personInfo);
		refresh();
		notifyDataSetChanged();
	}
	
	public void clear() {
		personList.clear();
		// Both lists are emptied together, so no page can point at a removed person and refresh is
		// not needed.
		girlsPageList.clear();
		notifyDataSetChanged();
	}
	
	public void addItem(List<PersonInfo> plist) {
		personList.addAll(plist);
		refresh();
		notifyDataSetChanged();
	}
	
	/**
	 * The page count is size divided by 12, rounded up. For example, 25 people gives 25/12 = 2
	 * with remainder 1, so 3 pages: indices 0-11, 12-23, and a last page holding only index 24.
	 */
	private void refresh() {
		int size = personList.size();
		girlsPageList.clear();
		if (size > 0) {
			int pageCount;
			if (size % 12 == 0) {
				pageCount = size / 12;
			} else {
				pageCount = size / 12 + 1;
			}
			
			if (pageCount > 1) {
				ArrayList<PersonInfo> temp;
				// Every page except the last is full, so each one takes 12 consecutive people
				// starting at i*12.
				for (int i = 0; i < pageCount - 1; i++) {
					temp = new ArrayList<PersonInfo>();
					for (int j = 0; j < 12; j++) {
						temp.add(personList.get(i * 12 + j));
					}
					girlsPageList.add(temp);
				}
				
				temp = new ArrayList<PersonInfo>();
				// The last page holds size%12 people, or a full 12 when size is an exact multiple,
				// for example 24 people gives a last page of 12.
				for (int j = 0; j < ((size % 12 == 0) ? 12 : (size % 12)); j++) {
					temp.add(personList.get((pageCount - 1) * 12 +
							j));
				}
				girlsPageList.add(temp);
			} else if (pageCount == 1) {
				ArrayList<PersonInfo> temp = new ArrayList<PersonInfo>();
				for (int j = 0; j < ((size % 12 == 0) ? 12 : (size % 12)); j++) {
					temp.add(personList.get((pageCount - 1) * 12 +j));
				}
				girlsPageList.add(temp);
			}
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
		FixedGridLayout itemView = null;
		// A recycled page with fewer slots than this page has people is built anew.
		if (convertView == null
				|| ((FixedGridLayout) convertView).getChildCount() < girlsPageList.get(position).size()) {
			// Person i becomes child i, in page order, which the recycled branch depends on when
			// it rebinds child i to person i.
			itemView = (FixedGridLayout) LayoutInflater.from(mContext).inflate(R.layout.rank_page_item, null);
			
			List<PersonInfo> pagePersons = girlsPageList.get(position);
			
			for (int i = 0; i < pagePersons.size(); i++) {
				PersonInfo person = pagePersons.get(i);
				RankItemView rankItemView = new RankItemView(mContext, person);
				itemView.addView(rankItemView);
			}
			return itemView;
		} else {
			// A recycled page keeps the children it was inflated with. Slots beyond this page's
			// size are set INVISIBLE rather than GONE, so they still take up their grid cells.
			itemView = (FixedGridLayout) convertView;
			List<PersonInfo> pagePersons = girlsPageList.get(position);
			
			for (int i = 0; i < itemView.getChildCount(); i++) {
				RankItemView rankItemView = (RankItemView) itemView.getChildAt(i);
				if (i < pagePersons.size()) {
					rankItemView.setVisibility(View.VISIBLE);
					PersonInfo person = pagePersons.get(i);
					rankItemView.setData(person);
				} else {
					rankItemView.setVisibility(View.INVISIBLE);
				}
			}
			
			return itemView;
		}
	}
}
