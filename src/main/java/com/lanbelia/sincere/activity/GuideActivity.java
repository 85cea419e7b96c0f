package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.lanbelia.sincere.R;

/**
 * 新手教程: 左右滑动翻页, 每页一个圆点
 */
public class GuideActivity extends Activity {

	private static final int[] PAGES = { R.drawable.guide_homepage1,
			R.drawable.guide_homepage2, R.drawable.guide_infobox,
			R.drawable.guide_rank, R.drawable.guide_tool };

	private ViewFlipper viewFlipper;
	private LinearLayout layout_dot;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		viewFlipper = (ViewFlipper) findViewById(R.id.guide_viewPager);
		layout_dot = (LinearLayout) findViewById(R.id.guide_layout_dot);
		Button button_back = (Button) findViewById(R.id.guide_button_back);

		for (int page : PAGES) {
			ImageView image = new ImageView(this);
			image.setImageResource(page);
			viewFlipper.addView(image);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
			params.setMargins(6, 6, 6, 6);
			layout_dot.addView(new View(this), params);
		}
		showDot();

		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) {
					return false;
				}
				int index = viewFlipper.getDisplayedChild();
				if (e1.getX() - e2.getX() > 50 && index < PAGES.length - 1) {
					viewFlipper.showNext();
				} else if (e2.getX() - e1.getX() > 50 && index > 0) {
					viewFlipper.showPrevious();
				}
				showDot();
				return true;
			}
		});
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	// 当前页的圆点为白色
	private void showDot() {
		for (int i = 0; i < layout_dot.getChildCount(); i++) {
			layout_dot.getChildAt(i).setBackgroundColor(
					i == viewFlipper.getDisplayedChild() ? Color.WHITE : Color.GRAY);
		}
	}
}
