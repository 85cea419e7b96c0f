/*
 * Turns a flat list of people into pages of up to eight for a list or pager widget, drawing each
 * page as a FixedGridLayout of GirlsItemView cells. addAllItem replaces the people and rebuilds
 * the pages through refresh before notifying, so getCount and getView read pages that match
 * personList. Tapping a cell starts GetDetailInfoTask with that person's sex and member id. On a
 * "suc" reply it opens SendBuyGift with the returned person, flagged "disable" when that person's
 * id equals the one given to setSuccessId. The context must be a MainInfoActivity, because the
 * task and its dialogs cast it to that type.
 */
package com.lanbelia.sincere.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.activity.MainInfoActivity;
import com.lanbelia.sincere.activity.SendBuyGift;
import com.lanbelia.sincere.entity.PersonDetailInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.FixedGridLayout;
import com.lanbelia.sincere.view.GirlsItemView;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

/*
 * 留下女生群
 */
public class LastGirlsAdapter extends BaseAdapter {

  private Context mContext;
  /**
   * The pages that getCount, getItem and getView read; refresh rebuilds them and clear empties
   * them.
   */
  private ArrayList<ArrayList<PersonInfo>> girlsPageList =
      new ArrayList<ArrayList<PersonInfo>>();

  /**
   * Source list for refresh; addAllItem clears it and copies the given entries in, so it never
   * shares storage with the caller's list.
   */
  private List<PersonInfo> personList;
  /**
   * Most eight-person pages refresh() builds. A list of fewer than 24 people gives fewer pages, the
   * last one partly filled.
   */
  private int pageCount = 3;
  /**
   * Member id compared in onPostExecute. It stays null until setSuccessId is called, and then the
   * equals check is false, so "disable" is false.
   */
  private String success_id = null;
  private PersonInfo info;
  public static final int INVISIBLE_MODE = 0;
  public static final int VISIBLE_MODE = 1;

  public LastGirlsAdapter(Context context) {
    this.mContext = context;
    personList = new ArrayList<>();
  }

  /**
   * Replaces rather than appends, so calling this twice with the same list leaves one copy, not
   * duplicates. refresh must run before notifyDataSetChanged, or the widget would redraw from
   * stale pages.
   */
  public void addAllItem(List<PersonInfo> perList) {
    personList.clear();
    personList.addAll(perList);
    refresh();
    notifyDataSetChanged();
  }

  /**
   * Clears the pages directly instead of calling refresh; both lists must be emptied together, or
   * getCount would still report the old pages.
   */
  public void clear() {
    personList.clear();
    girlsPageList.clear();
    notifyDataSetChanged();
  }

  public void setSuccessId(String member_id) {
    this.success_id = member_id;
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

  /**
   * Splits personList into at most pageCount pages of eight, in order: person i*8+j lands on page
   * i, and the last page holds the remainder. An empty list yields no pages, and people past the
   * 24th are not shown.
   */
  private void refresh() {
    int length = personList.size();
    girlsPageList.clear();
    if (length > 0) {
      // Example: 19 people run i = 0, 1, 2 and give pages of 8, 8 and 3; 30 people stop at i = 3
      // because of pageCount, which leaves 6 people unpaged.
      for (int i = 0; i < pageCount && i * 8 < length; i++) {
        ArrayList<PersonInfo> pageInfo = new ArrayList<PersonInfo>();
        for (int j = 0; j < 8 && i * 8 + j < length; j++) {
          pageInfo.add(personList.get(i * 8 + j));
        }
        girlsPageList.add(pageInfo);
      }
    }
    Log.e("personlistsize+pagelistsize",
        length + "+" + girlsPageList.size());
  }

  /**
   * A new grid is inflated and filled when there is no view to reuse or the view has fewer slots
   * than the page has people. A reused grid keeps its children, rebinds them, and hides any slot
   * past the page's size.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    // A recycled grid with fewer children than this page needs can't be reused, because the else
    // branch only rebinds existing cells and never adds new ones.
    if (convertView == null
        || ((ViewGroup) convertView).getChildCount() < girlsPageList.get(position).size()) {
      FixedGridLayout layout = (FixedGridLayout) LayoutInflater.from(mContext)
          .inflate(R.layout.girls_on_page_item, null);

      List<PersonInfo> infoList = girlsPageList.get(position);
      int infoSize = infoList.size();
      for (int i = 0; i < infoSize; i++) {
        info = infoList.get(i);
        GirlsItemView itemView = new GirlsItemView(mContext, info);
        // The listener reads the PersonInfo passed to onCheck, not the loop variable, so the
        // request goes to whichever person the tapped cell reports.
        itemView.setOnCheckListener(new GirlsItemView.OnCheckListener() {

          @Override
          public void onCheck(PersonInfo info) {
            new GetDetailInfoTask((MainInfoActivity) mContext)
                .execute(info.u_sex, info.member_id);
          }
        });
        layout.addView(itemView);
      }

      view = layout;
    } else {

      FixedGridLayout layout = (FixedGridLayout) convertView;
      List<PersonInfo> infoList = girlsPageList.get(position);
      // Example: an 8-cell grid reused for a 3-person page rebinds cells 0 to 2 and marks cells 3
      // to 7 INVISIBLE, so they still hold their space in the grid.
      for (int i = 0; i < layout.getChildCount(); i++) {
        GirlsItemView itemView = (GirlsItemView) layout.getChildAt(i);
        if (i < infoList.size()) {
          itemView.setVisibility(View.VISIBLE);
          PersonInfo info = infoList.get(i);
          itemView.setData(info);
          itemView.setOnCheckListener(new GirlsItemView.OnCheckListener() {

            @Override
            public void onCheck(PersonInfo info) {
              new GetDetailInfoTask((MainInfoActivity) mContext)
                  .execute(info.u_sex, info.member_id);
            }
          });
        } else {
          itemView.setVisibility(View.INVISIBLE);
        }
      }
      view = layout;
    }
    return view;
  }

  private class GetDetailInfoTask
      extends
      MyAsyncTask<String, String, PersonDetailInfo> {
    private String showNum;

    public GetDetailInfoTask(Activity context) {
      super(context, null, true, true);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected PersonDetailInfo doInBackground(String... param) {
      // param[0] is the sex and param[1] the member id, in the order both onCheck callers pass
      // them. An HTTP, IO or JSON failure is printed and leaves null, which onPostExecute shows as
      // a network error.
      PersonDetailInfo infoBox = null;
      try {
        infoBox =
            GameLib.getInstance(mContext).getPersonDetailInfo(
                param[0], param[1]);
      } catch (HttpException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return infoBox;
    }

    @Override
    protected void onPostExecute(PersonDetailInfo infoBox) {
      super.onPostExecute(infoBox);

      // Three outcomes: a null reply or null result shows the network dialog, "suc" opens
      // SendBuyGift, and "error" shows a general error dialog. Any other result string does
      // nothing.
      if (infoBox != null && infoBox.result != null) {
        if (infoBox.result.equals("suc")) {
          Intent in = new Intent(mContext, SendBuyGift.class);
          in.putExtra("person", infoBox.personInfo);

          // equals is called on the returned member_id, so a "suc" reply must carry a personInfo
          // whose member_id is not null.
          if (infoBox.personInfo.member_id
              .equals(LastGirlsAdapter.this.success_id)) {

            in.putExtra("disable", true);
          } else {
            in.putExtra("disable", false);
          }

          mContext.startActivity(in);
        } else if (infoBox.result.equals("error")) {

          new MessageDialog((MainInfoActivity) mContext, "出错了").show();

        }
      } else {
        new MessageDialog((MainInfoActivity) mContext, "网络错误,请检查您的网络！")
            .show();

      }
    }

  }

}
