/*
 * Loads the login URL from the intent data into a WebView with JavaScript and zoom enabled, and
 * shows a progress bar while a page is loading. Every navigation goes through
 * shouldOverrideUrlLoading: the first URL containing "lanbelia" is forwarded to ShareToSina, and
 * any other URL is loaded again in the same view. A configuration change finishes the screen, and
 * onDestroy releases the WebView.
 */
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
 * Hosts the Sina login page passed as intent data. The first navigation whose URL contains
 * "lanbelia" is handed to ShareToSina, and this screen closes.
 */
public class ShareToSinaLogin extends Activity{

	private Button button_close;
	private WebView webView;
	private ProgressBar browser_progress;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_sina_login);
		button_close = (Button) findViewById(R.id.sina_button_back);
		webView = (WebView) findViewById(R.id.sina_webView);
		browser_progress = (ProgressBar) findViewById(R.id.browser_progress);
		
		setListener();
	
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// The intent must carry data, since a null Uri fails here.
		webView.loadUrl(uri.toString());
	}
	
	private void setListener(){
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareToSinaLogin.this.finish();
			}
		});
		
		webView.setFocusable(true);
		webView.requestFocus();
		// Passing true also clears the disk cache, so the login page is fetched fresh each time.
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			// Guards against starting ShareToSina twice if another matching URL arrives before
			// finish takes effect.
			private int index = 0;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (index == 0 && url.contains("lanbelia")) {
					index ++;
					Intent intent = new Intent(ShareToSinaLogin.this, ShareToSina.class);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					finish();
				} else {
					webView.loadUrl(url);
				}
				// Returning true stops the WebView from loading the URL itself; the loadUrl call
				// above does that for URLs that are not forwarded.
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
				// Hides the spinner here as well as in onPageFinished.
				browser_progress.setVisibility(View.INVISIBLE);
				// the default implementation cancels the load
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
		// The WebView is destroyed before super.onDestroy, and the field is cleared so it is not
		// used again.
		webView.destroy();
		webView = null;
		super.onDestroy();
	}
	
}
