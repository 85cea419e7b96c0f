/*
 * Groups the user's tools into pages of four, drawing each page as a FixedGridLayout of
 * MyToolItemView cells. Both addItem overloads append to toolList and then rebuild every page with
 * refresh(4) before notifying, so the pages always cover the whole list. clear empties both lists.
 * getView builds a fresh grid on each call from the page at that position.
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
import com.lanbelia.sincere.view.MyToolItemView;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的道具列表
 */
public class MyToolAdapter extends BaseAdapter {

  private Context mContext;
  private List<Tool> toolList;
  private ArrayList<ArrayList<Tool>> toolPageList =
      new ArrayList<ArrayList<Tool>>();

  public MyToolAdapter(Context context) {
    this.mContext = context;
    toolList = new ArrayList<Tool>();
  }

  public void clear() {
    toolList.clear();
    toolPageList.clear();
    notifyDataSetChanged();

  }

  /**
   * Adding one tool repartitions the whole list; for example, a fifth tool opens a second page
   * that holds just that tool.
   */
  public void addItem(Tool tool) {
    toolList.add(tool);
    refresh(4);
    notifyDataSetChanged();
  }

  public void addItem(List<Tool> tools) {

    toolList.addAll(tools);
    refresh(4);
    notifyDataSetChanged();
  }

  /**
   * Splits toolList into pages of pageSize in order, with the remainder on the last page. With 10
   * tools and 4 per page, pageNum is 3 and the pages hold 4, 4 and 2. With 8 tools the last page
   * is full: 4 and 4. An empty list yields no pages.
   */
  private void refresh(int pageSize) {
    int length = toolList.size();
    toolPageList.clear();
    if (length > 0) {
      int pageNum;
      // Ceiling division: 9 tools with pageSize 4 give 9 / 4 + 1 = 3 pages.
      if (length % pageSize == 0) pageNum = length / pageSize;
      else
        pageNum = length / pageSize + 1;

      if (pageNum > 1) {

        // Every page but the last is full, so j can run the whole pageSize without a bounds check.
        for (int i = 0; i < pageNum - 1; i++) {
          ArrayList<Tool> pageInfo = new ArrayList<Tool>();
          for (int j = 0; j < pageSize; j++) {
            pageInfo.add(toolList.get(i * pageSize + j));
          }
          toolPageList.add(pageInfo);
        }

        ArrayList<Tool> pageInfo = new ArrayList<Tool>();
        // Size of the last page: 8 tools give num = 4 because 8 is an exact multiple, and 10 tools
        // give 10 % 4 = 2.
        int num = length % pageSize == 0 ? pageSize : length % pageSize;
        for (int k = 0; k < num; k++) {
          pageInfo.add(toolList.get((pageNum - 1) * pageSize + k));
        }
        toolPageList.add(pageInfo);
      } else if (pageNum == 1) {
        ArrayList<Tool> pageInfo = new ArrayList<Tool>();
        int num = length % pageSize == 0 ? pageSize : length % pageSize;
        for (int k = 0; k < num; k++) {
          pageInfo.add(toolList.get((pageNum - 1) * pageSize + k));
        }

        toolPageList.add(pageInfo);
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
  public View getView(int position, View view, ViewGroup group) {
    // The recycled view argument is ignored and a new grid is inflated on every call, so no cell
    // carries state over from another page.
    FixedGridLayout layout =
        (FixedGridLayout) LayoutInflater.from(mContext).inflate(
            R.layout.tool_page_item, null);

    List<Tool> pageList = toolPageList.get(position);
    for (int i = 0; i < pageList.size(); i++) {
      Tool info = pageList.get(i);
      MyToolItemView itemView = new MyToolItemView(mContext, info);
      layout.addView(itemView);
    }
    return layout;
  }

}
