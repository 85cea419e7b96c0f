/*
 * Base activity that reports lifecycle events to two analytics SDKs: MobileProbe on create, and
 * both MobclickAgent and MobileProbe on resume and pause, each called after the matching
 * superclass method.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.mobclick.android.MobclickAgent;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileProbe.onCreate(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobileProbe.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobileProbe.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
