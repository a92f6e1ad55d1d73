/*
 * Shows a home feed for one selected area or community: a header holding an area breadcrumb strip,
 * the bar owner's avatar, name and member count, and four category tabs, above a paged
 * pull-to-refresh list of topics. onCreateView builds the view only once and reuses it afterwards,
 * and the selected area is read from JSON stored through SharedUtils, either the user's own
 * location or another chosen area. A header pull runs dogetBarinfo, which rebuilds the breadcrumb
 * and then fetches the owner info and the first page; a footer pull asks for the rows after the
 * ones already listed. The requests and parsing share pagestart, oldnew and infotype, and oldnew
 * goes back to 1 after every list response. Static fields and methods let other classes trigger a
 * refresh or a header update on the most recently built instance.
 */
package com.solriza.android.nearbaraction;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.MainActivity;
import com.solriza.android.SolriZaApplication;
import com.solriza.android.R;
import com.solriza.android.adapter.AreaListAdapter;
import com.solriza.android.adapter.SolriZaAdapter;
import com.solriza.android.bean.AreaBean;
import com.solriza.android.bean.SolriZaPhotoBean;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.dao.UserDao;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.iviews.HorizontalListView;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.meaction.SettingYiJianActivity;
import com.solriza.android.nearchataction.UserInfoActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.LoginCallBack;
import com.solriza.android.tools.LoginUtils;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.MyToasts;
import com.solriza.android.tools.SharedUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
@SuppressLint({"NewApi", "ValidFragment", "InflateParams"})
public class SolriZaFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    // Static so that pullHeaderRefresh can reach it from other classes; it points at the view of
    // the instance whose onCreateView ran last.
    public static PullToRefreshView solriza_pull = null;
    public static ListView lv_solriza = null;
    private static AreaListAdapter areaListAdapter = null;
    public static String topictype = "0";
    private View view, headerview;
    // Category filter sent as infotype with every list request: empty for the all tab, otherwise
    // the code that one of the other three tabs assigns in onClick; being static, it survives a
    // new fragment instance.
    public static String infotype = "";
    private RelativeLayout realLayout;
    private RelativeLayout rel_all, rel_dongtai, rel_zixun, rel_huodong;
    private TextView topic_all, topic_dongtai, topic_zixun, topic_huodong;
    private TextView bar_all, bar_dongtai, bar_zixun, bar_huodong;
    private ImageView iv_solriza_map = null;//地图
    // Kept from the latest owner-info and list requests and also handed back to the caller by
    // getBarInfo and getBarList.
    private HttpHandler<String> barHandler = null;
    private HttpHandler<String> barlistHandler = null;

    private TextView solriza_pic = null;//吧主头像
    private TextView txt_barman_name = null;// 吧主名字
    private TextView txt_membercount = null;// 成员总数(点击进入成员总列表)

    private RelativeLayout barzhu_rel;

    private BitmapUtils bitmapUtils = null;
    private SolriZaAdapter adapter = null;
    private String xiaoquname;
    public SharedPreferences sharedPreferences;
    private onLoadDialog dialog;
    private HttpHandler<String> handler1;

    // While true, a header refresh asks only for items newer than the stored refresh time (oldnew
    // 0); pullHeaderRefresh(false) turns it off so the next header refresh reloads page one, after
    // which onHeaderRefresh sets it back to true.
    public static boolean isonheadrefresh = true;
    private SharedUtils sharedUtils;
    // Holds the single photo bean for the owner's avatar, replaced on each owner-info success and
    // passed to the preview screen.
    public static List<SolriZaPhotoBean> list_link = new ArrayList<SolriZaPhotoBean>();

    // Offset sent as start; reset to 0 by a header refresh or a tab switch, set to the row count
    // by a footer pull, and lowered by initlistdata when a page comes back short.
    private int pagestart = 0;//分页起始
    private int itemscount = 10;//每页条数
    private int onlyparty = 0;
    // 0 requests items newer than the stored refresh time and prepends them; 1 requests an
    // ordinary page and appends it, clearing the list first when start is 0.
    private int oldnew = 1;//1 加载更多，0 刷新

    // Both come from the stored area JSON in addListers and dogetBarinfo and are sent with every
    // request and with the member-list screens.
    private String area = "";//区域代码
    private String xiaoquid = "";//小区id，如果没有小区id，区域查询


    private List<TopicBean> listtp = new ArrayList<TopicBean>();

    private HorizontalListView arealist = null;
    private List<AreaBean> ablist = new ArrayList<AreaBean>();
    private UserDao userDao = null;
    private RelativeLayout solriza_barzhu = null;

    // Holds the bar owner's uid from getBarInfo, not the signed-in user's, and is passed as
    // barzhuid when a topic opens.
    private String userid = "0";
    private String usernick = "";
    private String loginkey = "";

    // Copied from the application's publish flag after owner info loads.
    private boolean isshow = false;
    private boolean isfirst = true;
    // Screen size in pixels, sent as the w and h parameters of list requests.
    private int WMwidth = 0;
    private int WMheight = 0;

    public void setOnlyparty(int onlyparty) {
        this.onlyparty = onlyparty;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only on the first call, so list contents, adapters and listeners
        // survive when the fragment's view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_solriza, null);
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            WMwidth = wm.getDefaultDisplay().getWidth();
            WMheight = wm.getDefaultDisplay().getHeight();
            initView();
            initData();
            addListers();
        }
        // The cached view may still be attached to the container of an earlier call; a view can
        // have only one parent, so it is detached before being returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        // The header stays hidden until owner info arrives, and getBarInfo's success callback
        // makes it visible.
        headerview = LayoutInflater.from(getActivity()).inflate(R.layout.solriza_headerview, null);
        headerview.setVisibility(View.GONE);
        arealist = (HorizontalListView) headerview.findViewById(R.id.arealist);
        barzhu_rel = (RelativeLayout) headerview.findViewById(R.id.solriza_rel_barmen);
        solriza_pull = (PullToRefreshView) view.findViewById(R.id.solriza_pull);
        solriza_pull.setFootershow(true);
        lv_solriza = (ListView) view.findViewById(R.id.lv_solriza);
        // The header is added before addListers sets the adapter, which older platform versions
        // require; it also takes list position 0, so topic rows start at position 1.
        lv_solriza.addHeaderView(headerview);
        iv_solriza_map = (ImageView) headerview.findViewById(R.id.iv_solriza_map);
        solriza_pic = (TextView) headerview.findViewById(R.id.solriza_pic);
        txt_barman_name = (TextView) headerview.findViewById(R.id.txt_barman_name);// 吧主名字
        txt_membercount = (TextView) headerview.findViewById(R.id.txt_membercount);// 酒吧成员人数
        solriza_barzhu = (RelativeLayout) headerview.findViewById(R.id.solriza_barzhu);

        rel_all = (RelativeLayout) headerview.findViewById(R.id.topic_all);//按钮layout  header
        rel_dongtai = (RelativeLayout) headerview.findViewById(R.id.topic_dongtai);
        rel_zixun = (RelativeLayout) headerview.findViewById(R.id.topic_zixun);
        rel_huodong = (RelativeLayout) headerview.findViewById(R.id.topic_huodong);

        topic_all = (TextView) headerview.findViewById(R.id.topic_text_all);//按钮text  header
        topic_dongtai = (TextView) headerview.findViewById(R.id.topic_text_dongtai);
        topic_zixun = (TextView) headerview.findViewById(R.id.topic_text_zixun);
        topic_huodong = (TextView) headerview.findViewById(R.id.topic_text_huodong);

        bar_all = (TextView) headerview.findViewById(R.id.topic_bar_1);//按钮下方条  header
        bar_dongtai = (TextView) headerview.findViewById(R.id.topic_bar_2);
        bar_zixun = (TextView) headerview.findViewById(R.id.topic_bar_3);
        bar_huodong = (TextView) headerview.findViewById(R.id.topic_bar_4);
        realLayout = (RelativeLayout) headerview.findViewById(R.id.solriza_rel_chengyuan);
    }

    /**
     * 初始化加载数据
     */
    private void initData() {
        userDao = new UserDao(getActivity());
        bitmapUtils = new BitmapUtils(getActivity());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
        bitmapUtils.configDefaultLoadingImage(R.color.lightgry);
        // The preferences named "login" hold the stored areas, refresh time, user id and login key
        // read throughout this class.
        sharedUtils = new SharedUtils(getActivity(), "login");
    }

    private void addListers() {
        iv_solriza_map.setOnClickListener(this);//选区域
        barzhu_rel.setOnClickListener(this);//吧主
        solriza_pull.setOnHeaderRefreshListener(this);
        solriza_pull.setOnFooterRefreshListener(this);
        txt_membercount.setOnClickListener(this);// 成员人数
        rel_all.setOnClickListener(this);
        rel_dongtai.setOnClickListener(this);
        rel_zixun.setOnClickListener(this);
        rel_huodong.setOnClickListener(this);

        realLayout.setOnClickListener(this);// 成员列表
        solriza_pic.setOnClickListener(this);// 图片预览
        // The list is sized to the screen height minus 110dp and the status bar; for example,
        // 1920px at density 3 with a 72px status bar gives 1920 - 330 - 72 = 1518px.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams p = lv_solriza.getLayoutParams();
        p.height = dm.heightPixels - Dp2Px(110) - getStatusBarHeight(getActivity());
        p.width = dm.widthPixels;
        lv_solriza.setLayoutParams(p);
        areaListAdapter = new AreaListAdapter(getActivity(), ablist);
        arealist.setAdapter(areaListAdapter);
        //get location
        if (MainActivity.isMyLocation) {
            String str_area = sharedUtils.getArea();
            area = JSON.parseObject(str_area).getString("areacode") == null ? "1101" : JSON.parseObject(str_area).getString("areacode");
            xiaoquid = JSON.parseObject(str_area).getString("xiaoquid") == null ? "" : JSON.parseObject(str_area).getString("xiaoquid");
            xiaoquname = JSON.parseObject(str_area).getString("xiaoquname") == null ? "" : JSON.parseObject(str_area).getString("xiaoquname");
            infotype = JSON.parseObject(str_area).getString("infotype") == null ? "" : JSON.parseObject(str_area).getString("infotype");
        } else {
            String str_area = sharedUtils.getOthArea();
            area = JSON.parseObject(str_area).getString("areacode");
            xiaoquid = JSON.parseObject(str_area).getString("xiaoquid");
            xiaoquname = JSON.parseObject(str_area).getString("xiaoquname");
            infotype = JSON.parseObject(str_area).getString("infotype") == null ? "" : JSON.parseObject(str_area).getString("infotype");
        }
        adapter = new SolriZaAdapter(getActivity(), listtp);
        lv_solriza.setAdapter(adapter);
        // Choosing any breadcrumb entry except the last, which is the current selection, saves it
        // as the other area and sends the refresh broadcast; this handler does not reload the feed
        // itself.
        arealist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 != ablist.size() - 1) {
                    onlyparty = 0;
                    String areacode = ablist.get(arg2).getAreacode();
                    // An empty community id is stored as "0", and initAreaList treats "0" like no
                    // community; an empty community name falls back to the area name.
                    String xiaoquid = ablist.get(arg2).getXiaoquid().equals("") ? "0" : ablist.get(arg2).getXiaoquid();
                    String s = ablist.get(arg2).getXiaoquname().equals("") ? ablist.get(arg2).getAreaname() : ablist.get(arg2).getXiaoquname();
                    sharedUtils.setIsOtherArea(true);
                    MainActivity.isMyLocation = false;
                    // The saved JSON carries no infotype key, so a later read of the other area
                    // gets null there and turns it into an empty filter.
                    sharedUtils.setOthArea("{\"areacode\":\"" + areacode + "\",\"xiaoquid\":\"" + xiaoquid + "\",\"xiaoquname\":\"" + s + "\"}");
                    sharedUtils.setLatOther(ablist.get(arg2).getLatitude());
                    sharedUtils.setLonOther(ablist.get(arg2).getLongitude());
                    Intent ite = new Intent("com.jtkj.main.refresh");
                    getActivity().sendBroadcast(ite);
                }
            }
        });
        // Because the header takes position 0, position minus one indexes listtp; a tap on the
        // header gives index -1, and the resulting exception is caught and logged.
        lv_solriza.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    // Topics with a non-empty fromurl open the info list screen with that topic;
                    // the rest open the topic screen together with the owner id and community id.
                    if (!listtp.get(arg2 - 1).getFromurl().equals("")) {
                        Intent ite = new Intent(getActivity(), FindListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("iswatch", true);
                        bundle.putBoolean("iscollect", true);
                        bundle.putSerializable("zixuntp", (Serializable) listtp.get(arg2 - 1));
                        ite.putExtras(bundle);
                        startActivity(ite);
                    } else {
                        Intent ite = new Intent(getActivity(), SolriZaActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("barzhuid", userid);
                        bundle.putSerializable("topicbean", (Serializable) listtp.get(arg2 - 1));
                        bundle.putString("bazhuxiaoqu", xiaoquid);
                        ite.putExtras(bundle);
                        startActivity(ite);
                    }
                } catch (Exception e) {
                    MyLog.e("SolrizaFragment",e);
                }
            }
        });
    }

    /**
     * 状态栏高度
     */
    private int getStatusBarHeight(Context context) {
        // Reads the platform's internal status bar dimension by reflection; on any failure it logs
        // and returns 0, so the list height then leaves no room for the status bar.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object bj = c.newInstance();
            int x = Integer.parseInt(c.getField("status_bar_height").get(bj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {
            MyLog.e("SolrizaFragment",e1);

        }

        return statusBarHeight;
    }

    /**
     * dp to px
     */
    public int Dp2Px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 110dp at density 1.5 is 165.5,
        // which becomes 165.
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // The map icon opens area selection; the chosen area reaches this fragment only
            // through the stored preferences on the next refresh.
            case R.id.iv_solriza_map:
                Intent itent = new Intent(getActivity(), SelectPositionActivity.class);
                startActivity(itent);
                break;
            case R.id.solriza_pic:
                Intent iteIntent = new Intent(getActivity(), PreViewActivity.class);
                Bundle bundle = new Bundle();
                // Preview opens at index 0 of list_link, which holds only the avatar set by the
                // last owner-info success.
                bundle.putSerializable("linklist", (Serializable) list_link);
                bundle.putInt("selected", 0);
                iteIntent.putExtras(bundle);
                startActivity(iteIntent);
                break;

            // The member layout and the member count both open the member list for the current
            // area and community.
            case R.id.solriza_rel_chengyuan:
                Intent itent2 = new Intent(getActivity(), NewSolriZaUserListActivity.class);
                Bundle bund2 = new Bundle();
                bund2.putString("area", area);
                bund2.putString("xiaoquid", xiaoquid);
                itent2.putExtras(bund2);
                startActivity(itent2);
                break;
            case R.id.txt_membercount:
                Intent itent1 = new Intent(getActivity(), NewSolriZaUserListActivity.class);
                Bundle bundl = new Bundle();
                bundl.putString("area", area);
                bundl.putString("xiaoquid", xiaoquid);
                itent1.putExtras(bundl);
                startActivity(itent1);
                break;

            case R.id.solriza_rel_barmen://	申请吧主
                // When the owner name shows the placeholder text compared here, the settings
                // screen opens; otherwise the owner's profile opens, but only once a nickname has
                // been loaded.
                if ("招募中".equals(txt_barman_name.getText().toString().trim())) {
                    itent2 = new Intent(getActivity(), SettingYiJianActivity.class);
                    startActivity(itent2);
                } else {
                    if (!usernick.equals("")) {
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                        intent.putExtra("userId", userid);
                        intent.putExtra("usernick", usernick);
                        getActivity().startActivity(intent);
                    }
                }
                break;
            case R.id.topic_all:
                // Each tab acts only when its filter is not already active; it resets paging to 0
                // and requests with the loading dialog, and since oldnew is normally 1 here, the
                // response replaces the list.
                if (!infotype.equals("")) {
                    pagestart = 0;
                    infotype = "";
                    getBarList(area, pagestart, xiaoquid, infotype, true);
                    clear_rgb();
                    set_background(topic_all, bar_all);
                }
                break;
            case R.id.topic_dongtai:
                if (!infotype.equals("06")) {
                    pagestart = 0;
                    infotype = "06";
                    getBarList(area, pagestart, xiaoquid, infotype, true);
                    clear_rgb();
                    set_background(topic_dongtai, bar_dongtai);
                }
                break;
            case R.id.topic_zixun:
                if (!infotype.equals("07")) {
                    pagestart = 0;
                    infotype = "07";
                    getBarList(area, pagestart, xiaoquid, infotype, true);
                    clear_rgb();
                    set_background(topic_zixun, bar_zixun);
                }
                break;
            case R.id.topic_huodong:
                if (!infotype.equals("05")) {
                    pagestart = 0;
                    infotype = "05";
                    getBarList(area, pagestart, xiaoquid, infotype, true);
                    clear_rgb();
                    set_background(topic_huodong, bar_huodong);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重置分类按钮颜色
     */
    public void clear_rgb() {
        // Puts all four tabs back to grey text and white underlines; set_background then
        // highlights the selected one, so the calls must come in this order.
        topic_all.setTextColor(Color.parseColor("#929292"));
        topic_dongtai.setTextColor(Color.parseColor("#929292"));
        topic_zixun.setTextColor(Color.parseColor("#929292"));
        topic_huodong.setTextColor(Color.parseColor("#929292"));
        bar_all.setBackgroundColor(Color.WHITE);
        bar_dongtai.setBackgroundColor(Color.WHITE);
        bar_zixun.setBackgroundColor(Color.WHITE);
        bar_huodong.setBackgroundColor(Color.WHITE);
    }

    // Applies the highlight colour to both the tab label and its underline bar.
    public void set_background(TextView topic, TextView bar) {
        topic.setTextColor(Color.parseColor("#2B8AFB"));
        bar.setBackgroundColor(Color.parseColor("#2B8AFB"));
    }

    /**
     * 触发下拉刷新并回到列表顶部
     */
    public static void pullHeaderRefresh(boolean ischange) {
        // Static, using the views of the instance built last, so onCreateView must have run or
        // this throws; the re-login callback in getBarList passes false to force a full first-page
        // reload.
        isonheadrefresh = ischange;
        solriza_pull.headerRefreshing();
        lv_solriza.setSelected(true);
        lv_solriza.setSelection(0);
    }

    /**
     * dogetBarinfo:(执行交互数据)
     */
    public void dogetBarinfo(String infotype) {
        // Both branches do the same work and differ only in which stored area JSON they read,
        // chosen by the other-area flag; a parse failure is logged and no request is sent.
        try {
            boolean isother = sharedUtils.getIsOtherArea();
            if (isother) {
                String str_area = sharedUtils.getOthArea();
                area = JSON.parseObject(str_area).getString("areacode");
                xiaoquid = JSON.parseObject(str_area).getString("xiaoquid");
                String xiaoquname = JSON.parseObject(str_area).getString("xiaoquname");

                // The breadcrumb is rebuilt first, then the owner info and the first page are
                // requested as two independent calls whose callbacks may finish in either order.
                initAreaList(area, xiaoquid, xiaoquname);

                getBarInfo(area, xiaoquid);//获取首页酒吧信息
                getBarList(area, pagestart, xiaoquid, infotype, false);//获取动态列表
            } else {
                String str_area = sharedUtils.getArea();
                area = JSON.parseObject(str_area).getString("areacode");
                xiaoquid = JSON.parseObject(str_area).getString("xiaoquid");
                String xiaoquname = JSON.parseObject(str_area).getString("xiaoquname");

                initAreaList(area, xiaoquid, xiaoquname);
                getBarInfo(area, xiaoquid);//获取首页酒吧信息
                getBarList(area, pagestart, xiaoquid, infotype, false);//获取动态列表

            }
        } catch (Exception e) {
            MyLog.e("SolrizaFragment",e);

        }
    }

    // Area codes nest by prefix length, so the breadcrumb is built from prefixes: an 8-character
    // code like "12345678" yields entries for "1234", "123456" and "12345678", a 6-character code
    // yields two, and any other length yields only itself.
    private void initAreaList(String areacode, String xiaoquid, String xiaoquname) {
        ablist.clear();
        //查询当前地区
        try {
            if (!"".equals(areacode)) {
                AreaBean areaBean = userDao.getArea(areacode);
                if (areacode.length() == 8) {
                    ablist.add(userDao.getArea(areacode.substring(0, 4)));
                    ablist.add(userDao.getArea(areacode.substring(0, 6)));
                    ablist.add(areaBean);
                } else if (areacode.length() == 6) {
                    ablist.add(userDao.getArea(areacode.substring(0, 4)));
                    ablist.add(areaBean);
                } else if (areacode.length() == 4) {
                    ablist.add(areaBean);
                } else {
                    ablist.add(areaBean);
                }
                // A real community id adds one more entry that reuses the area's code and name;
                // the last entry's name is copied to the main screen's location text when it
                // differs from MainActivity.str_location.
                if (!"".equals(xiaoquid) && !"0".equals(xiaoquid)) {
                    AreaBean ab = new AreaBean();
                    ab.setAreacode(areacode);
                    ab.setAreaname(areaBean.getAreaname());
                    ab.setXiaoquid(xiaoquid);
                    ab.setXiaoquname(xiaoquname);
                    ablist.add(ab);
                    if (!xiaoquname.equals(MainActivity.str_location)) {
                        MainActivity.location = (TextView) getActivity().findViewById(R.id.main_location);
                        MainActivity.location.setText(xiaoquname);
                    }
                } else {
                    if (!ablist.get(ablist.size() - 1).getAreaname().equals(MainActivity.str_location)) {
                        MainActivity.location = (TextView) getActivity().findViewById(R.id.main_location);
                        MainActivity.location.setText(ablist.get(ablist.size() - 1).getAreaname());
                    }
                }
            }
            // Any exception above is swallowed, which also skips this notify, so the strip keeps
            // showing the cleared list until the next call.
            areaListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * upload:(modify listview header)
     */
    public static void upload() {
        // Static hook for other classes to redraw the area strip after its shared list changes; it
        // needs an instance to have set areaListAdapter first.
        areaListAdapter.notifyDataSetChanged();
    }

    /**
     * 获取首页酒吧信息
     */
    private HttpHandler<String> getBarInfo(String area, String xiaoquid) {

        // An empty community id leaves the xiaoquid parameter empty, which the server then reads
        // as an area-wide request.
        Log.e("solriza", "http://m.solriza.example/app/1.3/bazhu.jsp" + "?area=" + area + "&xiaoquid=" + xiaoquid);
        String url = "";
        if (xiaoquid.equals("")) {
            url = "http://m.solriza.example/app/1.3/bazhu.jsp" + "?area=" + area + "&xiaoquid=";
        } else {
            url = "http://m.solriza.example/app/1.3/bazhu.jsp" + "?area=" + area + "&xiaoquid=" + xiaoquid;
        }
        barHandler = HttpRequest.doGet(url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Both outcomes end the header refresh animation, so a failed call does
                        // not leave the list stuck refreshing.
                        solriza_pull.onHeaderRefreshComplete();//刷新完成
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        solriza_pull.onHeaderRefreshComplete();//刷新完成
                        // Owner info arriving is what reveals the header hidden in initView, even
                        // when the server returns an errormsg.
                        headerview.setVisibility(View.VISIBLE);

                        if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
                            Toast.makeText(
                                    getActivity(),
                                    JSON.parseObject(responseInfo.result).getString("errormsg"),
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // The raw response is cached for other screens before the fields are
                            // read from it.
                            sharedUtils.setBarzhu(responseInfo.result);
                            String uname = JSON.parseObject(responseInfo.result).getString("uname");
                            userid = JSON.parseObject(responseInfo.result).getString("uid");
                            usernick = uname;
                            String ucount = JSON.parseObject(responseInfo.result).getString("ucount");
                            // headimg is a nested JSON object: its links value is shown as the
                            // avatar here, and its link value is kept for the full-size preview.
                            String headimg = JSON.parseObject(responseInfo.result).getString("headimg");
                            String links = JSON.parseObject(headimg).getString("links");
                            SolriZaPhotoBean solriZaPhotoBean = new SolriZaPhotoBean();
                            solriZaPhotoBean.setLink(JSON.parseObject(headimg).getString("link"));
                            list_link.clear();
                            list_link.add(solriZaPhotoBean);
                            bitmapUtils.display(solriza_pic, links);
                            txt_barman_name.setText(uname);
                            txt_membercount.setText(ucount);
                            // The application's publish flag is true only when the owner's uid
                            // equals the signed-in user's id.
                            if (userid.equals(sharedUtils.getUserid())) {
                                SolriZaApplication.setIsfabu_zixun(true);
                            } else {
                                SolriZaApplication.setIsfabu_zixun(false);
                            }
                            isshow = SolriZaApplication.isIsfabu_zixun();
                        }
                    }
                });
        return barHandler;
    }

    /**
     * 获取首页动态信息列表
     */
    private HttpHandler<String> getBarList(String area, int start, String xiaoquid, String infotype, final boolean isshow) {
        // Signed-in credentials go with every list request; when oldnew is 0, the stored refresh
        // time is added so the server returns only items since the last load.
        final String userId = sharedUtils.getUserid();
        final String loginkey = sharedUtils.getLoginkey();
        String refreshtime = "";
        if (oldnew == 0) {
            refreshtime = "&refresh=" + sharedUtils.getRefreshTime();
        }
        String url = "https://m.solriza.example/app/1.3/infolist.jsp"
                + "?area=" + area
                + "&start=" + start
                + "&xiaoquid=" + xiaoquid
                + "&itemscount=" + itemscount
                + "&oldnew=" + oldnew
                + "&infotype=" + infotype
                + "&userid=" + userId
                + "&loginkey=" + loginkey
                + refreshtime
                + "&w=" + WMwidth
                + "&h=" + WMheight;
        barlistHandler = HttpRequest.doGet(url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        // The isshow parameter, not the field, decides whether the dialog opened
                        // in onStart is dismissed; oldnew is reset so the next request is an
                        // ordinary page.
                        if (isshow) {
                            dialog.dismiss();
                        }
                        oldnew = 1;
                        solriza_pull.onHeaderRefreshComplete();
                        solriza_pull.onFooterRefreshComplete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response body is checked in order: an errormsg anywhere in the text,
                        // then a tlist key, then neither.
                        isfirst = false;
                        try {
                            if (responseInfo.result.contains("errormsg")) {
                                if (JSON.parseObject(responseInfo.result).getString("error") != null) {
                                    // Error 10001 starts a login, and after success the callback
                                    // forces a full first-page reload; any other error is shown as
                                    // a toast.
                                    if (JSON.parseObject(responseInfo.result).getString("error").equals("10001")) {
                                        LoginUtils.doLogin(sharedUtils, getActivity(), getActivity(), new LoginCallBack() {
                                            @Override
                                            public void onRefresh() {
                                                // 登录成功之后，刷新数据
                                                pullHeaderRefresh(false);
                                            }
                                        });
                                    } else {
                                        MyToasts.toast(getActivity(), JSON.parseObject(responseInfo.result).getString("errormsg"), true);
                                    }
                                }
                            } else if (JSON.parseObject(responseInfo.result).getString("tlist") != null) {
                                try {
                                    // A plain page from offset 0 replaces the list, so the old
                                    // rows are cleared before initlistdata appends the new ones.
                                    if (oldnew == 1 && start == 0) {
                                        listtp.clear();
                                    }
                                    //缓存刷新标志
                                    sharedUtils.setRefreshTime(JSON.parseObject(responseInfo.result).getLong("refresh"));
                                    String tlist = JSON.parseObject(responseInfo.result).getString("tlist");
                                    initlistdata(tlist);
                                    // The raw tlist text is also saved under solriza_tlist in the
                                    // preferences file named tlist.
                                    sharedPreferences = getActivity().getSharedPreferences("tlist", 100);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("solriza_tlist", tlist);
                                    editor.commit();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With no tlist, a page from offset 0 empties the list, while a
                                // later page tells the user the end of the list has been reached.
                                if (oldnew == 1) {
                                    if (start == 0) {
                                        listtp.clear();
                                        List<TopicBean> listres = new ArrayList<TopicBean>();
                                        listtp.addAll(listres);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(getActivity(), "已经到底了", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            if (isshow) {
                                dialog.dismiss();
                            }
                            if (solriza_pull != null) {
                                solriza_pull.onHeaderRefreshComplete();
                                solriza_pull.onFooterRefreshComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every response, whatever branch it takes, leaves oldnew at 1, so only
                        // onHeaderRefresh can make the next request an incremental one.
                        oldnew = 1;
                    }

                    @Override
                    public void onStart() {
                        // The loading dialog is created lazily once and reused; it is shown only
                        // for tab switches, which pass true.
                        if (isshow) {
                            if (dialog == null) {
                                dialog = new onLoadDialog(getActivity());
                            }
                            dialog.show();
                        }
                        super.onStart();
                    }
                });
        return barlistHandler;
    }

    /**
     * 初始化数据
     */
    public void initlistdata(String tlist) {
        // Each array element is re-parsed into a TopicBean; if parsing throws, the exception is
        // printed and listtp keeps its earlier contents.
        try {
            JSONArray array = JSON.parseArray(tlist);
            List<TopicBean> listres = new ArrayList<TopicBean>();
            for (int i = 0; i < array.size(); i++) {
                TopicBean tBean = JSON.parseObject(array.get(i).toString(), TopicBean.class);
                listres.add(tBean);
            }
            // A short page moves the offset back by the missing count; for example, pagestart 20
            // with 4 items returned becomes 20 - 10 + 4 = 14.
            if (listres.size() < itemscount) {
                pagestart = pagestart - itemscount + listres.size();//不足一页时修正分页起始位置
            }
            // Incremental results are newer, so they go to the top in their received order;
            // ordinary pages are appended at the bottom.
            if (oldnew == 0) {//刷新
                listtp.addAll(0, listres);
            } else {//加载更多
                listtp.addAll(listres);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上拉，下拉事件
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Normally a header pull fetches only newer items; after pullHeaderRefresh(false) it
        // reloads page one once and restores the flag for the next pull.
        if (isonheadrefresh) {
            oldnew = 0;
        } else {
            oldnew = 1;
            isonheadrefresh = true;
        }
        // The header pull always restarts paging and reloads the breadcrumb and owner info
        // together with the list, using the current tab's filter.
        pagestart = 0;
        dogetBarinfo(infotype);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The next page starts after the rows already listed: with 23 rows the request uses start
        // 23; with fewer than 10 rows it uses 0, and because oldnew is 1 the response replaces the
        // list.
        pagestart = listtp.size();//下一页从列表已有的行之后开始
        if (listtp.size() < 10) {
            pagestart = 0;
        }
        getBarList(area, pagestart, xiaoquid, infotype, false);
    }
}
