/*
 * Posts the text typed into the edit box to Weibo with a token and secret stored under "token" and
 * "secret" in the private "sina" SharedPreferences. On a "lanbelia" callback URI,
 * RetrieveAccessTokenTask uses the OAuth provider and consumer held by MyApplication to obtain
 * that pair and writes it to preferences. ShareTask reads the pair back on each send. Each task
 * shows its failure message, and ShareTask also shows success, in a MessageDialog.
 */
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

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import weibo4android.Weibo;
import weibo4android.WeiboException;

/**
 * Composes a Weibo post. It is also the target of the login callback: started with an
 * "lanbelia"-scheme URI, it first exchanges the verifier for an access token.
 */
public class ShareToSina extends Activity{

	private Button button_close;
	private Button button_send;
	private EditText editText;
	/**
	 * Holds the "token" and "secret" keys; ShareTask falls back to "x" for either one when it has
	 * not been stored.
	 */
	private SharedPreferences sp;
	private MyApplication app;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_sina);
		app = (MyApplication) getApplication();
		button_close = (Button) findViewById(R.id.sina_button_back);
		button_send = (Button) findViewById(R.id.sina_button_send);
		editText = (EditText) findViewById(R.id.sina_editText);
		
		setListener();
		
		// Must be assigned before RetrieveAccessTokenTask starts, because that task writes the
		// token pair into it.
		sp = getSharedPreferences("sina", MODE_PRIVATE);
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
				// Trimmed input that is empty or only whitespace starts no task.
				if (s != null && !s.equals("")) {
					// Parameter order matters: ShareTask reads the text from params[0], the token
					// from params[1] and the secret from params[2].
					new ShareTask(ShareToSina.this).execute(s,sp.getString("token", "x"), sp.getString("secret", "x"));
				}
			}
		});
		
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareToSina.this.finish();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change, such as rotation, closes the screen instead of rebuilding it.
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
				// OAuth 1.0a mode makes the provider send the oauth_verifier taken from the
				// callback URI along with the access-token request.
				app.getSinaOAuthProvider().setOAuth10a(true);
				app.getSinaOAuthProvider().retrieveAccessToken(app.getSinaOAuthConsumer(), oauth_verifier);
				// Reached only if retrieveAccessToken returned without throwing, so failed
				// exchanges never overwrite a stored pair.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("token", app.getSinaOAuthConsumer().getToken());
				editor.putString("secret", app.getSinaOAuthConsumer().getTokenSecret());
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
			// A successful exchange shows no dialog; the user just goes on to type and send.
			if (exception != null) {
				new MessageDialog(ShareToSina.this, exception).show();
			}
		}
	}
	
	/**
	 * 分享异步类
	 */
	private class ShareTask extends MyAsyncTask<String, String, weibo4android.Status> {
		private String exception = null;
		public ShareTask(Activity ac) {
			super(ac, null, true, true);
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected weibo4android.Status doInBackground(String... params) {
			// The consumer key and secret are placed in system properties before the Weibo object
			// is created below.
			System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);  
	        System.setProperty("weibo4j.oauth.consumerSecret",Weibo.CONSUMER_SECRET);
	        weibo4android.Status status = null;
	        Weibo weibo = new Weibo();
			try {
				// Uses the token pair read from preferences, which is "x" for any value that was
				// never stored.
				weibo.setToken(params[1], params[2]);
				status = weibo.updateStatus(params[0]);
			} catch (WeiboException e) {
				exception = e.getMessage();
				e.printStackTrace();
			}
			return status;
		}

		protected void onPostExecute(weibo4android.Status result) {
			super.onPostExecute(result);
			// When there is no exception and the result is null, nothing is shown.
			if (exception != null) {
				new MessageDialog(ShareToSina.this, exception).show();
			} else {
				if (result != null) {
					new MessageDialog(ShareToSina.this, "分享成功").show();
				}
			}
		}
	}
}
