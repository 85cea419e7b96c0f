/*
 * Splits people into three grid pages of eight and adds a display mode that hides or reveals every
 * cell. It starts in INVISIBLE_MODE, where getView hides each cell. setHeart marks one person as
 * loved and switches to VISIBLE_MODE, and setMode sets the mode directly. In VISIBLE_MODE each
 * cell gets a check listener that opens GameCheckGirlActivity with the checked PersonInfo as the
 * "girl" extra. Each state change calls notifyDataSetChanged so the pager rebinds its pages
 * through getView.
 */
package com.lanbelia.sincere.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.activity.GameCheckGirlActivity;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.view.FixedGridLayout;
import com.lanbelia.sincere.view.GirlsItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GirlsOnAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<ArrayList<PersonInfo>> girlsPageList = new ArrayList<ArrayList<PersonInfo>>();

	private ArrayList<PersonInfo> girlsList;

	public static final int photo_size_height = 306;

	public static final int photo_size_width = 255;

	public static final int VISIBLE_MODE=1;
	
	public static final int INVISIBLE_MODE=0;
	
	/**
	 * Holds INVISIBLE_MODE or VISIBLE_MODE. getView reads it on every bind, so a change only shows
	 * after notifyDataSetChanged.
	 */
	private int currentMode;

	public GirlsOnAdapter(Context context, ArrayList<PersonInfo> personList) {
		this.mContext = context;
		girlsList = personList;
		currentMode=INVISIBLE_MODE;
		prepareInfoForPage();
	}

	// Splits the list into 3 pages of 8 entries each
	private void prepareInfoForPage() {
		// Rebuilds from scratch. It needs at least 24 entries in girlsList or get throws, and
		// anything past index 23 is left out.
		girlsPageList.clear();
		for (int j = 0; j < 3; j++) {
			ArrayList<PersonInfo> page = new ArrayList<PersonInfo>();
			// Logs the list size once per page, so three times per rebuild, at error level.
			Log.e("girlsListsize",girlsList.size()+"");
			for (int i = 0; i < 8; i++) {
				page.add(girlsList.get(j * 8 + i));
			}
			girlsPageList.add(page);
		}
	}

	public void sortInfo() {
		// Sorts the caller's list in place by PersonInfo's natural ordering. The pages are rebuilt
		// afterwards so they follow the new order.
		Collections.sort(girlsList);
		prepareInfoForPage();
		notifyDataSetChanged();
	}

	/**
	 * Matches by member_id, not by object identity, so a different PersonInfo with the same id
	 * still finds the entry, and the flag is then set on the list's own object.
	 */
	private int getIndex(PersonInfo person) {
		int index = -1;
		for (int i = 0; i < girlsList.size(); i++) {
			PersonInfo girl = girlsList.get(i);
			if (girl.member_id.equals(person.member_id)) {
				index = i;
				break;
			}
		}
		return index;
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

	public void setHeart(PersonInfo person) {
		int index = getIndex(person);
		if(index!=-1){
			PersonInfo girl = girlsList.get(index);
			girl.isLove=true;
			// Marking one heart reveals the whole grid, not just this cell.
			currentMode=VISIBLE_MODE;
			notifyDataSetChanged();
		}
	}

	public void setHeart(String member_id) {
		int index = getIndex(member_id);
		if(index!=-1){
			PersonInfo girl = girlsList.get(index);
			girl.isLove=true;
			currentMode=VISIBLE_MODE;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Any value other than the two constants leaves newly built cells at their default visibility
	 * and without a listener from this adapter.
	 */
	public void setMode(int mode){
		currentMode=mode;
		notifyDataSetChanged();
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
				// A hidden cell gets no check listener here.
				if(currentMode==INVISIBLE_MODE){
					girlsItemView.setVisibility(View.INVISIBLE);
				}else if(currentMode==VISIBLE_MODE){
					girlsItemView.setVisibility(View.VISIBLE);
					girlsItemView.setOnCheckListener(new GirlsItemView.OnCheckListener() {
						
						@Override
						public void onCheck(PersonInfo girlInfo) {
							Intent intent=new Intent(mContext,GameCheckGirlActivity.class);
							intent.putExtra("girl", girlInfo);
							mContext.startActivity(intent);
						}
					});
				}
				view.addView(girlsItemView);
			}
		} else {
			view = (FixedGridLayout) convertView;
			List<PersonInfo> girlsPage = girlsPageList.get(position);
			for (int i = 0; i < view.getChildCount(); i++) {
				GirlsItemView girlsItemView = (GirlsItemView) view.getChildAt(i);
				if (i < girlsPage.size()) {
					// Setting the cell visible first restores in-page cells after an earlier hide.
					// The mode check below may override it.
					girlsItemView.setVisibility(View.VISIBLE);
					PersonInfo info = girlsPage.get(i);
					girlsItemView.setData(info);
					if(currentMode==INVISIBLE_MODE){
						girlsItemView.setVisibility(View.INVISIBLE);
					}else if(currentMode==VISIBLE_MODE){
						girlsItemView.setVisibility(View.VISIBLE);
						// Each rebind in VISIBLE_MODE installs a new listener on the reused cell.
						girlsItemView.setOnCheckListener(new GirlsItemView.OnCheckListener() {
							
							@Override
							public void onCheck(PersonInfo girlInfo) {
								Intent intent=new Intent(mContext,GameCheckGirlActivity.class);
								intent.putExtra("girl", girlInfo);
								mContext.startActivity(intent);
							}
						});
					}
				} else {
					// Cells beyond the page size stay hidden in either mode.
					girlsItemView.setVisibility(View.INVISIBLE);
				}
			}
		}

		return view;
	}

}
