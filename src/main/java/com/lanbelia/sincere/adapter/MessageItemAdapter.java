/*
 * Shows chat messages as list rows; each row holds a left and a right TextView, and only one of
 * them is visible. addItem appends to messageList. getView reuses the row's ViewHolder, blanks
 * both texts, and then setData picks the side from the message's driving field.
 */
package com.lanbelia.sincere.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.Paper;

import java.util.ArrayList;
import java.util.List;

/*
 * 聊天信息列表
 */
public class MessageItemAdapter extends BaseAdapter {

  private ArrayList<Paper> messageList = new ArrayList<Paper>();
  private Context mContext;

  public MessageItemAdapter(Context context) {
    this.mContext = context;
  }

  public void clear() {
    messageList.clear();
    notifyDataSetChanged();
  }

  /**
   * Appends without checking for duplicates, so passing the same messages twice shows them twice.
   */
  public void addItem(List<Paper> messageInfoList) {

    messageList.addAll(messageInfoList);
    notifyDataSetChanged();
  }

  public Paper getListItem(int position) {
    return messageList.get(position);
  }

  @Override
  public int getCount() {
    return messageList.size();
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
    ViewHolder holder;
    // A new row stores its ViewHolder as its tag and a recycled row reads it back, so nothing else
    // may replace that tag.
    if (item == null) {

      item = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
      holder = new ViewHolder(item);
      item.setTag(holder);
    } else {
      holder = (ViewHolder) item.getTag();
    }

    Paper paper = messageList.get(position);
    // Both texts are cleared because a recycled row may still hold text on the side this message
    // doesn't use.
    holder.resetHolder();
    setData(holder, paper);
    return item;
  }

  private class ViewHolder {
    private View view;
    private TextView content_left;
    private TextView content_right;

    public ViewHolder(View view) {
      this.view = view;
    }

    public void leftMode() {
      getContent_left().setVisibility(View.VISIBLE);
      getContent_right().setVisibility(View.GONE);

    }

    public void rightMode() {
      getContent_left().setVisibility(View.GONE);
      getContent_right().setVisibility(View.VISIBLE);
    }

    /**
     * The first call runs findViewById and keeps the result, so later binds of the same row skip
     * the search.
     */
    public TextView getContent_left() {
      if (content_left == null) {
        content_left =
            (TextView) view.findViewById(R.id.message_item_textView_left);
      }

      return content_left;
    }

    public TextView getContent_right() {
      if (content_right == null) {
        content_right =
            (TextView) view.findViewById(R.id.message_item_textView_right);
      }

      return content_right;
    }

    public void resetHolder() {

      getContent_right().setText("");
      getContent_left().setText("");

    }

  }

  public void setData(ViewHolder viewHolder, Paper info) {

    // driving "0" puts the message on the left and "1" on the right. Integer.parseInt throws
    // NumberFormatException for a value that isn't a number. Any other number leaves the
    // visibility the recycled row already had, with both texts blank after resetHolder.
    switch (Integer.parseInt(info.driving)) {
    case 0:
      viewHolder.leftMode();
      if (info != null) viewHolder.getContent_left().setText(info.message);
      break;
    case 1:
      viewHolder.rightMode();
      if (info != null) viewHolder.getContent_right().setText(info.message);
      break;

    }
  }
}
