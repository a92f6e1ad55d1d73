/*
 * Keeps per-user JSON text in the local userinfo table and looks up regions in the bundled area.db
 * through AssetsDatabaseManager. The userinfo methods open and close their own connection on every
 * call; the area methods share the manager's database and leave it open until closeDB is called.
 * Area codes nest by length: two characters for a province, four for a city and six for a county.
 * Each level's code starts with its parent's code, and the prefix queries rely on this.
 */
package com.solriza.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solriza.android.bean.AreaBean;
import com.solriza.android.tools.GetAreaUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDao
{
	private Context context;
	private MyOpenHelper myhelper;

	public UserDao(Context context)
	{
		super();
		this.context = context;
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
			// Appends without checking for an existing row, so the same userid can end up with
			// several rows.
			db.execSQL("insert into userinfo(userid,info) values (?,?)", new Object[] { userid, info });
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
			// The bound "1" always equals the literal '1', so every row is deleted.
			db.delete("userinfo", "'1'=?", new String[] { "1" });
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
			cu = db.rawQuery("select * from userinfo where userid=?", new String[] { userid });

			// Keeps the last matching row; "{}" stays when nothing matches or the query fails.
			while (cu.moveToNext())
			{
				info = cu.getString(cu.getColumnIndex("info"));
				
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
	
	/**
	 * 查询地区
	 * @param areacode
	 * @return
	 */
	public AreaBean getArea(String areacode)
	{
		// Returned even when nothing matches, so callers get a bean with unset fields rather than
		// null.
		AreaBean ab = new AreaBean();
		Cursor cu = null;
		SQLiteDatabase db = AssetsDatabaseManager.getManager().getDatabase("area.db");
		try
		{
			cu = db.rawQuery("select * from t_area where areacode=?", new String[] { areacode });
			if(cu != null){
				while (cu.moveToNext())
				{
					ab.setAreaname(cu.getString(cu.getColumnIndex("areaname")));
					ab.setAreacode(cu.getString(cu.getColumnIndex("areacode")));
					ab.setLongitude(cu.getDouble(cu.getColumnIndex("longitude")));
					ab.setLatitude(cu.getDouble(cu.getColumnIndex("latitude")));
				}
				cu.close();
				
				// Only when area.db has no row for a non-empty code is GetAreaUtils asked, and its
				// result replaces the bean.
				if(TextUtils.isEmpty(ab.getAreaname()) && !TextUtils.isEmpty(areacode)){
					ab = GetAreaUtils.getAreaBean(areacode, context);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ab;
	}
	
	/**
	 * 获取省
	 * @return
	 */
	public List<AreaBean> getProvince()
	{
		List<AreaBean> list = new ArrayList<AreaBean>();
		SQLiteDatabase database = AssetsDatabaseManager.getManager().getDatabase("area.db");
		Cursor cu;
		try
		{
			// Two-character codes are provinces; '01' is left out of the list.
			cu = database.rawQuery("select * from t_area where length(areacode)=2 and areacode !='01'", null);
			
			while (cu.moveToNext())
			{
				AreaBean ab = new AreaBean();	
				ab.setAreaname(cu.getString(cu.getColumnIndex("areaname")));
				ab.setAreacode(cu.getString(cu.getColumnIndex("areacode")));
				ab.setLongitude(cu.getDouble(cu.getColumnIndex("longitude")));
				ab.setLatitude(cu.getDouble(cu.getColumnIndex("latitude")));
				list.add(ab);
			}
			cu.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 通过省获取市
	 * @param areacode
	 * @return
	 */
	public List<AreaBean> getPCity(String areacode)
	{
		List<AreaBean> list = new ArrayList<AreaBean>();
		SQLiteDatabase db = AssetsDatabaseManager.getManager().getDatabase("area.db");
		Cursor cu;
		try
		{
			// Takes a two-character province code; for example "11" returns every four-character
			// code starting with "11".
			cu = db.rawQuery("select * from t_area  where  substr(areacode,1,2)=? and length(areacode)=4", new String[] { areacode });
			
			while (cu.moveToNext())
			{
				AreaBean ab = new AreaBean();	
				ab.setAreaname(cu.getString(cu.getColumnIndex("areaname")));
				ab.setAreacode(cu.getString(cu.getColumnIndex("areacode")));
				ab.setLongitude(cu.getDouble(cu.getColumnIndex("longitude")));
				ab.setLatitude(cu.getDouble(cu.getColumnIndex("latitude")));
				list.add(ab);
			}
			cu.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
	

	/**
	 * 通过市获取县或者区
	 * @param areacode
	 * @return
	 */
	public List<AreaBean> getPCounty(String areacode)
	{
		List<AreaBean> list = new ArrayList<AreaBean>();
		SQLiteDatabase db = AssetsDatabaseManager.getManager().getDatabase("area.db");
		Cursor cu;
		try
		{
			// Same pattern one level down: a four-character city code such as "1101" returns the
			// six-character codes under it.
			cu = db.rawQuery("select * from t_area  where  substr(areacode,1,4)=? and length(areacode)=6", new String[] { areacode });
			
			while (cu.moveToNext())
			{
				AreaBean ab = new AreaBean();	
				ab.setAreaname(cu.getString(cu.getColumnIndex("areaname")));
				ab.setAreacode(cu.getString(cu.getColumnIndex("areacode")));
				ab.setLongitude(cu.getDouble(cu.getColumnIndex("longitude")));
				ab.setLatitude(cu.getDouble(cu.getColumnIndex("latitude")));
				list.add(ab);
			}
			cu.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 查询出城市集合
	 * @return
	 */
	public List<String> getCity()
	{
		List<String> la =new ArrayList<String>();
		SQLiteDatabase database = AssetsDatabaseManager.getManager().getDatabase("area.db");
		Cursor cu;
		try
		{
			// Names of all four-character, city-level entries, in cursor order.
			cu = database.rawQuery("select * from t_area where length(areacode)=4", null);
			
			while (cu.moveToNext())
			{				
				la.add(cu.getString(cu.getColumnIndex("areaname")));
			}
			cu.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return la;
	}
	
	/**
	 * 查询数据
	 * @return
	 */
	public List<String> getCity(String sousuo)
	{
		List<String> la =new ArrayList<String>();
		SQLiteDatabase db = AssetsDatabaseManager.getManager().getDatabase("area.db");
		Cursor cu;
		try
		{
			// The search text is wrapped as %text%, so it matches anywhere in the name; any % or _
			// it contains acts as a wildcard too.
			cu = db.rawQuery("select * from t_area  where areaname like ? and length(areacode)=4", new String[] { "%" + sousuo + "%" });
			
			while (cu.moveToNext())
			{				
				la.add(cu.getString(cu.getColumnIndex("areaname")));
			}
			cu.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return la;
	}
	
	public String getCityCode(String areaname)
	{
		String areacode = "";
		SQLiteDatabase db = AssetsDatabaseManager.getManager().getDatabase("area.db");
		Cursor cu;
		try
		{
			// Matches entries at any level, not just cities. If several names are equal, the last
			// row's code is returned, and "" is returned when none match.
			cu = db.rawQuery("select * from t_area  where areaname=?", new String[] { areaname });
			
			while (cu.moveToNext())
			{
				areacode = cu.getString(cu.getColumnIndex("areacode"));
			}
			cu.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return areacode;
	}
	
	public String getCityName(String areacode)
	{
		// This fixed name is returned when no row has the code or the query fails.
		String areaname = "北京";
		SQLiteDatabase db = AssetsDatabaseManager.getManager().getDatabase("area.db");
		Cursor cu;
		try
		{
			cu = db.rawQuery("select * from t_area  where areacode=?", new String[] { areacode });
			
			while (cu.moveToNext())
			{
				areaname = cu.getString(cu.getColumnIndex("areaname"));
			}
			cu.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return areaname;
	}
	
	/**
	 * mg is only checked for null; every database the manager holds is closed, not just the one
	 * passed.
	 */
	public synchronized void closeDB(AssetsDatabaseManager mg)
	{
		if (mg != null)
		{
			AssetsDatabaseManager.closeAllDatabase();
		}
	}
}
