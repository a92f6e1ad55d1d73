/*
 * Shows a paged list of parties the logged-in user has joined and lets the user open one. onCreate
 * finds the views, loads stored login and area data, wires listeners, then starts a header
 * refresh. Both pull directions funnel into getBarList, whose callback parses the JSON reply into
 * TopicBean objects appended to listtp, the same list the adapter displays. The pagestart offset
 * is shared between the refresh listeners and the callback, which rewinds it when a page comes
 * back short. A broadcast with the joined-party action, or a successful re-login after error
 * 10001, triggers the same header refresh again.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.adapter.SolriZaAdapter;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.dao.UserDao;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.nearbaraction.SolriZaActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.LoginCallBack;
import com.solriza.android.tools.LoginUtils;
import com.solriza.android.tools.SharedUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMyCanyuPartyActivity extends Activity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private HttpHandler<String> barlistHandler = null;
    private BitmapUtils bitmapUtils = null;
    private PullToRefreshView solriza_pull = null;
    private SolriZaAdapter adapter = null;
    private ListView lv_solriza = null;
    /**
     * Offset of the page last requested: header refresh sets it to 0, footer refresh adds
     * itemscount, and a short reply pulls it back to the real end of the loaded data.
     */
    private int pagestart = 0;
    /**
     * Page size sent as itemscount; the response callback also compares the reply length against
     * it to detect the last page.
     */
    private int itemscount = 10;
    private int oldnew = 0;
    private String area = "";
    private String xiaoquid = "";
    /**
     * The adapter holds this same instance, so the callback mutates it in place and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<TopicBean> listtp = new ArrayList<TopicBean>();
    private UserDao userDao = null;
    // 登陆用户信息
    private String userid = "0";
    private String loginkey;
    /**
     * Appended verbatim to the end of the request query, after the area parameter, so any
     * non-empty value must carry its own leading ampersand.
     */
    private String del = "";
    private String indexids = "";
    // 信息类型
    private String infotype = "";
    private boolean delBOO = true;
    private Map<Integer, Boolean> box;
    // 退出Btn
    private Button mytopic_back;
    private Button mytopic_del;

    private SharedUtils sharedUtils;
    private Mybroad reciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before addListers, which uses the buttons and list, and initData
        // before addListers, which reads sharedUtils; the first refresh goes last so the adapter
        // is attached before any reply arrives.
        setContentView(R.layout.my_mycanyu_party);
        initView();
        initData();
        addListers();
        pullHeaderRefresh();
    }


    private void initView() {
        mytopic_back = (Button) findViewById(R.id.myparty_back);
        mytopic_del = (Button) findViewById(R.id.myparty_del);
        solriza_pull = (PullToRefreshView) findViewById(R.id.myparty_pull);
        solriza_pull.setFootershow(true);
        lv_solriza = (ListView) findViewById(R.id.lv_myparty);

    }

    private void initData() {
        reciver = new Mybroad();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerBroadcastReceiver();
        userDao = new UserDao(this);
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
        bitmapUtils.configDefaultLoadingImage(R.color.lightgry);
        sharedUtils = new SharedUtils(this, "login");
        // Cached copies only; getBarList reads the id and key from sharedUtils again on every
        // request, so values saved by a re-login are picked up.
        userid = sharedUtils.getUserid();
        loginkey = sharedUtils.getLoginkey();
    }

    private void addListers() {
        mytopic_del.setOnClickListener(this);
        mytopic_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        solriza_pull.setOnHeaderRefreshListener(this);
        solriza_pull.setOnFooterRefreshListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        android.view.ViewGroup.LayoutParams p = lv_solriza.getLayoutParams();

        // Sizes the list to the screen height minus a 50dp strip and the status bar, e.g. 1920 px
        // screen, density 3 and a 75 px status bar give 1920 - 150 - 75 = 1695 px.
        p.height = dm.heightPixels - Dp2Px(50) - getStatusBarHeight(this);
        p.width = dm.widthPixels;

        lv_solriza.setLayoutParams(p);
        String str_area = sharedUtils.getArea();
        // areacode falls back to "1101" and xiaoquid to an empty string when the stored area JSON
        // lacks them; only area is used in the request.
        area = JSON.parseObject(str_area).getString("areacode") == null ? "1101"
                : JSON.parseObject(str_area).getString("areacode");
        xiaoquid = JSON.parseObject(str_area).getString("xiaoquid") == null ? ""
                : JSON.parseObject(str_area).getString("xiaoquid");
        adapter = new SolriZaAdapter(this, listtp);
        adapter.setMyHuati(false);
        adapter.setBooleanHuati(true);
        lv_solriza.setAdapter(adapter);
        lv_solriza.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // Items with a non-empty fromurl open FindListActivity flagged as a collected
                    // item; all others open SolriZaActivity; a null fromurl throws inside the try,
                    // so the tap is only logged and nothing opens.
                    if (!listtp.get(position).getFromurl().equals("")) {
                        Intent ite1 = new Intent(IMyCanyuPartyActivity.this,
                                FindListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("iscollect", true);
                        bundle.putSerializable("zixuntp", listtp.get(position));
                        ite1.putExtras(bundle);
                        startActivity(ite1);
                    } else {
                        Intent ite = new Intent(IMyCanyuPartyActivity.this,
                                SolriZaActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("topicbean", listtp.get(position));
                        ite.putExtras(bundle);
                        startActivity(ite);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Reads the status bar height through reflection on the platform's internal dimen class;
        // any failure is printed and 0 is returned, leaving the list taller by the bar's height.
        try {

            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object bj = c.newInstance();
            int x = Integer.parseInt(c.getField("status_bar_height").get(bj)
                    .toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    public int Dp2Px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 50dp at density 2.625 is
        // 131.25 + 0.5 = 131.75, giving 131.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 下拉刷新
     */
    public void pullHeaderRefresh() {
        // Makes no request itself; fetching happens only in onHeaderRefresh and onFooterRefresh,
        // the listeners registered on the pull view.
        solriza_pull.headerRefreshing();

    }

    private HttpHandler<String> getBarList(String userid, String loginkey,
                                           String del, String infotype, int start, int itemscount,
                                           int oldnew) {
        // The query takes user id and login key fresh from sharedUtils, start, itemscount and
        // oldnew from the arguments, area from the field, and then del.
        barlistHandler = HttpRequest
                .doGet("https://m.app.example/app/1.3/joinparty.jsp" + "?userid="+sharedUtils.getUserid() + "&loginkey="
                                + sharedUtils.getLoginkey() + "&start=" + start
                                + "&itemscount=" + itemscount + "&oldnew="
                                + oldnew + "&area=" + area + del,

                        new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Both completions are signalled because the request may have been
                                // started by either the header or the footer pull.
                                solriza_pull.onHeaderRefreshComplete();
                                solriza_pull.onFooterRefreshComplete();
                                error.printStackTrace();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                solriza_pull.onHeaderRefreshComplete();
                                solriza_pull.onFooterRefreshComplete();
                                // An errormsg field marks a failed reply: error code 10001
                                // triggers a re-login when a user is saved, then refreshes from
                                // the top; any other error shows errormsg in a toast and leaves
                                // the list as it was.
                                if (JSON.parseObject(responseInfo.result).getString(
                                        "errormsg") != null) {

                                    if (JSON.parseObject(responseInfo.result)
                                            .getString("error")
                                            .equals("10001")) {
                                        if (!TextUtils.isEmpty(sharedUtils.getUser())) {
                                            LoginUtils.doLogin(sharedUtils, IMyCanyuPartyActivity.this,
                                                    IMyCanyuPartyActivity.this,
                                                    new LoginCallBack() {

                                                        @Override
                                                        public void onRefresh() {
                                                            pullHeaderRefresh();
                                                        }
                                                    });
                                        }
                                    } else {
                                        Toast.makeText(IMyCanyuPartyActivity.this, JSON
                                                        .parseObject(responseInfo.result).getString(
                                                                "errormsg"), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else if (JSON.parseObject(responseInfo.result)
                                        .getString("tlist") != null) {
                                    try {
                                        // Only a first-page reply replaces the list; later pages
                                        // are appended after the existing items.
                                        if (pagestart == 0) {
                                            listtp.clear();
                                        }
                                        String tlist = JSON
                                                .parseObject(responseInfo.result).getString(
                                                        "tlist");

                                        JSONArray array = JSON
                                                .parseArray(tlist);

                                        List<TopicBean> listres = new ArrayList<TopicBean>();
                                        for (int i = 0; i < array.size(); i++) {
                                            TopicBean tBean = JSON.parseObject(
                                                    array.get(i).toString(),
                                                    TopicBean.class);
                                            listres.add(tBean);
                                        }
                                        // A short page means the end was reached, e.g. pagestart
                                        // 20 with 4 items gives 20 - 10 + 4 = 14, so the next
                                        // footer pull asks for 24, exactly after the 24 items now
                                        // loaded.
                                        if (listres.size() < itemscount) {
                                            pagestart = pagestart - itemscount
                                                    + listres.size();

                                        }
                                        listtp.addAll(listres);
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A reply with neither errormsg nor tlist empties the list
                                    // only on the first page; later pages keep what is shown.
                                    if (pagestart == 0) {
                                        listtp.clear();
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            }
                        });
        return barlistHandler;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pagestart = 0;

        // Passing 0 here makes the callback clear listtp before adding the new items.
        getBarList(userid, loginkey, del, infotype, pagestart, itemscount,
                oldnew);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // With fewer than 10 items loaded there is no further page, so the offset resets to 0 and
        // the footer pull reloads the first page, which the callback then replaces rather than
        // duplicating.
        pagestart = pagestart + itemscount;
        if (listtp.size() < 10) {
            pagestart = 0;
        }
        getBarList(userid, loginkey, del, infotype, pagestart, itemscount,
                oldnew);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded because initData may not have created the receiver if onCreate stopped early.
        if (reciver != null)
            unregisterReceiver(reciver);
        super.onDestroy();
    }

    // 收到广播后刷新列表
    class Mybroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the same header refresh as opening the screen, reloading the list from offset
            // 0.
            solriza_pull.headerRefreshing();

        }

    }

    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Only intents with this exact action reach Mybroad.
        myIntentFilter.addAction("com.solriza.android.meaction.myjoinparty");
        // 注册广播
        registerReceiver(reciver, myIntentFilter);
    }

}
