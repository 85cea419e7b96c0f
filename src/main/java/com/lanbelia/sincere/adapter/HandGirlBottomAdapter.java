/*
 * Shows a strip of person photos with names, padded by empty frame rows, and shows or hides each
 * row's close button according to a mode the caller picks. Callers add or remove people and set
 * the mode and frame count through methods that each refresh the list. getView binds person rows
 * through ViewHolder and turns every later position into a frame. Photos come from the
 * application's image loader and are matched to their view by a URL tag.
 */
package com.lanbelia.sincere.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HandGirlBottomAdapter extends BaseAdapter {
	/**
	 * Display modes for refViewType: TYPE1 shows the close button on person rows and TYPE0 hides
	 * it.
	 */
	public static final int TYPE0 = 0;
	public static final int TYPE1 = 1;
	public static final int TYPE2 = 2;

	private ArrayList<PersonInfo> personList = new ArrayList<PersonInfo>();
	private Context mContext;
	private MyApplication app;
	/**
	 * Scratch reference set on each person bind and used only within that getView call.
	 */
	private PersonInfo personInfo;
	/**
	 * Number of frame rows appended after the people.
	 */
	private int freeBox = 0;
	private int chairNum=0;
	private int type = TYPE0;

	public HandGirlBottomAdapter(Context context) {
		mContext = context;
		app = (MyApplication) context.getApplicationContext();
	}

	/**
	 * Removes by index, so later people shift down one position and the row count drops by one.
	 */
	public void removeItem(int position) {
		personList.remove(position);
		notifyDataSetChanged();
	}

	public int getSize() {
		return personList.size();
	}

	public void refViewType(int mtype) {
		this.type = mtype;
		notifyDataSetChanged();
	}

	public int getViewType() {
		return type;
	}

	public void refFreeBox(int free) {
		this.freeBox = free;
		notifyDataSetChanged();
	}
	public void refChairNum(int chair){
		this.chairNum=chair;
		notifyDataSetChanged();
	}

	public void addAllItem(List<PersonInfo> persons) {
		personList.addAll(persons);
		notifyDataSetChanged();
	}

	public void addItem(PersonInfo person) {
		personList.add(person);
		notifyDataSetChanged();
	}

	public int getListSize() {
		return personList.size();
	}

	@Override
	public int getCount() {
		// With 3 people and freeBox 2 the list has 5 rows: positions 0 to 2 are people, and 3 and
		// 4 are frames.
		return personList.size() + freeBox;
	}

	@Override
	public PersonInfo getItem(int position) {
		// Frame positions have no person, so they return null.
		if (position < personList.size())
			return personList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// One layout serves both kinds of row, so any recycled view can be reused; its parts are
		// then shown or hidden for the position.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.handgirl_bottom, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (position < personList.size()) {
			holder.getFrame().setVisibility(View.GONE);
			personInfo = getItem(position);
			// For TYPE2 only the photo is shown; the close button keeps whatever state the
			// recycled view had.
			if (getViewType() == TYPE1) {
				holder.getPhoto().setVisibility(View.VISIBLE);
				holder.getButton().setVisibility(View.VISIBLE);
			} else if (getViewType() == TYPE0) {
				holder.getPhoto().setVisibility(View.VISIBLE);
				holder.getButton().setVisibility(View.GONE);
			} else {
				holder.getPhoto().setVisibility(View.VISIBLE);
			}

			final ImageView imageView = holder.getImageView();
			// The previous photo is cleared and the tag set on every bind, so a recycled row shows
			// no other person's photo and a late bitmap for another person is dropped.
			imageView.setImageDrawable(null);
			imageView.setTag(personInfo.picUrlMS);
			if (personInfo.picUrlMS != null
					&& URLUtil.isHttpUrl(personInfo.picUrlMS)) {
				Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(
						mContext, personInfo.picUrlMS, new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap bitmap,
									String bitmapUrl) {
								String url = (String) imageView.getTag();
								if (bitmapUrl.equals(url)) {
									imageView.setImageBitmap(bitmap);
								}
							}
						}, AsyncImageLoader.CACHE_TYPE_SD);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
			// A null name clears the recycled row's previous text.
			if(personInfo.u_name!=null){
				holder.getTextView().setText(personInfo.u_name);
			}else{
				holder.getTextView().setText("");
			}

		} else if (position < personList.size() + freeBox) {
			// The frame replaces the photo block; the old photo and name stay in the hidden view
			// until it is bound to a person again.
			holder.getFrame().setVisibility(View.VISIBLE);
			holder.getPhoto().setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Looks each child view up by id once and caches it for later binds.
	 */
	private class ViewHolder {
		private View view;
		private RelativeLayout photo;
		private RelativeLayout frame;
		private ImageView imageView;
		private TextView textView;
		private Button button;

		public ViewHolder(View view) {
			this.view = view;
		}

		public Button getButton() {
			if (button == null) {
				button = (Button) view.findViewById(R.id.handgirl_bottom_close);
			}
			return button;
		}

		public RelativeLayout getPhoto() {
			if (photo == null) {
				photo = (RelativeLayout) view
						.findViewById(R.id.handgirl_bottom_layout_photo);
			}
			return photo;
		}

		public RelativeLayout getFrame() {
			if (frame == null) {
				frame = (RelativeLayout) view
						.findViewById(R.id.handgirl_bottom_layout_frame);
			}
			return frame;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) view
						.findViewById(R.id.handgirl_bottom_imageView_photo);
			}
			return imageView;
		}

		public TextView getTextView() {
			if (textView == null) {
				textView = (TextView) view
						.findViewById(R.id.handgirl_bottom_textView_name);
			}
			return textView;
		}
	}
}
