/*
 * Opens the local solriza.db database and, when the file is first created, builds the userinfo and
 * chatgroup tables that the two DAOs read and write.
 */
package com.solriza.android.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("SdCardPath")
public class MyOpenHelper extends SQLiteOpenHelper
{
	Context context;
	static int version = 1;
	private static String dbName = "solriza.db";
	String createUserInfoSQL = "create table userinfo(userid text,info text)";
	String createChatGroupSQL = "create table chatgroup(userid text,chatlist text)";

	public MyOpenHelper(Context context)
	{
		super(context, dbName, null, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(createUserInfoSQL);
		db.execSQL(createChatGroupSQL);
	}

	/**
	 * Empty, so raising version leaves existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

}
