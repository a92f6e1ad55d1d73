/*
 * Collects the server endpoints as string constants that callers build requests from. Most are
 * composed from HOST_APP or HOST_M, and many end with the first query key and "=". A caller
 * appends that value and then any further "&key=value" pairs, as LoginUtils.doLogin does with
 * LOGIN. Constants with no query part are used as they stand or get parameters from the caller,
 * and a few are written out in full rather than built from the hosts.
 */
package com.solriza.android.tools;

public class Urls
{
    /**
     * Bare host name with no scheme; none of the constants below is built from it.
     */
    public static final String Host = "m.community.example";
    /**
     * Has no trailing slash, so every path added to it starts with "/".
     */
    public static final String HOST_M = "https://m.community.example/m";
    /**
     * Ends with a slash, so page names are appended directly with no separator.
     */
    public static final String HOST_APP = "https://m.community.example/app/1.3/";
    
    /**
     * Holds the same string as TOPICDEL, so either name reaches the same page.
     */
    public static final String DELETEMYTOPIC = HOST_APP + "infodel.jsp?userid=";
    public static final String TOPICNEW = HOST_APP + "topicnew.jsp"; 
    public static final String TOPICUPDATE = HOST_APP + "topicupdate.jsp"; 
    public static final String FAVNEW = HOST_APP + "favnew.jsp?userid=";
    public static final String FAVDEL = HOST_APP + "favdel.jsp?userid=";
    public static final String REPLYDEL = HOST_APP + "replydel.jsp?userid="; 
    public static final String MECANYUHUATI = HOST_APP+"myreply.jsp?userid=";
    /**
     * Same string as GETFRIEND.
     */
    public static final String HXGETUSER = HOST_APP+"chatcontact.jsp?userid=";
    /**
     * USERSDATA and CHATUSERLIST hold identical strings.
     */
    public static final String USERSDATA = HOST_APP+"chatuserlist.jsp?userid=";
    public static final String CHATUSERLIST = HOST_APP+"chatuserlist.jsp?userid=";
    public static final String LABEL = HOST_APP+"userlabellist.jsp?versions=";
    public static final String BUNDERPHONE = HOST_APP+"openuser.jsp";
    /**
     * Same string as GETDATA.
     */
    public static final String USERVIEW = HOST_APP+"userview.jsp?userid=";
    public static final String LAHEI = HOST_M+"/user/block.jsp?touserid=";
    public static final String GETAREA = HOST_APP+"area.jsp?area=";
    public static final String UMZHUCE = HOST_APP+"umengreg.jsp?token=";
    public static final String OCCUPATION = HOST_APP+"postypelist.jsp?versions=";
   
    /**
     * PRODUCTLIST and ORDERNEW carry no query, so any parameters must come from the caller.
     */
    public static final String PRODUCTLIST = HOST_APP+"productlist.jsp";
    public static final String ORDERNEW = HOST_APP+"ordernew.jsp";
    
    
    /**
     * Ends with a bare "?", so the caller's first pair is added without a leading "&".
     */
    public static final String REPORT = HOST_M+"/user/report_v1.2.jsp?";
    /**
     * A full absolute address, not derived from either host constant.
     */
    public static final String LOGOURL = "http://static.images.example/images/apple-touch-icon-57x57.png";
    
    public static final String USERBILL = HOST_M + "/user/userbill.jsp?userid=";
    public static final String USERPOST = HOST_M + "/user/userpost.jsp?userid=";
    public static final String YIJIANFANKUI = HOST_M + "/user/feedback.jsp?userid=";
    public static final String DOWNLOAD = "http://m.community.example/app/download.jsp";
    /**
     * The query starts with lng=, so the caller supplies longitude first; MYNEAR uses the same
     * form.
     */
    public static final String CURRET_AREA = HOST_APP+"location.jsp?lng=";
    public static final String MYJINGAO = HOST_M + "/nad/menu.jsp?area=";
    
    public static final String REPLYLIST = HOST_APP+"replylist.jsp?area=";
    public static final String REPLYNEW = HOST_APP+"replynew.jsp";
    public static final String TOPICLIST = HOST_APP+"infolist.jsp?area=";
    public static final String TOPICINFO = HOST_APP+"topic.jsp?area=";
    
    /**
     * The query begins with password=, so the password is the first value appended; FABUZINXUN
     * follows the same pattern.
     */
    public static final String PARTYNEW = HOST_M+"/party/partynew.jsp?password=";
    public static final String FABUZINXUN = HOST_M+"/news/newsnew.jsp?password=";
    
    public static final String GETDATA = HOST_APP+"userview.jsp?userid=";
    public static final String GETFRIEND = HOST_APP +"chatcontact.jsp?userid=";
    public static final String GETGROUPMEMBER = HOST_APP + "chatgroupuserlist.jsp?userid=";
    public static final String GETTUWENINFO = HOST_APP + "news.jsp?userid=";
    public static final String GETUSERDATA = HOST_APP + "chatgroupuser.jsp?userid=";
    public static final String HUATIPICTUREDELETE = HOST_APP + "photodel.jsp?userid=";
    public static final String USERINFO = HOST_APP +"userinfo.jsp?userid=";
    public static final String BARZHU = HOST_APP +"bazhu.jsp?area=";
    public static final String CHATGROUPUSERDEL = HOST_APP +"chatgroupuserdel.jsp?userid=";
    public static final String TOPICVIEW = HOST_M +"/bbs/topicview.jsp?area=";
    
    public static final String MYNEAR = HOST_APP + "nearby.jsp?lng=";
    public static final String CHATGROUP  = HOST_APP+"chatgroup.jsp?userid=";
    public static final String FIND  = HOST_APP+"find.jsp?area=";
    public static final String BARZHUDEL  = HOST_APP+"bazhudel.jsp?userid=";
    public static final String ADDFRIEND  = HOST_APP+"chatcontactnew.jsp?userid=";
    public static final String TOPICDEL  = HOST_APP+"infodel.jsp?userid=";
    public static final String TUWENCONTENTS  = HOST_APP+"newsedit.jsp";
    public static final String TUWENPHOTOS  = HOST_APP+"newsphotos.jsp";
    
    public static final String TUWENPARTY = HOST_APP + "partyedit.jsp";
    public static final String PARTYPHOTOS = HOST_APP + "partyphotos.jsp";
    public static final String XIAOQU = HOST_APP + "xiaoqu.jsp?area=";
    /**
     * Used by LoginUtils.doLogin, which appends the encoded mobile number and then password, area,
     * xiaoquid, lat, lng and umtoken.
     */
    public static final String LOGIN = HOST_APP + "login.jsp?mobile=";
    public static final String RANPWD = HOST_APP + "randpwd.jsp?mobile=";
    public static final String USERLIST = HOST_APP + "userlist.jsp?area=";
    public static final String SHARENEARBARURL = HOST_M + "/bbs/index.jsp?area=";
    public static final String MEMYTOPIC = HOST_APP + "myinfo.jsp?userid=";
    public static final String THREELOGIN = HOST_APP + "openauth.jsp";
    public static final String MEMYJOINPARTY = HOST_APP + "joinparty.jsp?userid=";
    /**
     * UPDATEQUAN names the page with no query, while UPDATEINFO points at the same page and
     * expects a userid first.
     */
    public static final String UPDATEQUAN = HOST_APP + "userupdate.jsp";
    public static final String UPDATEUSERTOUXIANG = HOST_APP + "userphoto.jsp";
    public static final String UPDATEINFO = HOST_APP + "userupdate.jsp?userid=";
    public static final String GETPARTYINFO = HOST_APP + "party.jsp?userid=";
    public static final String MYADDRESSLIST = HOST_M + "/user/addresslist.jsp";
    public static final String MYSHOP = HOST_M + "/nshop/my_shop_index.jsp?area=";
    public static final String MYORDERLIST = HOST_M + "/nshop/order_list.jsp?area=";
    /**
     * The payment notify addresses are absolute strings outside HOST_APP and HOST_M.
     */
    public static final String ALIPAYNOTIFYURL  = "http://m.community.example/3rd/alipay/notify_url.jsp";
    public static final String WXPAYNOTIFYURL  = "http://m.community.example/3rd/weixinpay/payNotifyUrl.jsp";
    public static final String MEMYSHOUCANG = HOST_APP + "favlist.jsp?userid=";
    
    /**
     * A HOST_M path with no query key, so it is used as it stands.
     */
    public static final String MYMONEY = HOST_M + "/user/mywallet.jsp";
}
