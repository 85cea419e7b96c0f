package com.lanbelia.sincere.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanbelia.sincere.R;
import com.lanbelia.sincere.activity.HomePageActivity;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.UnReadInfo;
import com.lanbelia.sincere.network.AsyncImageLoader;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.utils.StringUtil;

import java.util.ArrayList;

/**
 * 游戏中的服务: 预先缓存 24 位嘉宾的照片, 播放游戏音效; 绑定期间每分钟查一次未读信件
 */
public class PerpareDataService extends Service {

	private final IBinder binder = new LocalBinder();
	private MediaPlayer player;

	private static final long UNREAD_DELAY = 60 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean bound;

	// 上一次查完才排下一次
	private final Runnable schedule = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(unReadCheck);
			if (bound) {
				handler.postDelayed(unReadCheck, UNREAD_DELAY);
			}
		}
	};

	private final Runnable unReadCheck = new Runnable() {
		@Override
		public void run() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkUnRead();
					handler.post(schedule);
				}
			}).start();
		}
	};

	public class LocalBinder extends Binder {
		public PerpareDataService getService() {
			return PerpareDataService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		bound = true;
		schedule.run();
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;
		handler.removeCallbacks(unReadCheck);
		return false;
	}

	/**
	 * 有未读信件时发广播 com.lanbelia.sincere.papaer (msgNum) 并通知, 点通知打开首页
	 */
	private void checkUnRead() {
		LoginUser user = DBUtil.getLoginUsers(this);
		if (user == null) {
			return;
		}
		try {
			UnReadInfo info = GameLib.getInstance(this).getUnReadInfo(user.username, user.u_sex, user.member_id);
			if (info.msgNum != null && StringUtil.parseInt(info.msgNum) > 0) {
				Intent broadcast = new Intent("com.lanbelia.sincere.papaer");
				broadcast.putExtra("msgNum", info.msgNum);
				sendBroadcast(broadcast);

				Intent intent = new Intent(this, HomePageActivity.class);
				intent.putExtra("unread", info.msgNum);
				PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification.Builder builder;
				if (Build.VERSION.SDK_INT >= 26) {
					nm.createNotificationChannel(new NotificationChannel("paper", getString(R.string.new_paper),
							NotificationManager.IMPORTANCE_DEFAULT));
					builder = new Notification.Builder(this, "paper");
				} else {
					builder = new Notification.Builder(this);
				}
				builder.setSmallIcon(R.drawable.icon_receive).setContentTitle(getString(R.string.new_paper))
						.setContentText(info.msgNum).setContentIntent(pending).setAutoCancel(true);
				nm.notify(R.string.new_paper, builder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在后台线程把照片读入图片缓存, 不传回调只缓存
	 */
	public void perpare(final ArrayList<PersonInfo> person24, final AsyncImageLoader loader) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (PersonInfo person : person24) {
					if (person.picUrlMM != null) {
						loader.loadBitmapForView(PerpareDataService.this, person.picUrlMM, null,
								AsyncImageLoader.CACHE_TYPE_SD);
					}
				}
			}
		}).start();
	}

	public void soundOn() {
		play(R.raw.sound_on);
	}

	public void soundLight() {
		play(R.raw.sound_light);
	}

	public void soundSuccess() {
		play(R.raw.sound_success);
	}

	public void stopMusic() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	// 声音设置 "sound" 为 1 时才播放
	private void play(int resId) {
		if (getSharedPreferences("sound", MODE_PRIVATE).getInt("sound", 1) != 1) {
			return;
		}
		stopMusic();
		// create 失败时返回 null
		player = MediaPlayer.create(this, resId);
		if (player != null) {
			player.start();
		}
	}

	@Override
	public void onDestroy() {
		bound = false;
		handler.removeCallbacks(unReadCheck);
		stopMusic();
		super.onDestroy();
	}
}
