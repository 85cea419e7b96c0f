package com.lanbelia.sincere.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanbelia.sincere.R;

/**
 * 评分页: 在 WebView 中打开游戏服务器上的页面
 */
public class MainMarkActivity extends BaseRightActivity {

	private static final String MARK_URL = "http://api.example/android/mark.html";

	private WebView webView;
	private ProgressBar browser_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark);
		initMenu();
		msgBtn.setClickable(false);

		Button button_back = (Button) findViewById(R.id.mark_button_back);
		webView = (WebView) findViewById(R.id.mark_webView);
		browser_progress = (ProgressBar) findViewById(R.id.browser_progress);

		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				browser_progress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				browser_progress.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(MARK_URL);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
