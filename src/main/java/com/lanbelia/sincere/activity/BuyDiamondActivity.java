/*
 * Shows the player's diamond count from the game info held in MyApplication and, when either
 * purchase option is tapped, opens an external charge page through ACTION_VIEW. Both options build
 * the same signed URL from memberId and u_sex, so they lead to the same page.
 */
package com.lanbelia.sincere.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelia.sincere.MyApplication;
import com.lanbelia.sincere.R;
import com.lanbelia.sincere.utils.MD5;
import com.lanbelia.sincere.utils.TextAutoLink;

public class BuyDiamondActivity extends Activity
{
	private MyApplication app;
	private LinearLayout layout2;
	private LinearLayout layout30;
	private Button button_close;
	private TextView textView_num;
	
	private String url = "http://charge.example/charge_interface.php" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_diamond);

		app = (MyApplication)this.getApplication();
		
		
		layout2 = (LinearLayout) findViewById(R.id.buy_diamond_layout_2);
		layout30 = (LinearLayout) findViewById(R.id.buy_diamond_layout_30);
		button_close = (Button) findViewById(R.id.buy_diamond_button_close);
		textView_num = (TextView) findViewById(R.id.buy_diamond_textView_num);
		
		// The count is set only when myInfo exists and demon_num is non-empty; otherwise the
		// layout's own text stays, and highLightNumber still runs on it.
		if(app.getGameInfo()!=null && app.getGameInfo().myInfo!=null)
		{
			if(app.getGameInfo().myInfo.demon_num!=null && !app.getGameInfo().myInfo.demon_num.equals("")) 
			textView_num.setText(app.getGameInfo().myInfo.demon_num + "  钻石");
		}

		TextAutoLink.highLightNumber(textView_num, this);
		
		button_close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});	
		
		
		// 跳转至购买钻石页面
		layout2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(app.getGameInfo()!=null && app.getGameInfo().myInfo!=null)
				{
					// The key is the MD5 of memberId, u_sex and a fixed suffix joined in that
					// order, so changing the order or suffix changes every key; nothing happens
					// when there is no game info.
					String md5Str = MD5.getMD5(app.getGameInfo().myInfo.memberId +app.getGameInfo().myInfo.u_sex + "YOUR_SIGN_SALT");
					String goUrl = url + "?member_id=" + app.getGameInfo().myInfo.memberId + "&sex=" + app.getGameInfo().myInfo.u_sex + "&key=" + md5Str ;
					
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(goUrl));
					startActivity(intent);
				}
			}
		});
		
		
		// Same target as layout2: which option was tapped is not carried in the URL.
		layout30.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(app.getGameInfo()!=null && app.getGameInfo().myInfo!=null)
				{
					String md5Str = MD5.getMD5(app.getGameInfo().myInfo.memberId +app.getGameInfo().myInfo.u_sex + "YOUR_SIGN_SALT");
					String goUrl = url + "?member_id=" + app.getGameInfo().myInfo.memberId + "&sex=" + app.getGameInfo().myInfo.u_sex + "&key=" + md5Str ;
					
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(goUrl));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// When a configuration change is delivered here the screen closes instead of re-laying
		// out.
		finish();
	}
	
	
}
