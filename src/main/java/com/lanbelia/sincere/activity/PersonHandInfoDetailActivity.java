/*
 * Shows one person's profile, passed in as a serialized PersonInfo under "person", with their own
 * details, their partner requirements, a main photo and an optional photo gallery. The
 * "adaptertype" extra picks the visible button bar: 0 gives the send and delete pair, 1 the single
 * send button. Either send button hands a Paper to MessageActivity and closes this screen. Delete
 * runs DeleteFriendInfoBoxTask, which calls GameLib in the background and, on success, updates the
 * adapter and button label held by MainInfoActivity.instance. Photos come through the
 * application's AsyncImageLoader, with a placeholder chosen by sex shown until they arrive.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.lanbelia.sincere.adapter.HandGirlAdapter;
import com.lanbelia.sincere.entity.InfoBox;
import com.lanbelia.sincere.entity.Paper;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.PhotoInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class PersonHandInfoDetailActivity extends Activity {

	private Button button_close;
	private ImageView imageView_photo;
	
	//显示个人基本信息
	private TextView textView_name;
	private TextView textView_age;
	private TextView textView_city;
	private TextView textView_height;
	private TextView textView_degree;
	private TextView textView_marrige;
	private TextView textView_income;
	private TextView textView_housing;
	private TextView textView_haveChildren;
	//显示个人征婚信息
	private TextView textView_requre_age;
	private TextView textView_requre_city;
	private TextView textView_requre_height;
	private TextView textView_requre_degree;
	private TextView textView_requre_marrige;
	private TextView textView_requre_income;
	private TextView textView_requre_housing;
	private TextView textView_requre_haveChild;
	
	private Gallery gallery;
	private Button button_send_single;
	private Button button_send;
	private Button button_delete;
	private RelativeLayout layout_root;
	private RelativeLayout layout_singlebutton;
	private RelativeLayout layout_twobutton;
	
	private LayoutInflater inflater;
	private PersonInfo personInfo;
	/**
	 * Read from the intent before initView, which uses it; -1 when the extra is absent.
	 */
	int adaptertype;
	private MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_hand_info_detail);
		app = (MyApplication) getApplication();
		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		personInfo = (PersonInfo) intent.getSerializableExtra("person");
		adaptertype = intent.getIntExtra("adaptertype", -1);
		// Order matters: initView finds every view and reads adaptertype, setData fills those
		// views, and setListener wires buttons that must already be found.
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
		button_send_single = (Button) findViewById(R.id.person_detail_button_sendsingle);
		button_send = (Button) findViewById(R.id.person_detail_button_send);
		button_delete = (Button) findViewById(R.id.person_detail_button_delete);
		layout_root = (RelativeLayout) findViewById(R.id.person_detail_layout_root);
		layout_singlebutton = (RelativeLayout) findViewById(R.id.layout_singlebutton);
		layout_twobutton = (RelativeLayout) findViewById(R.id.layout_twobutton);
		
		// Any other value, such as the default -1, leaves both button bars as the layout defines
		// them.
		if(adaptertype == 0) {
			layout_twobutton.setVisibility(View.VISIBLE);
			layout_singlebutton.setVisibility(View.GONE);
		} else if(adaptertype == 1) {
			layout_singlebutton.setVisibility(View.VISIBLE);
			layout_twobutton.setVisibility(View.GONE);
		}
	}
	
	private void setData(PersonInfo personInfo) {
		// Sex "0" gets the girl1 placeholder and every other value gets man1; a null u_sex would
		// throw here.
		if(personInfo.u_sex.equals("0")) imageView_photo.setImageResource(R.drawable.girl1);
		else imageView_photo.setImageResource(R.drawable.man1);
		
		if(personInfo.picUrlMM != null && URLUtil.isHttpUrl(personInfo.picUrlMM)) {
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(this, personInfo.picUrlMM, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					imageView_photo.setImageBitmap(imageBitmap);
				}
			}, AsyncImageLoader.CACHE_TYPE_SD);
			if(bitmap != null) imageView_photo.setImageBitmap(bitmap);
		}
		
		// Each label keeps its layout text when its field is null, so missing data is never shown
		// as "null".
		if(personInfo.u_name != null) textView_name.setText(personInfo.u_name);
		if(personInfo.u_birthday != null) textView_age.setText("出生年月：" + personInfo.u_birthday);
		if(personInfo.u_country != null && personInfo.u_province != null) textView_city.setText("地区：" + personInfo.u_country + "，" + personInfo.u_province);
		if(personInfo.u_height != null) textView_height.setText("身高：" + personInfo.u_height);
		if(personInfo.u_degree != null) textView_degree.setText("学历：" + personInfo.u_degree);
		if(personInfo.u_marrige != null) textView_marrige.setText("婚姻状况：" + personInfo.u_marrige);
		if(personInfo.u_income != null) textView_income.setText("收入：" + personInfo.u_income);
		if(personInfo.u_housing != null) textView_housing.setText("住房：" + personInfo.u_housing);
		if(personInfo.u_haveChildren != null) textView_haveChildren.setText("子女：" + personInfo.u_haveChildren);
		
		// Ranges need both ends: p_height_min "160" and p_height_max "175" give 身高：160-175cm, and
		// if either is null the label is left unchanged.
		if(personInfo.p_age_max != null && personInfo.p_age_min != null) textView_requre_age.setText("年龄：" + personInfo.p_age_min + "-" + personInfo.p_age_max);
		if(personInfo.p_country != null && personInfo.p_province != null) textView_requre_city.setText("地区：" + personInfo.p_country + "," + personInfo.p_province);
		if(personInfo.p_height_max != null && personInfo.p_height_min != null) textView_requre_height.setText("身高：" + personInfo.p_height_min + "-" + personInfo.p_height_max + "cm");
		if(personInfo.p_degree != null) textView_requre_degree.setText("学历：" + personInfo.p_degree);
		if(personInfo.p_marrige != null) textView_requre_marrige.setText("婚姻状况：" + personInfo.p_marrige);
		if(personInfo.p_income != null) textView_requre_income.setText("收入：" + personInfo.p_income);
		if(personInfo.p_housing != null) textView_requre_housing.setText("住房：" + personInfo.p_housing);
		if(personInfo.p_haveChildren != null) textView_requre_haveChild.setText("子女：" + personInfo.p_haveChildren);
		
		// The gallery gets an adapter only for a non-empty photo list; otherwise it is hidden.
		if(personInfo.photos != null && personInfo.photos.size() > 0) gallery.setAdapter(new PersonPhotoAdapter(personInfo.photos, this, personInfo.u_sex));
		else gallery.setVisibility(View.GONE);
	}
	
	private void setListener() {
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the background also closes the screen.
		layout_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only sex, name and member id are copied into the Paper for MessageActivity, and
				// this screen closes after starting it.
				Paper paper = new Paper();
				paper.u_sex = personInfo.u_sex;
				paper.u_name = personInfo.u_name;
				paper.member_id = personInfo.member_id;
				Intent intent_message = new Intent(PersonHandInfoDetailActivity.this, MessageActivity.class);
				intent_message.putExtra("paper", paper);
				startActivity(intent_message);
				finish();
			}
		});
		
		button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task reads personInfo directly, so it deletes the person this screen was
				// opened with.
				new DeleteFriendInfoBoxTask(PersonHandInfoDetailActivity.this).execute();
			}
		});
		
		button_send_single.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same hand-off as button_send, used when only the single-button bar is shown.
				Paper paper = new Paper();
				paper.u_sex = personInfo.u_sex;
				paper.u_name = personInfo.u_name;
				paper.member_id = personInfo.member_id;
				Intent intent_message = new Intent(PersonHandInfoDetailActivity.this, MessageActivity.class);
				intent_message.putExtra("paper", paper);
				startActivity(intent_message);
				finish();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    finish();
	}
	
	private class DeleteFriendInfoBoxTask extends MyAsyncTask<String, String, InfoBox> {
		
		/**
		 * Message set in doInBackground on a caught failure; when non-null it takes priority over
		 * any result.
		 */
		String exception = null;
		
		public DeleteFriendInfoBoxTask(Activity context) {
			super(context, null, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected InfoBox doInBackground(String... params) {
			InfoBox deleInfoBox = null;
			// A failure leaves a message in exception for onPostExecute to show.
			try {
				deleInfoBox = GameLib.getInstance(PersonHandInfoDetailActivity.this).deleteHandFriendInfoBox(personInfo.u_sex, personInfo.member_id);
			} catch (HttpException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (IOException e) {
				exception = getResources().getString(R.string.netexception_text);
				e.printStackTrace();
			} catch (JSONException e) {
				exception = getResources().getString(R.string.jsonexception_text);
				e.printStackTrace();
			}
			
			return deleInfoBox;
		}
		
		@Override
		protected void onPostExecute(InfoBox result) {
			super.onPostExecute(result);
			
			if(exception != null) {
				new MessageDialog(PersonHandInfoDetailActivity.this, exception).show();
			} else if(result != null) {
				if(result.result.equals("suc")) { // 删除成功
					// The adapter and button belong to MainInfoActivity and are touched only when
					// its static instance is set.
					if(MainInfoActivity.instance != null) {
						HandGirlAdapter adapter_handGirl = MainInfoActivity.instance.adapter_handGirl;
						// freeBox must be a decimal integer string such as "5"; anything else
						// makes Integer.parseInt throw NumberFormatException.
						adapter_handGirl.setFreeBox(Integer.parseInt(result.freeBox));
						adapter_handGirl.removeItem(personInfo.member_id);
						
						// A null or empty maxCount keeps the button's previous label; "3" gives
						// 牵手成功(3).
						if(result.maxCount != null && !result.maxCount.equals("")) {
							MainInfoActivity.instance.handBtn.setText("牵手成功(" + result.maxCount + ")");
						}
					}
					new MessageDialog(PersonHandInfoDetailActivity.this, "删除成功!", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Confirming closes this screen, back to the MainInfoActivity updated above.
							finish();
						}
					}).show();
				} else {
					// Any result other than "suc" shows a fixed error message rather than server
					// text.
					new MessageDialog(PersonHandInfoDetailActivity.this, "出错了").show();
				}
			}
		}
	}
	
	private class PersonPhotoAdapter extends BaseAdapter {

		/**
		 * A new list filled from the one passed in, so later changes to personInfo.photos do not
		 * change what the gallery counts.
		 */
		private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
		private Context mContext;
		private String u_sex;
		public PersonPhotoAdapter(ArrayList<PhotoInfo> photos, Context context, String u_sex) {
			mContext = context;
			this.u_sex = u_sex;
			photoList.addAll(photos);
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
			// Position doubles as the id, so ids carry nothing beyond order.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// Inflated with no parent, so layout attributes on the item's root element are not
				// applied against the gallery.
				convertView = inflater.inflate(R.layout.person_info_detail_photo_item, null);
			}
			
			final ImageView imageView = (ImageView) convertView.findViewById(R.id.person_photo_imageView_photo);
			PhotoInfo photoInfo = photoList.get(position);
			// Reset to the placeholder and clear the tag on every bind, so a recycled view does not
			// keep, or later receive, the previous row's photo.
			if(u_sex.equals("0")) imageView.setImageResource(R.drawable.girl1);
			else imageView.setImageResource(R.drawable.man1);
			imageView.setTag(null);
			if(photoInfo.picUrlMM != null && URLUtil.isHttpUrl(photoInfo.picUrlMM)) {
				imageView.setTag(photoInfo.picUrlMM);
				Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(mContext, photoInfo.picUrlMM, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						// The tag holds the URL this view was last bound to. If the view has since
						// been rebound to another photo or cleared to null, the URLs differ and
						// the late bitmap is dropped.
						String image_url = (String) imageView.getTag();
						if(imageUrl.equals(image_url)) imageView.setImageBitmap(imageBitmap);
					}
				}, AsyncImageLoader.CACHE_TYPE_SD);
				// A non-null immediate return is shown without waiting for the callback.
				if(bitmap != null) imageView.setImageBitmap(bitmap);
			}
			return convertView;
		}
	}
}
