/*
 * Stores and reads a per-user JSON text in the chatgroup table of the helper's local database.
 * Each method opens the writable database, runs one statement and closes it again, so the calls
 * need no setup order.
 */
package com.solriza.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ChatGroupDao
{

	private MyOpenHelper myhelper;

	public ChatGroupDao(Context context)
	{
		super();
		myhelper = new MyOpenHelper(context);
	}
	/**
	 * 存储数据
	 * 
	 * @param userid
	 * @param info
	 */
	public void insert(String userid, String info)
	{
		try
		{
			SQLiteDatabase db = myhelper.getWritableDatabase();
			// Rows are only appended, so calling insert twice for one userid leaves two rows.
			db.execSQL("insert into chatgroup(userid,chatlist) values (?,?)", new Object[] { userid, info });
			db.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 删除数据表所有数据
	 */
	public void deleteInfo()
	{
		try
		{
			SQLiteDatabase db = myhelper.getWritableDatabase();
			// '1'=? with "1" bound matches every row, so the whole table is emptied.
			db.delete("chatgroup", "'1'=?", new String[] { "1" });
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取使用者信息
	 * 
	 * @param userid
	 * @return
	 */
	public String getInfo(String userid)
	{
		String info = "{}";
		SQLiteDatabase db = myhelper.getWritableDatabase();
		Cursor cu;
		try
		{
			cu = db.rawQuery("select * from chatgroup where userid=?", new String[] { userid });

			// With several rows for the userid, the last one the cursor yields wins; with none, or
			// on failure, "{}" is returned.
			while (cu.moveToNext())
			{
				info = cu.getString(cu.getColumnIndex("chatlist"));
			}
			cu.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		db.close();
		return info;
	}
}
