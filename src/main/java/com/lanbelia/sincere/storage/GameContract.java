package com.lanbelia.sincere.storage;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * game.db 的表结构
 */
public class GameContract {

	public static class Tables {

		public static abstract class AbstractTable {
		}

		public static class PictureDB extends AbstractTable {
		}

		public static class PictureSDCard extends AbstractTable {
		}

		public static class DownloadLog extends AbstractTable {
		}

		public static class User extends AbstractTable {
		}

		public static class Person extends AbstractTable {
		}

		public static class EncourageTable extends AbstractTable {
		}

		// 表类 -> {表名, 建表语句}
		private static final LinkedHashMap<Class<? extends AbstractTable>, String[]> TABLES = new LinkedHashMap<Class<? extends AbstractTable>, String[]>();
		static {
			TABLES.put(PictureDB.class, new String[] { "picture_db",
					"CREATE TABLE picture_db (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, picture BLOB)" });
			TABLES.put(PictureSDCard.class, new String[] { "picture_sdcard",
					"CREATE TABLE picture_sdcard (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, path TEXT)" });
			TABLES.put(DownloadLog.class, new String[] { "download_log",
					"CREATE TABLE download_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, down_path TEXT, thread_id INTEGER, down_length INTEGER)" });
			TABLES.put(User.class, new String[] { "user",
					"CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT, u_sex TEXT, member_id TEXT)" });
			TABLES.put(Person.class, new String[] { "person",
					"CREATE TABLE person (_id INTEGER PRIMARY KEY AUTOINCREMENT, member_id TEXT, u_name TEXT, u_sex TEXT, picUrlMM TEXT, showNum INTEGER, isLove INTEGER, isHand INTEGER, isOffLight INTEGER)" });
			TABLES.put(EncourageTable.class, new String[] { "encourage",
					"CREATE TABLE encourage (_id INTEGER PRIMARY KEY AUTOINCREMENT, reason TEXT, getMsg INTEGER)" });
		}

		public static Set<Class<? extends AbstractTable>> getTables() {
			return TABLES.keySet();
		}

		public static String getTableName(Class<? extends AbstractTable> table) {
			return TABLES.get(table)[0];
		}

		public static String[] getCreateStatements(
				Class<? extends AbstractTable> table) {
			return new String[] { TABLES.get(table)[1] };
		}
	}
}
