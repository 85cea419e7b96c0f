package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.UnReadInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.utils.StringUtil;

/**
 * 启动页: 已保存账号时先取未读信件数, 再进入首页
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		LoginUser user = DBUtil.getLoginUsers(this);
		if (user != null) {
			new UnReadTask().execute(user);
		} else {
			openHomePage(null);
		}
	}

	private void openHomePage(String unread) {
		Intent intent = new Intent(this, HomePageActivity.class);
		if (unread != null) {
			intent.putExtra("unread", unread);
		}
		startActivity(intent);
		finish();
	}

	private class UnReadTask extends AsyncTask<LoginUser, Void, String> {
		@Override
		protected String doInBackground(LoginUser... params) {
			try {
				UnReadInfo info = GameLib.getInstance(SplashActivity.this).getUnReadInfo(
						params[0].username, params[0].u_sex, params[0].member_id);
				// 没有未读信件时不显示数字
				if (info.msgNum != null && StringUtil.parseInt(info.msgNum) > 0) {
					return info.msgNum;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unread) {
			openHomePage(unread);
		}
	}
}
