/*
 * Holds one topic-style record as a long list of String fields plus a list of SolriZaPhotoBean,
 * with a plain getter and setter for each field. Each String starts as "" except userid, which
 * starts as "0", and photos starts as an empty ArrayList, so a freshly built bean returns no
 * nulls. Setters store exactly what they are given, and getPhotos hands back the bean's own list,
 * so callers that change that list change the bean. toString builds a one-line text of most
 * fields.
 */
package com.solriza.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serialization covers photos only because it holds SolriZaPhotoBean, itself Serializable. A list
 * passed to setPhotos must also be serializable, or writing the bean throws
 * NotSerializableException. Fields above the private block are package-private, so other classes
 * in this package can read them without the accessors.
 */
public class TopicBean implements Serializable {
	
	String replyids = "";
	String action = "";
	String tuwen = "";
	String newsid = "";
	/**
	 * Counts like this one, replycount, readcount and favcount are stored as text: on an unset
	 * bean Integer.parseInt("") throws NumberFormatException, and comparing "10" with "9" as
	 * Strings puts "10" first.
	 */
	String commentcount = "";
	String headimgs = "";
	/**
	 * headimg and headimgs are separate fields with separate accessors; setting one leaves the
	 * other unchanged.
	 */
	String headimg = "";
	String showtype = "";
	String top = "";
	String adername = "";
	String shareurl = "";
	String fileimg = "";
	
	/**
	 * topicid, indexid and the other ids here are Strings, so comparing two ids needs equals; ==
	 * only tests whether both refer to the same String object.
	 */
	String topicid = "";
	String indexid = "";
	String statusname = "";
	String status = "";
	String posttime = "";
	String replyuserid = "";
	/**
	 * Defaults to "0" rather than "", so a bean whose user id was never set reports "0"; a check
	 * for an empty user id won't catch it.
	 */
	String userid = "0";
	String areacode = "";
	String xiaoquid = "";
	String replycount = "";
	/**
	 * photo is a single String kept apart from the photos list; neither setter touches the other
	 * field.
	 */
	String photo = "";
	String content = "";
	String username = "";
	String title = "";
	/**
	 * flag is distinct from the private flg field further down; each has its own accessors and
	 * both appear in toString.
	 */
	String flag = "";
	String xiaoquname = "";
	String source = "";
	String replytime = "";
	String topictype = "";
	String topictypename = "";
	String readcount = "";
	String favcount = "";
	String fromurl = "";
	String partyid = "";
	
	/**
	 * infoid and infotype are held apart from topicid and topictype; setting one pair leaves the
	 * other unchanged.
	 */
	String infoid = "";
	String infotype = "";
	
	String link = "";
	
	/**
	 * TopicbackBean declares fields with these same names (toreplycontent, updatetime, toreplyid,
	 * toreplyfloor, toreplyusername, floor, replyid), but the two classes share no supertype, so
	 * moving data between them means copying field by field.
	 */
	private String after_open = "";
	private String area = "";
	private String topictitle = "";
	private String toreplycontent = "";
	private String updatetime = "";
	private String toreplyid = "";
	private String toreplyfloor = "";
	private String toreplyusername = "";
	private String floor = "";
	private String replyid = "";
	
	private String hasfav = "";
	private String flg = "";
	private String digest = "";
	private String btn = "";
	
	/**
	 * Starts as an empty ArrayList so getPhotos is non-null on a new bean; setPhotos(null) removes
	 * that guarantee.
	 */
	List<SolriZaPhotoBean> photos=new ArrayList<SolriZaPhotoBean>();

	
	

	/**
	 * This setter and every other one store the argument as given, with no trimming or null check;
	 * after setFileimg(null), getFileimg returns null and toString prints the text null.
	 */
	public String getFileimg() {
		return fileimg;
	}

	public void setFileimg(String fileimg) {
		this.fileimg = fileimg;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getAdername() {
		return adername;
	}

	public void setAdername(String adername) {
		this.adername = adername;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getShowtype() {
		return showtype;
	}

	public void setShowtype(String showtype) {
		this.showtype = showtype;
	}

	public String getHeadimgs() {
		return headimgs;
	}

	public void setHeadimgs(String headimgs) {
		this.headimgs = headimgs;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getTuwen() {
		return tuwen;
	}

	public void setTuwen(String tuwen) {
		this.tuwen = tuwen;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getReplyids() {
		return replyids;
	}

	public void setReplyids(String replyids) {
		this.replyids = replyids;
	}

	public String getInfoid() {
		return infoid;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	public String getInfotype() {
		return infotype;
	}

	public void setInfotype(String infotype) {
		this.infotype = infotype;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getBtn() {
		return btn;
	}

	public void setBtn(String btn) {
		this.btn = btn;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getAfter_open() {
		return after_open;
	}

	public void setAfter_open(String after_open) {
		this.after_open = after_open;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTopictitle() {
		return topictitle;
	}

	public void setTopictitle(String topictitle) {
		this.topictitle = topictitle;
	}

	public String getToreplycontent() {
		return toreplycontent;
	}

	public void setToreplycontent(String toreplycontent) {
		this.toreplycontent = toreplycontent;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getToreplyid() {
		return toreplyid;
	}

	public void setToreplyid(String toreplyid) {
		this.toreplyid = toreplyid;
	}

	public String getToreplyfloor() {
		return toreplyfloor;
	}

	public void setToreplyfloor(String toreplyfloor) {
		this.toreplyfloor = toreplyfloor;
	}

	public String getToreplyusername() {
		return toreplyusername;
	}

	public void setToreplyusername(String toreplyusername) {
		this.toreplyusername = toreplyusername;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getReplyid() {
		return replyid;
	}

	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}

	public String getHasfav() {
		return hasfav;
	}

	public void setHasfav(String hasfav) {
		this.hasfav = hasfav;
	}

	public String getFlg() {
		return flg;
	}

	public void setFlg(String flg) {
		this.flg = flg;
	}

	public String getTopicid() {
		return topicid;
	}
	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}
	public String getIndexid() {
		return indexid;
	}
	public void setIndexid(String indexid) {
		this.indexid = indexid;
	}
	public String getStatusname() {
		return statusname;
	}
	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * posttime is kept as text exactly as set; sorting beans by it as Strings matches time order
	 * only if every value uses the same fixed-width format.
	 */
	public String getPosttime() {
		return posttime;
	}
	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}
	public String getReplyuserid() {
		return replyuserid;
	}
	public void setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
	}
	/**
	 * Returns "0" for a bean whose userid was never set.
	 */
	public String getUserid() {
		return userid;
	}
	/**
	 * Passing "" or null replaces the "0" default, so later reads no longer see "0".
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getAreacode() {
		return areacode;
	}
	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}
	public String getXiaoquid() {
		return xiaoquid;
	}
	public void setXiaoquid(String xiaoquid) {
		this.xiaoquid = xiaoquid;
	}
	public String getReplycount() {
		return replycount;
	}
	public void setReplycount(String replycount) {
		this.replycount = replycount;
	}
	
	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Returns the field itself, not a copy: getPhotos().add(p) adds p to this bean, and p then
	 * appears in toString.
	 */
	public List<SolriZaPhotoBean> getPhotos() {
		return photos;
	}
	/**
	 * Keeps the caller's list by reference, so later changes the caller makes to it show up in
	 * this bean.
	 */
	public void setPhotos(List<SolriZaPhotoBean> photos) {
		this.photos = photos;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getXiaoquname() {
		return xiaoquname;
	}
	public void setXiaoquname(String xiaoquname) {
		this.xiaoquname = xiaoquname;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getReplytime() {
		return replytime;
	}
	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
	public String getTopictype() {
		return topictype;
	}
	public void setTopictype(String topictype) {
		this.topictype = topictype;
	}
	/**
	 * topictypename is stored independently of topictype; setting one does not update the other.
	 */
	public String getTopictypename() {
		return topictypename;
	}
	public void setTopictypename(String topictypename) {
		this.topictypename = topictypename;
	}
	public String getReadcount() {
		return readcount;
	}
	public void setReadcount(String readcount) {
		this.readcount = readcount;
	}
	public String getFavcount() {
		return favcount;
	}
	public void setFavcount(String favcount) {
		this.favcount = favcount;
	}
	
	public String getFromurl() {
		return fromurl;
	}

	public void setFromurl(String fromurl) {
		this.fromurl = fromurl;
	}

	public String getPartyid() {
		return partyid;
	}

	public void setPartyid(String partyid) {
		this.partyid = partyid;
	}

	/**
	 * Fields are joined with plain concatenation, so a null field prints as null and an empty one
	 * prints nothing after its '='; from after_open on, entries are separated by "," with no space
	 * instead of ", ".
	 */
	@Override
	public String toString() {
		// The text leaves out action, tuwen, newsid, link, topictitle and the reply fields
		// (toreplyid, toreplycontent, toreplyfloor, toreplyusername, floor, replyid, updatetime).
		// photos is printed through each SolriZaPhotoBean's own toString.
		return "TopicBean [topicid=" + topicid 
				+ ", indexid=" + indexid
				+ ", statusname=" + statusname
				+ ", status=" + status
				+ ", posttime=" + posttime
				+ ", replyuserid=" + replyuserid 
				+ ", userid=" + userid
				+ ", areacode=" + areacode
				+ ", xiaoquid=" + xiaoquid
				+ ", replycount=" + replycount 
				+ ", photo=" + photo
				+ ", photos=" + photos 
				+ ", content=" + content 
				+ ", username=" + username
				+ ", title=" + title 
				+ ", flag=" + flag 
				+ ", xiaoquname=" + xiaoquname
				+ ", source=" + source 
				+ ", replytime=" + replytime
				+ ", topictype=" + topictype 
				+ ", topictypename=" + topictypename
				+ ", readcount=" + readcount 
				+ ", favcount=" + favcount
				+ ", fromurl=" + fromurl 
				+ ", partyid=" + partyid 
				+ ", hasfav=" + hasfav
				+ ", flg=" + flg
				+ ",after_open=" + after_open
				+ ",area=" + area
				+ ",digest=" + digest
				+ ",commentcount=" + commentcount
				+ ",top=" + top
				+ ",adername=" + adername
				+ ",btn=" + btn
				+ ",replyids=" + replyids
				+ ",infoid=" + infoid
				+ ",fileimg=" + fileimg
				+ ",shareurl=" + shareurl
				+ ",headimg=" + headimg
				+ ",headimgs=" + headimgs
				+ ",showtype=" + showtype
				+ ",infotype=" + infotype
				+ "]";
	}
	
}
