/*
 * Keeps one process-wide manager, bound to the application context, for database files shipped in
 * assets. getDatabase copies an asset to the app's database path the first time the file is
 * missing, opens it read-only and caches the handle by name. initManager must run first, since
 * getManager returns null until then. The copy is written to a .tmp file and then renamed, so a
 * failed copy never leaves a partial file under the real name.
 */
package com.solriza.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理assets中的数据库: 第一次使用时复制到应用的databases目录, 打开后按名字缓存
 */
public class AssetsDatabaseManager
{
	private static AssetsDatabaseManager mInstance = null;
	private Context context;
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context)
	{
		this.context = context;
	}

	public static void initManager(Context context)
	{
		Context app = context.getApplicationContext();
		// The manager is rebuilt only when the application context differs, and databases opened
		// through the old instance are closed first.
		if (mInstance == null || mInstance.context != app)
		{
			closeAllDatabase();
			mInstance = new AssetsDatabaseManager(app);
		}
	}

	public static AssetsDatabaseManager getManager()
	{
		return mInstance;
	}

	public synchronized SQLiteDatabase getDatabase(String dbfile)
	{
		SQLiteDatabase db = databases.get(dbfile);
		// A cached handle that has been closed is opened again rather than returned.
		if (db != null && db.isOpen())
		{
			return db;
		}
		File file = context.getDatabasePath(dbfile);
		if (!file.exists() && !copyAssetsToFilesystem(dbfile, file))
		{
			return null;
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		databases.put(dbfile, db);
		return db;
	}

	private boolean copyAssetsToFilesystem(String assetsSrc, File des)
	{
		des.getParentFile().mkdirs();
		File tmp = new File(des.getPath() + ".tmp");
		try
		{
			InputStream is = context.getAssets().open(assetsSrc);
			OutputStream os = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) > 0)
			{
				os.write(buffer, 0, length);
			}
			is.close();
			os.close();
			return tmp.renameTo(des);
		}
		catch (Exception e)
		{
			Log.e("AssetsDatabaseManager", "复制数据库失败: " + assetsSrc, e);
			tmp.delete();
			return false;
		}
	}

	public static void closeAllDatabase()
	{
		if (mInstance != null)
		{
			synchronized (mInstance)
			{
				for (SQLiteDatabase db : mInstance.databases.values())
				{
					db.close();
				}
				mInstance.databases.clear();
			}
		}
	}
}
