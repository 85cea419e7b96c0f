/*
 * Shows a static about screen. onCreate inflates the layout, paints the root with a fill drawable,
 * fills in a fixed description and the version name read through NowVersion, and wires two
 * buttons. Back finishes the activity. Score asks the system to open the store page for this
 * package and shows a message dialog when nothing can handle that request.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.utils.NowVersion;
import com.lanbelia.sincere.view.MessageDialog;

public class About extends Activity {
	private Button button_back, button_score;
	private TextView textView_text, currentVersion;
	private LinearLayout rootlayout;
	private NowVersion nowVersion = new NowVersion();

	/**
	 * The listener switches on the view id, but only the back button is registered with it.
	 */
	private OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		rootlayout = (LinearLayout) findViewById(R.id.about_rootlayout);
		Drawable drawable = getResources().getDrawable(
				R.drawable.background_infofill);
		rootlayout.setBackgroundDrawable(drawable);

		button_back = (Button) findViewById(R.id.about_back);
		textView_text = (TextView) findViewById(R.id.about_text);
		currentVersion = (TextView) findViewById(R.id.about_currentversion);
		textView_text
				.setText("\0\0示例平台(www.matchmaking.example)是中国首席婚恋服务专家，以“帮助亿万中国人拥有幸福的婚姻和家庭”为己任。2005年5月，示例平台正式发布，并在中国首次推出“心灵匹配，成就幸福婚姻”的独特婚恋服务模式。\n\0\0非诚勿扰是示例平台为广大手机用户推出的移动交友平台。通过选择心动的对象，回答征友问题，最终决选，牵手嘉宾等功能，让广大单身男女，随时随地，掌握爱情。");
		button_back.setOnClickListener(backClickListener);
		// The label is the fixed prefix followed by whatever NowVersion returns for this
		// activity's context.
		currentVersion.setText("当前版本:" + nowVersion.getAppVersionName(About.this));

		button_score = (Button) findViewById(R.id.about_score);
		button_score.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse("market://details?id="
							+ getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					(new MessageDialog(About.this, "抱歉，检测到您手机中未安装应用市场软件，无法完成打分。"))
							.show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
