/*
 * Shows the profile of a person passed in the "person" extra, together with a confirm button.
 * Confirming copies the person's sex, name and member id into a new Paper and opens
 * MessageActivity with it. The close button, a tap on the root layout and confirming all finish
 * this screen. No activity result is set.
 */
package com.lanbelia.sincere.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.Paper;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;

public class LikeGirlSendActivity extends BaseLeftActivity {
	private Button button_close;// 关闭按钮
	private LinearLayout layout_ok;// 确定按钮
	private TextView textView_age;// 年龄
	private TextView textView_city;// 所在城市
	private TextView textView_height;// 身高
	private TextView textView_marrige;// 婚姻状况
	private TextView textView_degree;// 学历
	private TextView textView_housing;// 住房
	private TextView textView_haveChildren;// 子女
	private TextView textView_name;// 名字
	private TextView textView_income;// 收入
	private ImageView imageView_photo;// 头像
	private RelativeLayout layout_root;// 根layout
	/**
	 * Read from the intent in onCreate; the confirm click copies its fields into the Paper.
	 */
	private PersonInfo girl;// 异性信息
	private MyApplication app;// Application类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_girl_send);
		app = (MyApplication) getApplication();
		girl = (PersonInfo) getIntent().getSerializableExtra("person");// 获取异性信息
		initView();
		// Listeners are attached only when the extra is present, so the confirm path never reads a
		// null girl; without it the screen closes.
		if (girl != null) {
			setData(girl);
			setListener();
		} else {
			finish();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {		
		button_close = (Button) findViewById(R.id.like_girl_send_button_close);
		layout_ok = (LinearLayout) findViewById(R.id.like_girl_send_layout_ok);
		textView_age = (TextView) findViewById(R.id.like_girl_send_textView_age);
		textView_city = (TextView) findViewById(R.id.like_girl_send_textView_city);
		textView_height = (TextView) findViewById(R.id.like_girl_send_textView_height);
		textView_marrige = (TextView) findViewById(R.id.like_girl_send_textView_marrige);
		textView_degree = (TextView) findViewById(R.id.like_girl_send_textView_degree);
		textView_housing = (TextView) findViewById(R.id.like_girl_send_textView_housing);
		textView_haveChildren = (TextView) findViewById(R.id.like_girl_send_textView_haveChildren);
		textView_name = (TextView) findViewById(R.id.like_girl_send_textView_name);
		textView_income = (TextView) findViewById(R.id.like_girl_send_textView_income);
		imageView_photo = (ImageView) findViewById(R.id.like_girl_send_imageView_photo);
		layout_root = (RelativeLayout)findViewById(R.id.like_girl_send_layout_root);
	}

	/**
	 * 初始化界面数据
	 * 
	 * @param girl
	 */
	private void setData(PersonInfo girl) {
		textView_age.setText("年龄：" + girl.u_age);
		textView_city.setText("地区：" + girl.u_province);
		textView_height.setText("身高：" + girl.u_height);
		textView_marrige.setText("婚姻状况：" + girl.u_marrige);
		textView_degree.setText("学历：" + girl.u_degree);
		textView_housing.setText("住房：" + girl.u_housing);
		textView_haveChildren.setText("子女：" + girl.u_haveChildren);
		textView_income.setText("收入：" + girl.u_income);
		textView_name.setText(girl.u_name);
		// Placeholder chosen from the current user's user_sex, "0" giving man4. It shows until a
		// remote picture replaces it.
		if (app.user_sex.equals("0")) {
			imageView_photo.setImageResource(R.drawable.man4);
		} else {
			imageView_photo.setImageResource(R.drawable.girl3);
		}
		if (girl.picUrlMM != null && URLUtil.isHttpUrl(girl.picUrlMM)) {
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(this,
					girl.picUrlMM, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							imageView_photo.setImageBitmap(bitmap);
						}
					}, AsyncImageLoader.CACHE_TYPE_SD);
			// A bitmap returned right away is shown at once; the callback sets the image again
			// when imageLoaded runs.
			if (bitmap != null) {
				imageView_photo.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		// The three views share listener l, which switches on the view id.
		button_close.setOnClickListener(l);
		layout_root.setOnClickListener(l);
		layout_ok.setOnClickListener(l);
	}

	/**
	 * Button click listener
	 */
	private View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Closing sets no result, unlike the add screen, so a caller sees the default cancel.
			case R.id.like_girl_send_layout_root:
				finish();
				break;
			case R.id.like_girl_send_button_close:
				finish();
				break;
			case R.id.like_girl_send_layout_ok:
				// Only sex, name and member id are copied; the Paper's other fields keep whatever
				// its constructor gives them.
				Paper paper = new Paper();
				paper.u_sex = girl.u_sex;
				paper.u_name = girl.u_name;
				paper.member_id = girl.member_id;
				Intent intent_message = new Intent(LikeGirlSendActivity.this,
						MessageActivity.class);
				// The Paper travels as an intent extra, so it must be Serializable or Parcelable.
				intent_message.putExtra("paper", paper);
				startActivity(intent_message);
				// Finishing means back from MessageActivity skips this screen.
				finish();
				break;
			}
		}
	};
}
