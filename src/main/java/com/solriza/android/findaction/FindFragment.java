/*
 * Shows a list of menu entries under a header that holds a map button and a horizontal strip of
 * the current region's levels. Each pull-down refresh runs getFindInfo. It reads the selected
 * region from SharedUtils, either a chosen other area or the user's own area, rebuilds the strip
 * through UserDao and requests the entries for that region. Tapping a strip level stores it as the
 * other area and broadcasts a refresh. Tapping an entry opens FindListActivity with its url and
 * title.
 */
package com.solriza.android.findaction;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.adapter.AreaListAdapter;
import com.solriza.android.adapter.FindAdapter;
import com.solriza.android.bean.AreaBean;
import com.solriza.android.bean.FindBean;
import com.solriza.android.dao.UserDao;
import com.solriza.android.iviews.HorizontalListView;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.nearbaraction.SelectPositionActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "InflateParams" })
public class FindFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener
{

	private View view;
	private SharedUtils sharedUtils;
	private ImageView iv_find_map = null;
	private HttpHandler<String> handler = null;
	private PullToRefreshView find_pull;
	private View headview = null;
	private ListView lv_find = null;
	private List<FindBean> list = new ArrayList<FindBean>();
	private FindAdapter adapter = null;
	private HorizontalListView findarealist = null;
	private AreaListAdapter alaAdapter = null;
	private UserDao userDao;
	private List<AreaBean> ablist = new ArrayList<AreaBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// The inflated view is kept across calls, so the lists and the loaded data survive when
		// the fragment's view is recreated.
		if (view == null)
		{
			view = inflater.inflate(R.layout.fragment_find, null);
			initView();
			addListers();
		}
		// A view may have only one parent, so the cached view is detached from its old container
		// before it is returned.
		ViewGroup viewgroup = (ViewGroup) view.getParent();
		if (viewgroup != null)
			viewgroup.removeView(view);

		return view;
	}

	private void addListers()
	{
		iv_find_map.setOnClickListener(this);
		find_pull.setOnHeaderRefreshListener(this);
		// Starts the header refresh for the listener registered just above, which loads the data
		// on first display.
		find_pull.headerRefreshing();
		lv_find.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				try
				{
					Intent i = new Intent(getActivity(), FindListActivity.class);
					// Position 0 is the header view, so entries are offset by one; a tap on the
					// header gives index -1, which is caught below.
					i.putExtra("url", list.get(arg2 - 1).getUrl());
					i.putExtra("title", list.get(arg2 - 1).getTitle());
					startActivity(i);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});

		findarealist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{

				// The last strip item is the most specific level of the current region, so tapping
				// it changes nothing.
				if (arg2 == ablist.size() - 1)
				{

					return;

				}
				String areacode = ablist.get(arg2).getAreacode();

				String xiaoquid = "";
				if (ablist.get(arg2).getXiaoquid().equals(""))
				{
					// An empty id is stored as "0", which initAreaList treats as no xiaoqu.
					xiaoquid = "0";
				}
				else
				{
					xiaoquid = ablist.get(arg2).getXiaoquid();
				}

				String s = ablist.get(arg2).getXiaoquname();
				// The label falls back to the area name when the item has no xiaoqu name.
				if (s.equals(""))
				{
					s = ablist.get(arg2).getAreaname();
				}
				else
				{
					s = ablist.get(arg2).getXiaoquname();
				}
				// The choice and its coordinates are saved before the broadcast goes out.
				sharedUtils.setIsOtherArea(true);
				MainActivity.isMyLocation = false;
				sharedUtils.setOthArea("{\"areacode\":\"" + areacode + "\",\"xiaoquid\":\"" + xiaoquid + "\",\"xiaoquname\":\"" + s + "\"}");
				sharedUtils.setLatOther(ablist.get(arg2).getLatitude());
				sharedUtils.setLonOther(ablist.get(arg2).getLongitude());
				Intent ite = new Intent("com.jtkj.main.refresh");
				getActivity().sendBroadcast(ite);
			}
		});
		// When an other area is already selected, a second header refresh is requested.
		if (sharedUtils.getIsOtherArea())
		{
			pullDownRefresh();
		}
	}

	private void initView()
	{
		userDao = new UserDao(getActivity());
		sharedUtils = new SharedUtils(getActivity(), "login");
		headview = LayoutInflater.from(getActivity()).inflate(R.layout.find_headview, null);
		findarealist = (HorizontalListView) headview.findViewById(R.id.findarealist);
		iv_find_map = (ImageView) headview.findViewById(R.id.iv_find_map);
		find_pull = (PullToRefreshView) view.findViewById(R.id.find_pull);
		find_pull.setFootershow(false);
		lv_find = (ListView) view.findViewById(R.id.lv_find);
		// The header is added before the adapter is set, so it takes position 0 of lv_find.
		lv_find.addHeaderView(headview);
		adapter = new FindAdapter(getActivity(), list);
		lv_find.setAdapter(adapter);

		alaAdapter = new AreaListAdapter(getActivity(), ablist);
		findarealist.setAdapter(alaAdapter);
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.iv_find_map:
			Intent itent = new Intent(getActivity(), SelectPositionActivity.class);
			startActivity(itent);
			break;

		default:
			break;
		}
	}

	public void pullDownRefresh()
	{
		// find_pull is null until onCreateView has run, so calls made earlier do nothing.
		if (find_pull != null)
		{
			find_pull.headerRefreshing();
		}
	}

	private void initAreaList(String areacode, String xiaoquid, String xiaoquname)
	{
		ablist.clear();
		if (!TextUtils.isEmpty(areacode))
		{
			// An eight-character code yields three strip items from its prefixes: "11010203" gives
			// "1101", "110102" and "11010203". A six-character code gives its city and itself.
			if (areacode.length() == 8)
			{
				ablist.add(userDao.getArea(areacode.substring(0, 4)));
				ablist.add(userDao.getArea(areacode.substring(0, 6)));
				ablist.add(userDao.getArea(areacode));
			}
			else if (areacode.length() == 6)
			{
				ablist.add(userDao.getArea(areacode.substring(0, 4)));
				ablist.add(userDao.getArea(areacode));
			}
			else if (areacode.length() == 4)
			{
				ablist.add(userDao.getArea(areacode));
			}
			else
			{
				ablist.add(userDao.getArea(areacode));
			}
			// A real xiaoqu, where "0" and "" mean none, is added as one more item after the area
			// levels and carries the area's own name.
			if (!"".equals(xiaoquid) && !"0".equals(xiaoquid))
			{
				AreaBean ab = new AreaBean();
				ab.setAreacode(areacode);
				ab.setAreaname(userDao.getArea(areacode).getAreaname());
				ab.setXiaoquid(xiaoquid);
				ab.setXiaoquname(xiaoquname);
				ablist.add(ab);
			}
		}
		// The adapter is notified even when the list was just cleared, so an empty code empties
		// the strip.
		alaAdapter.notifyDataSetChanged();
	}

	private HttpHandler<String> getFindInfo()
	{

		String area = "1101";
		String xiaoquid = "0";
		String xiaoquname = "";
		boolean isother = sharedUtils.getIsOtherArea();
		// The strip is first built for the fixed code "1101" and then rebuilt for the stored
		// region below.
		initAreaList(area, xiaoquid, xiaoquname);
		if (isother)
		{
			// The stored region is a JSON object with areacode, xiaoquid and xiaoquname keys; the
			// other-area object is the one the strip click handler writes.
			area = JSON.parseObject(sharedUtils.getOthArea()).getString("areacode");
			xiaoquid = JSON.parseObject(sharedUtils.getOthArea()).getString("xiaoquid");
			xiaoquname = JSON.parseObject(sharedUtils.getOthArea()).getString("xiaoquname");
		}
		else
		{
			area = JSON.parseObject(sharedUtils.getArea()).getString("areacode");
			xiaoquid = JSON.parseObject(sharedUtils.getArea()).getString("xiaoquid");
			xiaoquname = JSON.parseObject(sharedUtils.getArea()).getString("xiaoquname");
		}
		initAreaList(area, xiaoquid, xiaoquname);
		// The request carries the region, the xiaoqu id and the saved userid and loginkey.
		handler = HttpRequest.doGet("https://m.service.example/app/1.3/find.jsp?area=" + area + "&xiaoquid=" + xiaoquid + "&userid="
				+ sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey(), new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// A failed request only closes the refresh header, and the old entries stay shown.
				find_pull.onHeaderRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				find_pull.onHeaderRefreshComplete();
				// Any errormsg field is shown as a toast, and the list is left unchanged.
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null)
				{
					Toast.makeText(view.getContext(), JSON.parseObject(responseInfo.result).getString("errormsg"), Toast.LENGTH_SHORT).show();
				}
				else
				{
					try
					{
						list.clear();

						String menuitems = JSON.parseObject(responseInfo.result).getString("menuitems");
						JSONArray findlist = JSON.parseArray(menuitems);
						List<FindBean> flist = new ArrayList<FindBean>();

						// menuitems is an array of arrays. Each inner array is parsed into
						// FindBean objects and appended, so [[a,b],[c]] becomes a, b, c.
						for (int i = 0; i < findlist.size(); i++)
						{
							flist = JSON.parseArray(findlist.get(i).toString(), FindBean.class);
							list.addAll(flist);
						}

					}
					catch (Exception e)
					{
					}
					// This runs even after a parse failure, so a partly filled list is still
					// shown.
					adapter.notifyDataSetChanged();

				}
			}
		});
		return handler;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		getFindInfo();
	}
}
