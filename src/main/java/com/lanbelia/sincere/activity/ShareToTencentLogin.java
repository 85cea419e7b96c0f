package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanbelia.sincere.R;

/**
 * 腾讯微博授权页: 第一个含 "lanbelia" 的回调地址交给 ShareToTencent
 */
public class ShareToTencentLogin extends Activity{

	private Button button_close;
	private WebView webView;
	private ProgressBar browser_progress;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_tencent_login);
		button_close = (Button) findViewById(R.id.tencent_button_back);
		webView = (WebView) findViewById(R.id.tencent_webView);
		browser_progress = (ProgressBar) findViewById(R.id.browser_progress);
		
		setListener();
	
		Intent intent = getIntent();
		Uri uri = intent.getData();
		webView.loadUrl(uri.toString());
	}
	
	private void setListener(){
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareToTencentLogin.this.finish();
			}
		});
		
		webView.setFocusable(true);
		webView.requestFocus();
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			private int index = 0;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (index == 0 && url.contains("lanbelia")) {
					index ++;
					Intent intent = new Intent(ShareToTencentLogin.this, ShareToTencent.class);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					finish();
				} else {
					webView.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				browser_progress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				browser_progress.setVisibility(View.INVISIBLE);
				super.onReceivedSslError(view, handler, error);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				browser_progress.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		webView.destroy();
		webView = null;
		super.onDestroy();
	}
	
}
