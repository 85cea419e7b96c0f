/*
 * Lists letter threads (Paper entries), one PaperItemView per row, and handles their delete and
 * open actions. getView binds a row, applies the current mode and sets two listeners. The delete
 * listener starts DelPaperListTask, and a successful reply removes each listed member from
 * paperList by member id. The check listener marks the paper as read and opens MessageActivity
 * with it. The context must be a MainPaperActivity, because the task and its dialogs cast it to
 * that type.
 */
package com.lanbelia.sincere.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbelia.sincere.activity.MainPaperActivity;
import com.lanbelia.sincere.activity.MessageActivity;
import com.lanbelia.sincere.entity.DelPaperInfo;
import com.lanbelia.sincere.entity.Paper;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;
import com.lanbelia.sincere.view.PaperItemView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

/*
 * 信纸列表
 */
public class PaperAdapter extends BaseAdapter {

  private Context mContext;
  /**
   * addItem appends to this list, delPaper removes one entry at a time and clear empties it.
   */
  private ArrayList<Paper> paperList = new ArrayList<Paper>();
  /**
   * Applied to every row as it is bound; setMode notifies so the visible rows are rebound with the
   * new value.
   */
  private int mode = 1;

  public PaperAdapter(Context context) {
    this.mContext = context;
  }

  public void addItem(List<Paper> papers) {
    paperList.addAll(papers);
    notifyDataSetChanged();
  }

  /**
   * Linear search for the first index whose member_id equals the argument, or -1 if none does.
   * equals is called on the stored id, so each Paper needs a non-null member_id.
   */
  private int getPaperIndex(String member_id) {
    int index = -1;
    for (int i = 0; i < paperList.size(); i++) {
      if (paperList.get(i).member_id.equals(member_id)) {
        index = i;
        break;
      }

    }
    return index;
  }

  /**
   * Removes at most one entry per call, the first match, so a second paper with the same id stays.
   * When the id is absent nothing changes and no notify is sent.
   */
  public void delPaper(String member_id) {
    int index = getPaperIndex(member_id);
    if (index >= 0) {
      paperList.remove(index);
      notifyDataSetChanged();
    }
  }

  public void clear() {
    paperList.clear();
    notifyDataSetChanged();
  }

  public void setMode(int mode) {
    this.mode = mode;
    notifyDataSetChanged();
  }

  public Object getListItem(int position) {
    return paperList.get(position);
  }

  @Override
  public int getCount() {
    return paperList.size();
  }

  @Override
  public Object getItem(int position) {
    return getListItem(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View item = convertView;
    PaperItemView itemView;
    // A null convertView gets a new PaperItemView built with the data. A recycled view is cast to
    // PaperItemView, which holds because this method only returns PaperItemView rows, and is then
    // given the data through setData.
    if (item == null) {
      itemView = new PaperItemView(mContext, paperList.get(position));

    } else {
      itemView = (PaperItemView) item;
      itemView.setData(paperList.get(position));

    }

    itemView.setMode(mode);
    itemView.setOnPaperDelListener(new PaperItemView.OnPaperDelListener() {

      @Override
      public void onPaperDel(Paper info) {
        // The request key joins sex and member id with an underscore; for example, u_sex "a" and
        // member_id "42" give "a_42".
        String member_id = info.u_sex + "_" + info.member_id;
        new DelPaperListTask((MainPaperActivity) mContext).execute(member_id);
      }
    });
    itemView.setOnPaperCheckListener(new PaperItemView.OnPaperCheckListener() {

      @Override
      public void onPaperCheck(Paper paper) {
        // Clears isNew on the entry at the position bound to this row, and notifies so the row
        // redraws before MessageActivity opens with the paper.
        paperList.get(position).isNew = "0";
        notifyDataSetChanged();
        Intent in = new Intent(mContext, MessageActivity.class);
        in.putExtra("paper", paper);
        mContext.startActivity(in);
      }
    });

    return itemView;

  }

  private class DelPaperListTask
      extends
      MyAsyncTask<String, String, DelPaperInfo> {

    public DelPaperListTask(Activity context) {
      super(context, null, true, true);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected DelPaperInfo doInBackground(String... param) {
      // An HTTP, IO or JSON failure is printed and leaves null, which onPostExecute shows as a
      // network error.
      DelPaperInfo delInfo = null;
      try {
        delInfo =
            GameLib.getInstance(mContext).delPaperRequest(param[0]);
      } catch (HttpException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return delInfo;
    }

    @Override
    protected void onPostExecute(DelPaperInfo result) {

      super.onPostExecute(result);
      // A null reply or null result shows the network dialog, and "error" shows an error dialog.
      // Any other result string does nothing.
      if (result != null && result.result != null) {

        if (result.result.equals("suc")) {

          // Each returned id is matched against member_id alone, not the sex-prefixed key that was
          // sent. delPaper notifies after each removal, and ids that aren't in the list are
          // ignored.
          if (result.delMemberArray.size() > 0) {
            for (PersonInfo member : result.delMemberArray) {
              delPaper(member.member_id);

            }

          }

        } else if (result.result.equals("error")) {

          new MessageDialog((MainPaperActivity) mContext, "出错啦！")
              .show();

        }
      } else {
        new MessageDialog((MainPaperActivity) mContext, "网络错误,请检查您的网络！")
            .show();

      }

    }

  }

}
