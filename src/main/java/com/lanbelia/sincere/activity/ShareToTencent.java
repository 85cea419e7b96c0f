package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.view.MessageDialog;
import com.lanbelia.sincere.view.MyAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import oauth.signpost.http.HttpParameters;

/**
 * 分享到腾讯微博. 以 "lanbelia" 回调地址启动时先用 oauth_verifier 换取 accessToken
 */
public class ShareToTencent extends Activity{

	private static final String ADD_URL = "http://open.t.qq.com/api/t/add";

	private Button button_close;
	private Button button_send;
	private EditText editText;
	private SharedPreferences sp;
	private MyApplication app;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_tencent);
		app = (MyApplication) getApplication();
		button_close = (Button) findViewById(R.id.tencent_button_back);
		button_send = (Button) findViewById(R.id.tencent_button_send);
		editText = (EditText) findViewById(R.id.tencent_editText);
		
		setListener();
		
		sp = getSharedPreferences("tencent", MODE_PRIVATE);
		Intent intent = getIntent();
		Uri uri =intent.getData();
		if (uri != null && uri.getScheme().equals("lanbelia")) {
			new RetrieveAccessTokenTask(this).execute(uri);
		}
	}
	
	private void setListener(){
		button_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = editText.getText().toString().trim();
				if (s != null && !s.equals("")) {
					new ShareTask(ShareToTencent.this).execute(s,sp.getString("token", "x"), sp.getString("secret", "x"));
				}
			}
		});
		
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareToTencent.this.finish();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
	}
	
	/**
	 * 获取accessToken信息异步类
	 */
	private class RetrieveAccessTokenTask extends MyAsyncTask<Uri, String, String> {
		private String exception = null;
		public RetrieveAccessTokenTask(Activity ac) {
			super(ac, null, true, true);
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(Uri... params) {
			String url = null;
			try {
				String oauth_verifier = params[0].getQueryParameter("oauth_verifier");
				app.getTencentOAuthProvider().setOAuth10a(true);
				app.getTencentOAuthProvider().retrieveAccessToken(app.getTencentOAuthConsumer(), oauth_verifier);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("token", app.getTencentOAuthConsumer().getToken());
				editor.putString("secret", app.getTencentOAuthConsumer().getTokenSecret());
				editor.commit();
			} catch (OAuthMessageSignerException e) {
				exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				exception = e.getMessage();
				e.printStackTrace();
			}
			return url;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(ShareToTencent.this, exception).show();
			}
		}
	}
	
	/**
	 * 分享异步类: 用保存的 token/secret 签名后 POST content
	 */
	private class ShareTask extends MyAsyncTask<String, String, String> {
		private String exception = null;
		public ShareTask(Activity ac) {
			super(ac, null, true, true);
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String result = null;
			try {
				OAuthConsumer consumer = new DefaultOAuthConsumer(
						app.getTencentOAuthConsumer().getConsumerKey(),
						app.getTencentOAuthConsumer().getConsumerSecret());
				consumer.setTokenWithSecret(params[1], params[2]);
				// 表单参数也要参与签名
				HttpParameters body = new HttpParameters();
				body.put("content", params[0], true);
				consumer.setAdditionalParameters(body);

				HttpURLConnection conn = (HttpURLConnection) new URL(ADD_URL).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// 先签名再设 Content-Type: signpost 读不到 HttpURLConnection 的请求体
				consumer.sign(conn);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(("content=" + URLEncoder.encode(params[0], "UTF-8")).getBytes("UTF-8"));
				out.close();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				conn.disconnect();
				result = bytes.toString("UTF-8");
			} catch (Exception e) {
				exception = e.getMessage();
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (exception != null) {
				new MessageDialog(ShareToTencent.this, exception).show();
			} else {
				if (result != null) {
					new MessageDialog(ShareToTencent.this, "分享成功").show();
				}
			}
		}
	}
}
