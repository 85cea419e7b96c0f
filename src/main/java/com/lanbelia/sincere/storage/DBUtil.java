package com.lanbelia.sincere.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbelia.sincere.entity.Encourage;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.PersonInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 本地数据库操作, 每次调用打开并关闭 GameDB
 */
public class DBUtil {

	public static synchronized LoginUser getLoginUsers(Context context) {
		GameDB db = new GameDB(context).open();
		LoginUser user = null;
		Cursor c = db.getUser(null, null, null, null, null, null);
		if (c.moveToFirst()) {
			user = new LoginUser(c.getString(c.getColumnIndex("username")),
					c.getString(c.getColumnIndex("password")));
			user.u_sex = c.getString(c.getColumnIndex("u_sex"));
			user.member_id = c.getString(c.getColumnIndex("member_id"));
		}
		c.close();
		db.close();
		return user;
	}

	// 只保存一个账号
	public static synchronized void addLoginUser(Context context, LoginUser user) {
		GameDB db = new GameDB(context).open();
		db.cleanDatabase();
		ContentValues values = new ContentValues();
		values.put("username", user.username);
		values.put("password", user.password);
		values.put("u_sex", user.u_sex);
		values.put("member_id", user.member_id);
		db.addUser(values);
		db.close();
	}

	public static synchronized void updateLoginUser(Context context, LoginUser user) {
		GameDB db = new GameDB(context).open();
		ContentValues values = new ContentValues();
		values.put("username", user.username);
		values.put("u_sex", user.u_sex);
		if (user.member_id != null && user.member_id.length() > 0) {
			values.put("member_id", user.member_id);
		}
		db.updateUser(values);
		db.close();
	}

	public static synchronized void cleanDB(Context context) {
		GameDB db = new GameDB(context).open();
		db.cleanDatabase();
		db.close();
	}

	// 记录这次游戏的数据
	public static synchronized void addGameInfo(Context context,
			ArrayList<PersonInfo> person24, ArrayList<Encourage> encourage) {
		GameDB db = new GameDB(context).open();
		try {
			db.beginTransaction();
			db.cleangameData();
			for (PersonInfo p : person24) {
				ContentValues values = new ContentValues();
				values.put("member_id", p.member_id);
				values.put("u_name", p.u_name);
				values.put("u_sex", p.u_sex);
				values.put("picUrlMM", p.picUrlMM);
				values.put("showNum", p.showNum);
				values.put("isLove", p.isLove ? 1 : 0);
				values.put("isHand", p.isHand ? 1 : 0);
				values.put("isOffLight", p.isOffLight ? 1 : 0);
				db.addPerson(values);
			}
			for (Encourage e : encourage) {
				ContentValues values = new ContentValues();
				values.put("reason", e.reason);
				values.put("getMsg", e.getMsg);
				db.addEncourage(values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public static synchronized Bitmap getSDPicture(Context context, String url) {
		GameDB db = new GameDB(context).open();
		String path = null;
		Cursor c = db.getSDPicture(url);
		if (c.moveToFirst()) {
			path = c.getString(c.getColumnIndex("path"));
		}
		c.close();
		db.close();
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	public static synchronized void addSDPicture(Context context, Bitmap bitmap,
			String url, String path) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		GameDB db = new GameDB(context).open();
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("path", path);
		db.addSDPicture(values);
		db.close();
	}

	public static synchronized Bitmap getDBPicture(Context context, String url) {
		GameDB db = new GameDB(context).open();
		byte[] data = null;
		Cursor c = db.getDBPicture(url);
		if (c.moveToFirst()) {
			data = c.getBlob(c.getColumnIndex("picture"));
		}
		c.close();
		db.close();
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0,
				data.length);
	}

	public static synchronized void addDBPicture(Context context, String url,
			Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		GameDB db = new GameDB(context).open();
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("picture", out.toByteArray());
		db.addDBPicture(values);
		db.close();
	}
}
