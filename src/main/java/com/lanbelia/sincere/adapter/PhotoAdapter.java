/*
 * Shows the user's photos as rows from the photoedit layout, each with the picture and three
 * status badges. getView picks which badge to show from the photo's checked and isMainPhoto fields
 * and resets the image to a placeholder. setData then fetches the picture through the app-wide
 * AsyncImageLoader. A bitmap the loader returns at once is shown directly; otherwise the callback
 * fills the image in later. addItem stops accepting photos once ten are held, while addAllItem
 * replaces the list with no such limit.
 */
package com.lanbelia.sincere.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.PhotoInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/*
 * 图片列表
 */
public class PhotoAdapter extends BaseAdapter {
  private Context mContext;
  private ArrayList<PhotoInfo> photolist = new ArrayList<PhotoInfo>();

  /**
   * The MyApplication that holds the shared image loader, taken from the context in the
   * constructor.
   */
  private MyApplication app;
  /**
   * getView looks up these badge views for each row and stores them in fields shared by all rows,
   * so they only refer to the row currently being bound.
   */
  private ImageView checking, checking_no, figureflag;

  public PhotoAdapter(Context context) {

    this.mContext = context;
    app = (MyApplication) context.getApplicationContext();

  }

  public void addAllItem(List<PhotoInfo> photos) {
    photolist.clear();
    photolist.addAll(photos);
    notifyDataSetChanged();
  }

  public void addItem(PhotoInfo photo) {
    // Caps the list at ten: an eleventh photo is not added, though the adapter still notifies.
    if (photolist.size() < 10) {
      photolist.add(photo);
    }
    notifyDataSetChanged();
  }

  public void deleteItem(int position) {
    // ArrayList.remove(int) throws IndexOutOfBoundsException for a position outside the list.
    photolist.remove(position);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return photolist.size();
  }

  @Override
  public Object getItem(int position) {
    return photolist.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View item = convertView;
    ViewHolder viewHolder;
    if (item == null) {
      item = LayoutInflater.from(mContext).inflate(R.layout.photoedit, null);
      /* 查找组件，存储到缓存中 */
      viewHolder = new ViewHolder(item);
      item.setTag(viewHolder);
    } else {
      /* 如果缓存中保存了组件，则直接取出 */
      viewHolder = (ViewHolder) item.getTag();
    }
    checking = (ImageView) item.findViewById(R.id.friendinfo_checking);
    checking_no = (ImageView) item.findViewById(R.id.friendinfo_nochecking);
    figureflag = (ImageView) item.findViewById(R.id.friendinfo_figureflag);
    // The placeholder is set before loading, so a recycled row doesn't show the previous photo
    // while the new one arrives.
    viewHolder.resetHolder();
    PhotoInfo photo = photolist.get(position);
    // checked "1" hides both status badges, "0" shows only checking, and any other value shows
    // only checking_no. equals is called on checked, so it must not be null.
    if (photo.checked.equals("1")) {
      checking.setVisibility(View.INVISIBLE);
      checking_no.setVisibility(View.INVISIBLE);
      figureflag.setVisibility(View.INVISIBLE);
    } else if (photo.checked.equals("0")) {
      checking.setVisibility(View.VISIBLE);
      checking_no.setVisibility(View.INVISIBLE);
      figureflag.setVisibility(View.INVISIBLE);
    } else {
      checking.setVisibility(View.INVISIBLE);
      checking_no.setVisibility(View.VISIBLE);
      figureflag.setVisibility(View.INVISIBLE);
    }
    // The main-photo flag overrides the figureflag state set above and shows only when a photo is
    // both main and checked "1". For example, isMainPhoto "1" with checked "0" shows checking and
    // no flag.
    if (photo.isMainPhoto.equals("1") && photo.checked.equals("1")) {
      figureflag.setVisibility(View.VISIBLE);
    } else {
      figureflag.setVisibility(View.INVISIBLE);
    }
    setData(viewHolder, photo);
    return item;
  }

  /*
   * 设置显示图片属性
   * @param viewHolder 图片管理对象
   * @param info 图片信息对象
   */
  private void setData(ViewHolder viewHolder, PhotoInfo info) {
    final ImageView imageView_photo = viewHolder.getPhoto();

    // The URL tag, set on every bind, lets the callback drop a bitmap that arrives after the view
    // has been reused for another photo.
    imageView_photo.setTag(info.picUrlMM);
    if (info.picUrlMM != null && URLUtil.isHttpUrl(info.picUrlMM)) {
      Bitmap bitmap =
          app.getAsyncImageLoader()
              .loadBitmapForView(mContext, info.picUrlMM,
                  new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Bitmap bitmap,
                        String bitmapUrl) {
                      String uri = (String) imageView_photo.getTag();
                      if (bitmapUrl.equals(uri)) {
                        imageView_photo.setImageBitmap(bitmap);
                      }
                    }
                  }, AsyncImageLoader.CACHE_TYPE_SD);
      // A non-null return means the loader already had the bitmap, so it is shown at once. A null
      // return leaves the placeholder until the callback runs.
      if (bitmap != null) {
        viewHolder.getPhoto().setImageBitmap(bitmap);
      }
    }
  }

  private class ViewHolder {
    private View view;
    private ImageView imageview;

    /* 构造 */
    public ViewHolder(View view) {
      this.view = view;
    }

    /* 重置status */
    public void resetHolder() {
      getPhoto().setImageResource(R.drawable.photo_man);

    }

    /* 获取图片组件 */
    public ImageView getPhoto() {
      // The first call runs findViewById and keeps the ImageView, so later binds of the same row
      // skip the search.
      if (imageview == null) {
        imageview = (ImageView) view.findViewById(R.id.friendinfo_photoedit);
      }
      return imageview;
    }

  }

}
