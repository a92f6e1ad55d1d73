/*
 * Stores chat contacts in one SQLite table keyed by username, through an inline SQLiteOpenHelper.
 * saveContactList replaces the whole table inside a transaction, saveContact inserts or overwrites
 * one row, and getContactList reads every row into a map keyed by username. Each method gets the
 * database, does its work and closes it.
 */
package com.solriza.android.hxdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solriza.android.hxdomain.User;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天联系人数据库 (hxcontact.db)
 */
public class UserDao2 {
	private static final String TABLE = "contacts";
	private SQLiteOpenHelper myhelper;

	public UserDao2(Context context) {
		myhelper = new SQLiteOpenHelper(context, "hxcontact.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// username is the primary key, so replace overwrites the existing row for a
				// username instead of adding a second one.
				db.execSQL("create table contacts(username text primary key,nick text,avatar text,header text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 保存好友列表(替换原有的)
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = myhelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the writes share one transaction, so the table ends up holding
			// exactly the given list. If any write throws, the transaction is never marked
			// successful and the old rows stay.
			db.delete(TABLE, null, null);
			for (User user : contactList) {
				db.replace(TABLE, null, values(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 保存或更新一个联系人
	 */
	public void saveContact(User user) {
		SQLiteDatabase db = myhelper.getWritableDatabase();
		db.replace(TABLE, null, values(user));
		db.close();
	}

	/**
	 * 获取好友列表
	 */
	public Map<String, User> getContactList() {
		// LinkedHashMap keeps rows in query order, and the primary key rules out duplicate
		// usernames.
		Map<String, User> users = new LinkedHashMap<String, User>();
		SQLiteDatabase db = myhelper.getReadableDatabase();
		Cursor cu = db.rawQuery("select username,nick,avatar,header from contacts", null);
		while (cu.moveToNext()) {
			User user = new User(cu.getString(0));
			user.setNick(cu.getString(1));
			user.setAvatar(cu.getString(2));
			user.setHeader(cu.getString(3));
			users.put(user.getUsername(), user);
		}
		cu.close();
		db.close();
		return users;
	}

	private ContentValues values(User user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("avatar", user.getAvatar());
		values.put("header", user.getHeader());
		return values;
	}
}
