/*
 * Shows one candidate's profile card, passed in as the "girl" extra, and lets the user confirm
 * turning that candidate's light off or simply close. onCreate binds the views, fills them in
 * setData only when the extra is present, and then wires one shared click listener. setData picks
 * a local placeholder photo from showNum and swaps in a network image when picUrlMM is an http
 * URL. It also hides the confirm button when the candidate is the stored heart choice. Confirming
 * returns RESULT_OK with a member_id extra; the other taps finish without setting a result.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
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
 * 男生取消亮灯页面
 */
public class GameOffLightOneActivity extends Activity {
	private LinearLayout layout_ok;
	private Button button_close;
	private TextView textView_age, textView_marrige, textView_city,
			textView_degree, textView_height, textView_haveChildren,
			textView_housing, textView_income;
	private TextView textView_name, textView_num;
	private ImageView imageView_photo;
	private MyApplication app;
	private RelativeLayout layout_root;
	/**
	 * The candidate on the card. When the extra is missing this is null, setData is skipped, and
	 * the views keep their layout defaults.
	 */
	private PersonInfo girl;
	private TextView textView_disable;
	private LinearLayout layout_disable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.men_light);
		app = (MyApplication) this.getApplication();
		girl = (PersonInfo) this.getIntent().getSerializableExtra("girl");
		initView();
		if (girl != null) {
			setData(girl);
		}
		setListener();
	}

	private void initView() {
		button_close = (Button) findViewById(R.id.men_light_button_close);
		layout_ok = (LinearLayout) findViewById(R.id.men_light_layout_ok);
		textView_age = (TextView) findViewById(R.id.men_light_textView_age);
		textView_city = (TextView) findViewById(R.id.men_light_textView_city);
		textView_height = (TextView) findViewById(R.id.men_light_textView_height);
		textView_marrige = (TextView) findViewById(R.id.men_light_textView_marrige);
		textView_degree = (TextView) findViewById(R.id.men_light_textView_degree);
		textView_housing = (TextView) findViewById(R.id.men_light_textView_housing);
		textView_haveChildren = (TextView) findViewById(R.id.men_light_textView_haveChildren);
		textView_income = (TextView) findViewById(R.id.men_light_textView_income);
		textView_name = (TextView) findViewById(R.id.men_light_textView_name);
		textView_num = (TextView) findViewById(R.id.men_light_textView_num);
		imageView_photo = (ImageView) findViewById(R.id.men_light_imageView_photo);
		layout_root = (RelativeLayout) findViewById(R.id.men_light_layout_root);
		layout_disable = (LinearLayout) findViewById(R.id.men_light_layout_disable);
		textView_disable = (TextView) findViewById(R.id.men_light_textView_disable);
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
		// Pads single-digit numbers to two places: showNum 7 shows "07", and 12 shows "12".
		if (girl.showNum < 10) {
			textView_num.setText("0" + girl.showNum);
		} else {
			textView_num.setText("" + girl.showNum);
		}
		// The photo cycles through eight drawables by showNum % 8. For example, showNum 9 gives
		// the first image and 16 gives the eighth. A negative showNum leaves a negative remainder
		// that matches no case, so the layout's image stays.
		if (app.user_sex.equals("0")) {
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
			default:
				break;
			}
			// The warning text is set here, but whether it is shown is decided by the heart check
			// at the end of setData.
			textView_disable.setText("请认真行使女生权力，不能给您的心动男生灭灯");
		} else {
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
			default:
				break;
			}
			textView_disable.setText("请认真行使男生权力，不能给您的心动女生灭灯");
		}
		// 处理网络头像
		if (girl.picUrlMM != null && URLUtil.isHttpUrl(girl.picUrlMM)) {
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(this,
					girl.picUrlMM, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							imageView_photo.setImageBitmap(bitmap);
						}
					}, 2);
			if (bitmap != null) {
				imageView_photo.setImageBitmap(bitmap);
			}
		}

		// When the candidate is the heart choice, the confirm button is hidden and the warning is
		// shown, so that candidate's light cannot be turned off. If any of the member ids is null,
		// the visibilities are left as the layout sets them.
		PersonInfo heartGirl = app.getGameInfo().getHeartgirl();
		if (heartGirl != null && heartGirl.member_id != null
				&& girl.member_id != null) {
			if (girl.member_id.equals(heartGirl.member_id)) {
				layout_ok.setVisibility(View.INVISIBLE);
				layout_disable.setVisibility(View.VISIBLE);
				textView_disable.setVisibility(View.VISIBLE);
			} else {
				layout_ok.setVisibility(View.VISIBLE);
				layout_disable.setVisibility(View.INVISIBLE);
				textView_disable.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setListener() {
		button_close.setOnClickListener(l);
		layout_ok.setOnClickListener(l);
		layout_root.setOnClickListener(l);
	}

	/**
	 * A tap on the backdrop or the close button finishes with no result. Confirming returns
	 * RESULT_OK, and the chosen member_id travels in the result intent. The class named in that
	 * intent is only carried as data; nothing here starts it.
	 */
	private View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.men_light_layout_root:
			case R.id.men_light_button_close:
				finish();
				break;
			case R.id.men_light_layout_ok:
				Intent intent = new Intent(GameOffLightOneActivity.this,
						GameCheckGirlConfirmSplash.class);
				intent.putExtra("member_id", girl.member_id);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any configuration change delivered to this screen closes it instead of redrawing the card.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
	}
}
