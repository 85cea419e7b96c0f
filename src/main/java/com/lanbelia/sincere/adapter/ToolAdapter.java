/*
 * Splits a growing list of tools into pages of 4 and shows each page as one FixedGridLayout filled
 * with ToolItemView cells. Both addItem overloads append, rebuild all pages with refresh(4) and
 * then notify the view. No method removes tools, so the list only grows.
 */
package com.lanbelia.sincere.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.view.FixedGridLayout;
import com.lanbelia.sincere.view.ToolItemView;

import java.util.ArrayList;
import java.util.List;

public class ToolAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Tool> toolList;
	/**
	 * Pages derived from toolList and rebuilt completely by every refresh; the adapter's count and
	 * items come from here.
	 */
	private ArrayList<ArrayList<Tool>> toolPageList = new ArrayList<ArrayList<Tool>>();
	
	public ToolAdapter(Context context) {
		mContext = context;
		toolList = new ArrayList<Tool>();
	}
	
	public void addItem(Tool tool) {
		toolList.add(tool);
		// Page size 4 is passed in by both addItem methods; the page-building logic itself does
		// not fix a size.
		refresh(4);
		notifyDataSetChanged();
	}
	
	public void addItem(List<Tool> plist) {
		toolList.addAll(plist);
		refresh(4);
		notifyDataSetChanged();
	}
	
	/**
	 * n is the page size and must be greater than zero, since size % n throws ArithmeticException
	 * for 0. For example, 10 tools with n = 4 gives 10/4 = 2 with remainder 2, so 3 pages: indices
	 * 0-3, 4-7, and a last page of 8 and 9.
	 */
	private void refresh(int n) {
		int size = toolList.size();
		toolPageList.clear();
		if (size > 0) {
			int pageCount;
			if (size % n == 0) {
				pageCount = size / n;
			} else {
				pageCount = size / n + 1;
			}
			
			if (pageCount > 1) {
				ArrayList<Tool> temp;
				for (int i = 0; i < pageCount - 1; i++) {
					temp = new ArrayList<Tool>();
					for (int j = 0; j < n; j++) {
						temp.add(toolList.get(i * n + j));
					}
					toolPageList.add(temp);
				}
				
				temp = new ArrayList<Tool>();
				// The last page takes size%n tools, or a full n when size divides evenly.
				for (int j = 0; j < ((size % n == 0) ? n : (size % n)); j++) {
					temp.add(toolList.get((pageCount - 1) * n +
							j));
				}
				toolPageList.add(temp);
			} else if (pageCount == 1) {
				ArrayList<Tool> temp = new ArrayList<Tool>();
				for (int j = 0; j < ((size % n == 0) ? n : (size % n)); j++) {
					temp.add(toolList.get((pageCount - 1) * n +j));
				}
				toolPageList.add(temp);
			}
		}
	}
	
	@Override
	public int getCount() {
		return toolPageList.size();
	}

	@Override
	public Object getItem(int position) {
		return toolPageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new grid and a new cell for every tool;
		// recycled views are never rebound.
		FixedGridLayout itemView = (FixedGridLayout) LayoutInflater.from(mContext).inflate(
				R.layout.tool_page_item, null);
		
		List<Tool> pageTools = toolPageList.get(position);
		for (int i = 0; i < pageTools.size(); i++) {
			Tool tool = pageTools.get(i);
			ToolItemView toolItemView = new ToolItemView(mContext, tool);
			itemView.addView(toolItemView);
		}
		return itemView;
	}
}
