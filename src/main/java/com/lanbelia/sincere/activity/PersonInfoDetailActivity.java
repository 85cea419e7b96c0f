/*
 * Shows one person's profile in a full-screen detail view, taking a serialized PersonInfo from the
 * launching Intent under the key "person". onCreate runs three steps in a fixed order: it looks up
 * the views, then fills them from the profile, then attaches the close listeners. The main photo
 * and each gallery thumbnail first show a drawable chosen by u_sex, then are replaced by a bitmap
 * from the application's AsyncImageLoader. That bitmap either comes back at once from the call or
 * arrives later through a callback. Tapping the close button or anywhere on the root layout ends
 * the activity.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.PhotoInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;

import java.util.ArrayList;

public class PersonInfoDetailActivity extends Activity {
	/**
	 * Held only to reach the shared AsyncImageLoader, both here and from the inner photo adapter.
	 */
	private MyApplication app;
	
	private Button button_close;
	private ImageView imageView_photo;
	
	private TextView textView_name;
	private TextView textView_age;
	private TextView textView_city;
	private TextView textView_height;
	private TextView textView_degree;
	private TextView textView_marrige;
	private TextView textView_income;
	private TextView textView_housing;
	private TextView textView_haveChildren;
	
	private TextView textView_requre_age;
	private TextView textView_requre_city;
	private TextView textView_requre_height;
	private TextView textView_requre_degree;
	private TextView textView_requre_marrige;
	private TextView textView_requre_income;
	private TextView textView_requre_housing;
	private TextView textView_requre_haveChild;
	
	private Gallery gallery;
	private RelativeLayout layout_root;
	
	private PersonInfo personInfo;
	
	/**
	 * Built once in onCreate and used by PersonPhotoAdapter.getView, so the adapter needs no
	 * inflater of its own.
	 */
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_info_detail);
		
		app = (MyApplication) this.getApplication();
		inflater = LayoutInflater.from(this);
		
		// The extra must be present and carry a non-null u_sex, because setData calls u_sex.equals
		// before anything else is checked.
		personInfo = (PersonInfo) this.getIntent().getSerializableExtra("person");
		
		// initView has to run before setData, since every field that setData writes to stays null
		// until findViewById has filled it.
		initView();
		setData(personInfo);
		setListener();
	}

	private void initView() {
		button_close = (Button) findViewById(R.id.person_detail_button_close);
		imageView_photo = (ImageView) findViewById(R.id.person_detail_imageView_photo);
		
		textView_name = (TextView) findViewById(R.id.person_detail_textView_name);
		textView_age = (TextView) findViewById(R.id.person_detail_textView_age);
		textView_city = (TextView) findViewById(R.id.person_detail_textView_city);
		textView_height = (TextView) findViewById(R.id.person_detail_textView_height);
		textView_degree = (TextView) findViewById(R.id.person_detail_textView_degree);
		textView_marrige = (TextView) findViewById(R.id.person_detail_textView_marrige);
		textView_income = (TextView) findViewById(R.id.person_detail_textView_income);
		textView_housing = (TextView) findViewById(R.id.person_detail_textView_housing);
		textView_haveChildren = (TextView) findViewById(R.id.person_detail_textView_haveChildren);
		
		textView_requre_age = (TextView) findViewById(R.id.person_detail_textView_requre_age);
		textView_requre_city = (TextView) findViewById(R.id.person_detail_textView_requre_city);
		textView_requre_height = (TextView) findViewById(R.id.person_detail_textView_requre_height);
		textView_requre_degree = (TextView) findViewById(R.id.person_detail_textView_requre_degree);
		textView_requre_marrige = (TextView) findViewById(R.id.person_detail_textView_requre_marrige);
		textView_requre_income = (TextView) findViewById(R.id.person_detail_textView_requre_income);
		textView_requre_housing = (TextView) findViewById(R.id.person_detail_textView_requre_housing);
		textView_requre_haveChild = (TextView) findViewById(R.id.person_detail_textView_requre_haveChildren);
		
		gallery = (Gallery) findViewById(R.id.person_detail_gallery_photo);
		layout_root = (RelativeLayout) findViewById(R.id.person_detail_layout_root);
	}
	
	/**
	 * Each label is written only when its value is non-null, so a missing value keeps whatever
	 * text the layout declares; ranges and regions need both ends present.
	 */
	private void setData(PersonInfo personInfo) {
		// "0" picks the girl placeholder and any other value picks the man placeholder, so the
		// photo slot is never empty while the real image loads.
		if (personInfo.u_sex.equals("0")) {
			imageView_photo.setImageResource(R.drawable.girl1);
		} else {
			imageView_photo.setImageResource(R.drawable.man1);
		}
		
		if (personInfo.picUrlMM != null
				&& URLUtil.isHttpUrl(personInfo.picUrlMM)) {
			// A non-null return is applied at once below; otherwise the callback sets the bitmap
			// when it arrives, and no URL check is needed because this ImageView shows only one
			// profile.
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(this, personInfo.picUrlMM, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					PersonInfoDetailActivity.this.imageView_photo.setImageBitmap(bitmap);
				}
			}, AsyncImageLoader.CACHE_TYPE_SD);
			if (bitmap != null) {
				imageView_photo.setImageBitmap(bitmap);
			}
		}
		
		if (personInfo.u_name != null) {
			textView_name.setText(personInfo.u_name);
		}
		if (personInfo.u_birthday != null) {
			textView_age.setText("出生年月：" + personInfo.u_birthday);
		}
		if (personInfo.u_country != null && personInfo.u_province != null) {
			textView_city.setText("地区：" + personInfo.u_country + "，" +  personInfo.u_province);
		}
		if (personInfo.u_height != null) {
			textView_height.setText("身高：" + personInfo.u_height);
		}
		if (personInfo.u_degree != null) {
			textView_degree.setText("学历：" + personInfo.u_degree);
		}
		if (personInfo.u_marrige != null) {
			textView_marrige.setText("婚姻状况：" + personInfo.u_marrige);
		}
		if (personInfo.u_income != null) {
			textView_income.setText("收入：" + personInfo.u_income);
		}
		if (personInfo.u_housing != null) {
			textView_housing.setText("住房：" + personInfo.u_housing);
		}
		if (personInfo.u_haveChildren != null) {
			textView_haveChildren.setText("子女：" + personInfo.u_haveChildren);
		}
		
		if (personInfo.p_age_max != null && personInfo.p_age_min != null) {
			textView_requre_age.setText("年龄：" + personInfo.p_age_min + "-" + personInfo.p_age_max);
		}
		if (personInfo.p_country != null && personInfo.p_province != null) {
			textView_requre_city.setText("地区：" + personInfo.p_country + "," + personInfo.p_province);
		}
		// With p_height_min "160" and p_height_max "175" the label reads "身高：160-175cm"; the unit
		// is added only here, not to the person's own height.
		if (personInfo.p_height_max != null && personInfo.p_height_min != null) {
			textView_requre_height.setText("身高：" + personInfo.p_height_min + "-" + personInfo.p_height_max + "cm");
		}
		if (personInfo.p_degree != null) {
			textView_requre_degree.setText("学历：" + personInfo.p_degree);
		}
		if (personInfo.p_marrige != null) {
			textView_requre_marrige.setText("婚姻状况：" + personInfo.p_marrige);
		}
		if (personInfo.p_income != null) {
			textView_requre_income.setText("收入：" + personInfo.p_income);
		}
		if (personInfo.p_housing != null) {
			textView_requre_housing.setText("住房：" + personInfo.p_housing);
		}
		if (personInfo.p_haveChildren != null) {
			textView_requre_haveChild.setText("子女：" + personInfo.p_haveChildren);
		} 
		
		
		// With a null or empty photo list the gallery is removed from the layout (GONE), not
		// merely hidden, and no adapter is ever set.
		if (personInfo.photos != null && personInfo.photos.size() > 0) {
			gallery.setAdapter(new PersonPhotoAdapter(personInfo.photos, this, personInfo.u_sex));
		} else {
			gallery.setVisibility(View.GONE);
		}
		
	}

	private void setListener() {
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonInfoDetailActivity.this.finish();
			}
		});
		// The root layout gets the same handler as the close button, so a tap anywhere outside a
		// child that consumes clicks also dismisses the screen.
		layout_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonInfoDetailActivity.this.finish();
			}
		});
		
	}

	//显示时屏幕变化时，直接关闭
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.finish();
	}
	
	/**
	 * Feeds the gallery one ImageView per PhotoInfo, using the same placeholder-then-load pattern
	 * as the main photo. A recycled row is kept from showing an earlier row's image by tagging its
	 * ImageView with the URL it currently expects.
	 */
	private class PersonPhotoAdapter extends BaseAdapter {
		/**
		 * The constructor copies the caller's list into this one, so later changes to
		 * personInfo.photos do not change the count the gallery sees.
		 */
		private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
		private Context mContext;
		private String u_sex;
		
		public PersonPhotoAdapter(ArrayList<PhotoInfo> list, Context context, String u_sex) {
			this.mContext = context;
			this.u_sex = u_sex;
			photoList.addAll(list);
		}
		
		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the id, because PhotoInfo supplies no stable id in the
			// shown code.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				//--装入布局
				convertView = inflater.inflate(R.layout.person_info_detail_photo_item, null);
			}
			// The view is looked up again on every call, whether the row was just inflated or
			// recycled.
			final ImageView imageView = (ImageView) convertView.findViewById(R.id.person_photo_imageView_photo);
			
			final PhotoInfo photoInfo = photoList.get(position);
			if (u_sex.equals("0")) {
				imageView.setImageResource(R.drawable.girl1);
			} else {
				imageView.setImageResource(R.drawable.man1);
			}
			// A recycled view drops the previous row's URL, so its late bitmap is not applied.
			imageView.setTag(null);
			
			// When this test fails the tag stays null, so a callback still pending for the
			// recycled row's old URL cannot match and is dropped.
			if (photoInfo.picUrlMM != null
					&& URLUtil.isHttpUrl(photoInfo.picUrlMM)) {
				imageView.setTag(photoInfo.picUrlMM);
				Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(mContext, photoInfo.picUrlMM, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// Example: a row shows URL A, is recycled for URL B, and then A finishes
						// loading; the tag now holds B, so A's bitmap is ignored.
						String image_url = (String) imageView.getTag();
						if (imageUrl.equals(image_url)) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}, AsyncImageLoader.CACHE_TYPE_SD);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
			
			return convertView;
		}
	}
	
}
