/*
 * Shows a detail card for one PersonInfo read from the "girl" extra. onCreate binds the views,
 * fills them through setData only when that extra is present, and then wires the click handlers.
 * The photo first gets one of eight bundled drawables, chosen by showNum modulo 8 and by the
 * user's sex. It is then replaced by a bitmap from the application's AsyncImageLoader when
 * picUrlMM is an http address. Tapping the close button or the background closes the card, while
 * tapping the OK area hands the same person to GameCheckGirlConfirmSplash and closes the card.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;

/**
 * Detail card for one candidate. Fields are filled only when the starting intent carries a "girl"
 * extra; launch() below puts it along with "mode".
 */
public class GameCheckGirlActivity extends Activity {
	private Button button_close;
	private LinearLayout layout_ok;
	private TextView textView_age, textView_city, textView_height,
			textView_marrige, textView_degree, textView_housing,
			textView_haveChildren, textView_income, textView_name,
			textView_num, textView_title;
	private ImageView imageView_photo;
	private MyApplication app;
	private PersonInfo girl;
	private RelativeLayout layout_root;
	
	/** 打开*/
	public static void launch(Context context, MyApplication.Mode mode, PersonInfo girl){
		Intent intent=new Intent(context, GameCheckGirlActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("girl", girl);
		context.startActivity(intent);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.girls_single_info);
		app = (MyApplication) getApplication();
		// When the extra is absent, the cast yields null. setData is then skipped, so every view
		// keeps its layout default, and the OK handler forwards null.
		girl = (PersonInfo) getIntent().getSerializableExtra("girl");
		// initView must run before setData and setListener, because both of them dereference the
		// view fields it assigns.
		initView();
		if (girl != null) {
			setData(girl);
		}
		setListener();
	}

	private void initView() {
		button_close = (Button) findViewById(R.id.girls_info_button_close);
		layout_ok = (LinearLayout) findViewById(R.id.girls_info_layout_ok);
		textView_age = (TextView) findViewById(R.id.girls_info_textView_age);
		textView_city = (TextView) findViewById(R.id.girls_info_textView_city);
		textView_height = (TextView) findViewById(R.id.girls_info_textView_height);
		textView_marrige = (TextView) findViewById(R.id.girls_info_textView_marrige);
		textView_degree = (TextView) findViewById(R.id.girls_info_textView_degree);
		textView_housing = (TextView) findViewById(R.id.girls_info_textView_housing);
		textView_haveChildren = (TextView) findViewById(R.id.girls_info_textView_haveChildren);
		textView_income = (TextView) findViewById(R.id.girls_info_textView_income);
		textView_name = (TextView) findViewById(R.id.girls_info_textView_name);
		textView_num = (TextView) findViewById(R.id.girls_info_textView_num);
		imageView_photo = (ImageView) findViewById(R.id.girls_info_imageView_photo);
		textView_title = (TextView) findViewById(R.id.girls_info_textView_title);
		layout_root = (RelativeLayout) findViewById(R.id.girls_info_layout_root);
	}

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
		// Pads the number to two digits: showNum 7 shows "07", and 12 shows "12".
		if(girl.showNum < 10){
			textView_num.setText("0" + girl.showNum);
		}else{
			textView_num.setText("" + girl.showNum);
		}
		// user_sex must be non-null because equals is called on it. The value "0" selects the male
		// texts and pictures, and any other value selects the female ones.
		if (app.user_sex.equals("0")) {
			textView_title.setText("选为心动男生");
			// Values 1 to 7 map to man1 to man7, and multiples of 8 map to man8. For example, 13 %
			// 8 = 5 gives man5, and 16 % 8 = 0 gives man8. A negative showNum gives a negative
			// remainder, so no case matches and the photo stays as the layout left it.
			switch (girl.showNum % 8) {
			case 0:
				imageView_photo.setImageResource(R.drawable.man8);
				break;
			case 1:
				imageView_photo.setImageResource(R.drawable.man1);
				break;
			case 2:
				imageView_photo.setImageResource(R.drawable.man2);
				break;
			case 3:
				imageView_photo.setImageResource(R.drawable.man3);
				break;
			case 4:
				imageView_photo.setImageResource(R.drawable.man4);
				break;
			case 5:
				imageView_photo.setImageResource(R.drawable.man5);
				break;
			case 6:
				imageView_photo.setImageResource(R.drawable.man6);
				break;
			case 7:
				imageView_photo.setImageResource(R.drawable.man7);
				break;
			}
		} else {
			textView_title.setText("选为心动女生");
			switch (girl.showNum % 8) {
			case 0:
				imageView_photo.setImageResource(R.drawable.girl8);
				break;
			case 1:
				imageView_photo.setImageResource(R.drawable.girl1);
				break;
			case 2:
				imageView_photo.setImageResource(R.drawable.girl2);
				break;
			case 3:
				imageView_photo.setImageResource(R.drawable.girl3);
				break;
			case 4:
				imageView_photo.setImageResource(R.drawable.girl4);
				break;
			case 5:
				imageView_photo.setImageResource(R.drawable.girl5);
				break;
			case 6:
				imageView_photo.setImageResource(R.drawable.girl6);
				break;
			case 7:
				imageView_photo.setImageResource(R.drawable.girl7);
				break;
			}
		}
		if (girl.picUrlMM != null) {
			if(URLUtil.isHttpUrl(girl.picUrlMM)){
				// A non-null return is applied right away below. The callback sets the photo again
				// whenever the loader delivers a bitmap through it.
				Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(this,
						girl.picUrlMM, new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								imageView_photo.setImageBitmap(bitmap);
							}

						}, 2);
				if (bitmap != null) {
					imageView_photo.setImageBitmap(bitmap);
				}
			}
		}
	}

	private void setListener() {
		button_close.setOnClickListener(clickListener);
		layout_ok.setOnClickListener(clickListener);
		layout_root.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves all three views and tells them apart by view id, so a new clickable view
	 * needs both a case here and a registration in setListener.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.girls_info_layout_root:
				finish();
				break;
			case R.id.girls_info_button_close:
				finish();
				break;
			// Passes the same PersonInfo on as the "girl" extra and finishes this card, so Back
			// from the confirmation does not return to it.
			case R.id.girls_info_layout_ok:// 确认选择该妹子
				Intent intent = new Intent(GameCheckGirlActivity.this,
						GameCheckGirlConfirmSplash.class);
				intent.putExtra("girl", girl);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	/**
	 * A configuration change closes the card instead of updating it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
	}
}
