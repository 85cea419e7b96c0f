/*
 * Asks the user to confirm one person, received as the "girl" extra, as their pick. After the
 * first layout pass, a delayed handler message animates the dialog in, and both buttons stay
 * unclickable while that animation runs. OK posts a CHECK_GIRLS message carrying the person to the
 * handler of GameGirlsOnActivity.instance and then closes; No just closes. setData fills the
 * photo, name and number the same way the detail card does, including the showNum modulo 8
 * placeholder and the optional http picture.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.utils.AnimUtils;

public class GameCheckGirlConfirmSplash extends Activity {
	private ImageView imageView_photo;
	private TextView textView_name, textView_num, textView_mengfei;
	private RelativeLayout layout_dialog;
	private MyApplication app;
	private Button button_ok, button_no;
	private PersonInfo girl;
	/**
	 * Makes the layout listener post the delayed message only once, because global-layout
	 * callbacks fire on every layout pass.
	 */
	private boolean init_dialog;
	/**
	 * Message 2 is the only case handled. It plays the show animation on layout_dialog and keeps
	 * both buttons disabled from the start of the animation until its end.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				AnimUtils.applyShowAnim(layout_dialog, 4, true, 300,
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								button_ok.setClickable(false);
								button_no.setClickable(false);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								button_ok.setClickable(true);
								button_no.setClickable(true);
							}
						});
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.girls_on_confirm_check_girls);
		app = (MyApplication) getApplication();
		girl = (PersonInfo) getIntent().getSerializableExtra("girl");
		imageView_photo = (ImageView) findViewById(R.id.confirm_girls_imageView_photo);
		textView_name = (TextView) findViewById(R.id.confirm_girls_textView_name);
		textView_num = (TextView) findViewById(R.id.confirm_girls_textView_num);
		textView_mengfei = (TextView) findViewById(R.id.confirm_girls_textView_mengfei);
		button_ok = (Button) findViewById(R.id.confirm_girls_button_ok);
		button_no = (Button) findViewById(R.id.confirm_girls_button_no);
		layout_dialog = (RelativeLayout) findViewById(R.id.confirm_girls_layout_dialog);
		// 弹出提示框
		ViewTreeObserver vto = textView_mengfei.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (!init_dialog) {
					// The dialog starts animating about 1000 ms after the first layout of the view
					// tree.
					handler.sendEmptyMessageDelayed(2, 1000);
					init_dialog = true;
				}
			}
		});
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled before sending, so a second tap cannot queue a second
				// CHECK_GIRLS message.
				button_ok.setClickable(false);
				Message message = new Message();
				message.what = GameGirlsOnActivity.CHECK_GIRLS;
				message.obj = girl;
				// When no GameGirlsOnActivity instance is registered, nothing is sent and this
				// screen stays open with OK left unclickable.
				if(GameGirlsOnActivity.instance != null){
					GameGirlsOnActivity.instance.handler.sendMessage(message);
					finish();
				}
			}
		});
		button_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The listeners are attached before the data is filled. With a null person, the views keep
		// their defaults, and OK sends a message whose obj is null.
		if (girl != null) {
			setData(girl);
		}
	}

	private void setData(PersonInfo person) {
		if (app.user_sex.equals("0")) {
			// The question embeds the raw showNum, for example "7", while textView_num below shows
			// the padded form "07".
			textView_mengfei.setText("您选择了" + person.showNum + "号，为心动男生？");
			switch (person.showNum % 8) {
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
			textView_mengfei.setText("您选择了" + person.showNum + "号，为心动女生？");
			switch (person.showNum % 8) {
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
		if (person.picUrlMM != null) {
			if(URLUtil.isHttpUrl(person.picUrlMM)){
				// A bitmap returned at once is applied directly, and a later delivery through the
				// callback sets the photo again.
				Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(this, person.picUrlMM, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						imageView_photo.setImageBitmap(bitmap);
					}
				}, 2);
				if(bitmap != null){
					imageView_photo.setImageBitmap(bitmap);
				}
			}
		}
		textView_name.setText(person.u_name);
		// Numbers below 10 get a leading zero, so 3 shows "03".
		if(girl.showNum < 10){
			textView_num.setText("0" + person.showNum);
		}else{
			textView_num.setText("" + person.showNum);
		}
	}

	/**
	 * A configuration change closes the dialog.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
	}

}
