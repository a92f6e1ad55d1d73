/*
 * Binds a list of TopicBean records to feed rows, choosing for each row which labels, text fields
 * and image views to show from its info type, top flag, show type and which image URLs it has.
 * Images load asynchronously through BitmapUtils, and the load callbacks either crop the bitmap to
 * a centered square, scale its longer side to 100 dp, or scale it to the screen width. Rows laid
 * out as a grid get a nested ImageAdapter whose cells open PreViewActivity, as single images do.
 * An optional checkbox per row keeps at most one position mapped to true in a shared map, which
 * callers read through getchecks and reset through clear. Tapping a row's area name stores that
 * area in the "login" shared preferences, broadcasts a refresh and may finish the hosting
 * activity, depending on the flags set by setMyHuati and setBooleanHuati.
 */
package com.solriza.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.bean.SolriZaPhotoBean;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.dao.UserDao;
import com.solriza.android.hxutils.SmileUtils;
import com.solriza.android.iviews.GridViewUtils;
import com.solriza.android.iviews.WithScrollGridView;
import com.solriza.android.meaction.IMyCanyuPartyActivity;
import com.solriza.android.meaction.IMyCollectActivity2;
import com.solriza.android.meaction.IMyTopicActivity;
import com.solriza.android.nearbaraction.PreViewActivity;
import com.solriza.android.nearchataction.UserInfoActivity;
import com.solriza.android.tools.SolriZaDateTimeUtils;
import com.solriza.android.tools.SharedUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SolriZaAdapter extends BaseAdapter {

    Context context;
    /**
     * Preferences store named "login"; written only when the area name of a row is tapped.
     */
    private SharedUtils sharedUtils = null;
    /**
     * Controls only the checkbox visibility in getView; changing it through settag shows on the
     * next bind.
     */
    private boolean showCheck = false;
    /**
     * Selection state keyed by row position: a checked row maps to true, every other known
     * position maps to null, and getView treats any non-null value as checked.
     */
    private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    /**
     * Together with isbooMyHuati, picks which host activity type the area click casts the context
     * to and finishes, and whether the broadcast carries the "ismyhuati" extra.
     */
    private boolean isMyHuati = false;
    private boolean isbooMyHuati = false;
    private int height = 0;
    /**
     * Looks up an area name by area code when a row has no xiaoquname, both while binding and on
     * the area click.
     */
    private UserDao userDao;

    /**
     * Sets the first flag read by the area click handler; it is read when the click happens, so it
     * can be set after the rows are bound.
     */
    public void setMyHuati(boolean isMyHuati) {
        this.isMyHuati = isMyHuati;
    }

    /**
     * Sets the second flag read by the area click handler; see isMyHuati for how the two flags
     * combine.
     */
    public void setBooleanHuati(boolean isbooMyHuati) {
        this.isbooMyHuati = isbooMyHuati;
    }

    /**
     * BitmapUtils中包含图片的加载、缓存和显示
     */
    BitmapUtils mBitmapUtils;
    List<TopicBean> list;

    private LayoutInflater layoutInflater;

    /**
     * The list is kept by reference, so the caller's later changes show once notifyDataSetChanged
     * runs. BitmapUtils is set to show item_bg when a load fails and a light grey color while
     * loading.
     */
    public SolriZaAdapter(Context context, List<TopicBean> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        sharedUtils = new SharedUtils(context, "login");
        userDao = new UserDao(context);
        mBitmapUtils = new BitmapUtils(context);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.item_bg);
        mBitmapUtils.configDefaultLoadingImage(R.color.lightgry);
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null, or this throws.
        return this.list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Uses the position as the id, so ids are not stable if the list is reordered.
        return arg0;
    }

    @Override
    public View getView(final int itemPosition, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates solriza_item once and caches its views in a ViewHolder stored as the
        // view's tag; a recycled row reads the holder back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.layoutInflater.inflate(R.layout.solriza_item, null);
            holder.nearbaritem_linear = (LinearLayout) convertView.findViewById(R.id.nearbaritem_bottem_linear);
            holder.singleimage_dongtai = (ImageView) convertView.findViewById(R.id.singleimage_dongtai);
            holder.singleimage_jingao = (ImageView) convertView.findViewById(R.id.singleimage_jingao); //自定义预警
            holder.nearbaritem_title = (TextView) convertView.findViewById(R.id.nearbaritem_title);
            holder.nearbaritem_nickname = (TextView) convertView.findViewById(R.id.nearbaritem_nickname);
            holder.nearbaritem_xiaoquname = (TextView) convertView.findViewById(R.id.nearbaritem_xiaoquname);
            holder.nearbaritem_time = (TextView) convertView.findViewById(R.id.nearbaritem_time);
            holder.nearbaritem_collect = (TextView) convertView.findViewById(R.id.nearbaritem_collect);
            holder.nearbaritem_commitcount = (TextView) convertView.findViewById(R.id.nearbaritem_commitcount);
            holder.nearbaritem_grid = (WithScrollGridView) convertView.findViewById(R.id.nearbaritem_grid);
            holder.nearbaritem_check = (CheckBox) convertView.findViewById(R.id.nearbaritem_check);
            holder.singleimage = (ImageView) convertView.findViewById(R.id.singleimage);
            holder.nearbaritem_content = (TextView) convertView.findViewById(R.id.nearbaritem_content); //头条/广告内容
            holder.nearbaritem_tuiguang_left = (TextView) convertView.findViewById(R.id.nearbaritem_tuiguang1);//头条/广告标记
            holder.nearbaritem_tuiguang_bottem = (TextView) convertView.findViewById(R.id.nearbaritem_tuiguang2);//头条/广告标记
            holder.nearbaritem_tuiguang_right = (TextView) convertView.findViewById(R.id.nearbaritem_tuiguang3);//头条/广告标记
            holder.nearbaritem_linear_cllection = (LinearLayout) convertView.findViewById(R.id.nearbaritem_shoucang_linear);
            holder.barzhuimg = (ImageView) convertView.findViewById(R.id.barzhuimage);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getInfotype() must be non-null for every row, as equals is called on it directly. "G1"
        // rows hide collection, time and area and show the "[近告]" tag on the right; the other rows
        // show those fields and add "[置顶]" only when getTop() is the string "true".
        if (list.get(itemPosition).getInfotype().equals("G1")) {
            holder.nearbaritem_tuiguang_bottem.setVisibility(View.GONE);
            holder.nearbaritem_tuiguang_left.setVisibility(View.GONE);
            holder.nearbaritem_linear_cllection.setVisibility(View.GONE);
            holder.nearbaritem_time.setVisibility(View.GONE);
            holder.nearbaritem_xiaoquname.setVisibility(View.GONE);
            holder.nearbaritem_tuiguang_right.setVisibility(View.VISIBLE);
            holder.nearbaritem_tuiguang_right.setText("[近告]");
        } else {
            holder.nearbaritem_tuiguang_bottem.setVisibility(View.GONE);
            holder.nearbaritem_tuiguang_left.setVisibility(View.GONE);
            holder.nearbaritem_time.setVisibility(View.VISIBLE);
            holder.nearbaritem_xiaoquname.setVisibility(View.VISIBLE);
            holder.nearbaritem_linear_cllection.setVisibility(View.VISIBLE);
            if (list.get(itemPosition).getTop().equals("true")) {
                holder.nearbaritem_tuiguang_right.setVisibility(View.VISIBLE);
                holder.nearbaritem_tuiguang_right.setText("[置顶]");
            } else {
                holder.nearbaritem_tuiguang_right.setVisibility(View.GONE);
            }
        }
        list.toString();
        // The listener is replaced before setChecked below, so any callback that setChecked fires
        // acts on this row's position and not on the row that last used this recycled view.
        // Checking clears the map and fills null for positions 0 to size-1 before marking this
        // one, so for example checking row 2 after row 5 leaves only 2 mapped to true.
        holder.nearbaritem_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    map.clear();
                    for (int i = 0; i < list.size(); i++) {
                        map.put(i, null);
                    }
                    map.put(itemPosition, true);
                } else {
                    map.put(itemPosition, null);
                }
                // Refreshes all rows so that any other checkbox that was checked is redrawn
                // unchecked.
                SolriZaAdapter.this.notifyDataSetChanged();
            }
        });
        // Rows never touched by the listener have no entry, and map.get returns null for them, so
        // they show unchecked.
        holder.nearbaritem_check.setChecked(map.get(itemPosition) != null);
        if (showCheck) {
            holder.nearbaritem_check.setVisibility(View.VISIBLE);
        } else {
            holder.nearbaritem_check.setVisibility(View.GONE);

        }
        String title = (list.get(itemPosition).getTitle());

        String huatishuzi;
        // The content text appears only when the digest is non-null; digest and content are joined
        // with no separator, so digest "A" and content "B" give "AB".
        if (list.get(itemPosition).getDigest() == null) {
            huatishuzi = "";
        } else {
            huatishuzi = list.get(itemPosition).getDigest() + list.get(itemPosition).getContent();
        }

        if (TextUtils.isEmpty(list.get(itemPosition).getTitle())) {
            holder.nearbaritem_title.setVisibility(View.GONE);
        } else {
            holder.nearbaritem_title.setVisibility(View.VISIBLE);
            holder.nearbaritem_title.setText(list.get(itemPosition).getTitle());
        }
        if (!TextUtils.isEmpty(huatishuzi)) {
            // The joined text goes through SmileUtils.getSmiledText and is set as a SPANNABLE
            // buffer so the returned spans are kept.
            Spannable span = SmileUtils.getSmiledText(context, huatishuzi);
            holder.nearbaritem_content.setVisibility(View.VISIBLE);
            holder.nearbaritem_content.setText(span, TextView.BufferType.SPANNABLE);
        } else {
            holder.nearbaritem_content.setVisibility(View.GONE);
        }
        // This runs after the content block, so for "G1" rows it overrides the visibility set
        // there: showtype "1" hides the content and any other value shows it. getShowtype() must
        // be non-null for "G1" rows.
        if (list.get(itemPosition).getInfotype().equals("G1")) {
            //近告消息
            holder.nearbaritem_nickname.setText(list.get(itemPosition).getAdername() == null ? "" : list.get(itemPosition).getAdername());
            if (list.get(itemPosition).getShowtype().equals("1")) {
                holder.nearbaritem_content.setVisibility(View.GONE);
            } else {
                holder.nearbaritem_content.setVisibility(View.VISIBLE);
            }
        } else {
            // For other rows the nickname is the source when it is non-empty, else the username,
            // else an empty string; an exception here is only printed and the row still binds.
            try {
                if (list.get(itemPosition).getSource() == null || "".equals(list.get(itemPosition).getSource())) {
                    holder.nearbaritem_nickname.setText((list.get(itemPosition).getUsername() == null ? "" : list.get(
                            itemPosition).getUsername()));
                } else {
                    holder.nearbaritem_nickname.setText(list.get(itemPosition).getSource());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no xiaoquname, the area name is looked up by the row's area code, so getArea must
        // return a non-null area for that code.
        holder.nearbaritem_xiaoquname.setText((list.get(itemPosition).getXiaoquname() == null
                || "".equals(list.get(itemPosition).getXiaoquname())) ? userDao.getArea(list.get(itemPosition).getAreacode()).getAreaname()
                : list.get(itemPosition).getXiaoquname());
        // The reply time is shown when present, and the post time otherwise; both go through
        // SolriZaDateTimeUtils.formatDateTime.
        if (TextUtils.isEmpty(list.get(itemPosition).getReplytime())) {
            holder.nearbaritem_time.setText(SolriZaDateTimeUtils.formatDateTime(list.get(
                    itemPosition).getPosttime()));
        } else {
            holder.nearbaritem_time.setText(SolriZaDateTimeUtils.formatDateTime(list.get(
                    itemPosition).getReplytime()));
        }
        holder.nearbaritem_collect.setText(list.get(itemPosition).getFavcount() == null ? "" : list.get(itemPosition).getFavcount());
        // An empty reply count falls back to the comment count; getReplycount() must be non-null,
        // since equals is called on it.
        if (list.get(itemPosition).getReplycount().equals("")) {
            holder.nearbaritem_commitcount.setText(list.get(itemPosition).getCommentcount());

        } else {
            holder.nearbaritem_commitcount.setText(list.get(itemPosition).getReplycount());
        }

        // One display config per bind, shared by every image load started for this row.
        BitmapDisplayConfig mConfig = new BitmapDisplayConfig();

        // Only "06" rows show the avatar. On success the bitmap is scaled by zoomImage so its
        // longer side is 100 dp and set as the background; on failure the background becomes
        // item_bg.
        if (list.get(itemPosition).getInfotype().equals("06")) {
            holder.barzhuimg.setVisibility(View.VISIBLE);
            mBitmapUtils.display(holder.barzhuimg, list.get(itemPosition).getPhoto(), mConfig, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView img, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                    Drawable drawable = new BitmapDrawable(zoomImage(bitmap));
                    img.setBackground(drawable);

                }

                @Override
                public void onLoadFailed(ImageView view, String uri, Drawable failedDrawable) {
                    view.setBackgroundResource(R.drawable.item_bg);
                }
            });
        } else {
            holder.barzhuimg.setVisibility(View.GONE);
        }

        // Copied into final locals so the click opens the user of the row bound here, even though
        // the listener fires later.
        final String userid = list.get(itemPosition).getUserid();
        final String usernick = list.get(itemPosition).getUsername();
        // The listener is attached even when the avatar is hidden; a hidden view gets no taps.
        holder.barzhuimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("userId", userid);
                intent.putExtra("usernick", usernick);
                context.startActivity(intent);

            }
        });
        // A new grid adapter on every bind; a null photo list gives an empty grid.
        ImageAdapter adapter = new ImageAdapter(context, list.get(itemPosition).getPhotos());
        holder.nearbaritem_grid.setAdapter(adapter);
        // With neither headimgs nor headimg, the layout follows the photo count: one photo shows a
        // single image, four photos use the grid with 2 passed to GridViewUtils, and any other
        // count uses the grid with 3. When either header image is present, the grid is hidden and
        // a single preview image is shown.
        if (TextUtils.isEmpty(list.get(itemPosition).getHeadimgs())
                && TextUtils.isEmpty(list.get(itemPosition).getHeadimg())) {
            //如果只有一条图片
            if (list.get(itemPosition).getPhotos() != null &&
                    list.get(itemPosition).getPhotos().size() == 1) {
                try {
                    // Other rows load the thumbnail (getLinkS) into singleimage and crop it to a
                    // centered square; "06" rows load the full link (getLink) into
                    // singleimage_dongtai with no crop callback. Any exception in this block is
                    // swallowed, which leaves the visibilities set so far.
                    if (!list.get(itemPosition).getInfotype().equals("06")) {
                        holder.nearbaritem_grid.setVisibility(View.GONE);
                        holder.singleimage_jingao.setVisibility(View.GONE);
                        holder.singleimage.setVisibility(View.VISIBLE);
                        holder.singleimage_dongtai.setVisibility(View.GONE);
                        mBitmapUtils
                                .display(holder.singleimage, list.get(itemPosition).getPhotos().get(0)
                                        .getLinkS(), mConfig, new BitmapLoadCallBack<ImageView>() {
                                    @Override
                                    public void onLoadCompleted(ImageView img, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                                                BitmapLoadFrom from) {
                                        img.setBackground(centerBitmap(bitmap));
                                    }

                                    @Override
                                    public void onLoadFailed(ImageView view, String uri, Drawable failedDrawable) {
                                        view.setBackgroundResource(R.color.lightgry);
                                    }
                                });
                    } else {
                        //如果是动态
                        holder.nearbaritem_grid.setVisibility(View.GONE);
                        holder.singleimage_jingao.setVisibility(View.GONE);
                        holder.singleimage.setVisibility(View.GONE);
                        holder.singleimage_dongtai.setVisibility(View.VISIBLE);
                        mBitmapUtils.display(
                                holder.singleimage_dongtai, list.get(
                                        itemPosition).getPhotos().get(
                                        0).getLink());
                    }
                } catch (Exception e) {
                }
            } else if (list.get(itemPosition).getPhotos() != null &&
                    list.get(itemPosition).getPhotos().size() == 4) {
                //4个
                try {
                    // Exceptions from the layout update are swallowed so the grid is still shown.
                    GridViewUtils.updateGridViewLayoutParams(holder.nearbaritem_grid,
                            2);
                } catch (Exception e) {
                }
                holder.nearbaritem_grid.setVisibility(View.VISIBLE);
                holder.singleimage_jingao.setVisibility(View.GONE);
                holder.singleimage.setVisibility(View.GONE);
                holder.singleimage_dongtai.setVisibility(View.GONE);
            } else {
                // In this branch headimgs is already null or empty; the grid shows for "06" rows
                // or when headimgs is null or "".
                if ((list.get(itemPosition).getInfotype().equals("06"))
                        || TextUtils.isEmpty(list.get(itemPosition).getHeadimgs())) {
                    try {
                        GridViewUtils.updateGridViewLayoutParams(holder.nearbaritem_grid,
                                3);
                    } catch (Exception e) {
                    }
                    holder.nearbaritem_grid.setVisibility(View.VISIBLE);
                    holder.singleimage_jingao.setVisibility(View.GONE);
                    holder.singleimage.setVisibility(View.GONE);
                    holder.singleimage_dongtai.setVisibility(View.GONE);
                } else {
                    holder.nearbaritem_grid.setVisibility(View.GONE);
                    holder.singleimage_jingao.setVisibility(View.GONE);
                    holder.singleimage.setVisibility(View.VISIBLE);
                    holder.singleimage_dongtai.setVisibility(View.GONE);
                    mBitmapUtils
                            .display(
                                    holder.singleimage,
                                    list.get(itemPosition).getHeadimgs(),
                                    mConfig,
                                    new BitmapLoadCallBack<ImageView>() {
                                        @Override
                                        public void onLoadCompleted(
                                                ImageView img,
                                                String uri,
                                                Bitmap bitmap,
                                                BitmapDisplayConfig config,
                                                BitmapLoadFrom from) {
                                            img.setBackground(centerBitmap(bitmap));
                                        }

                                        @Override
                                        public void onLoadFailed(
                                                ImageView view,
                                                String uri,
                                                Drawable failedDrawable) {
                                            view.setBackgroundResource(R.color.lightgry);
                                        }
                                    });
                }
            }
        } else {
            // The preview URL prefers headimgs and falls back to headimg.
            holder.nearbaritem_grid.setVisibility(View.GONE);
            holder.singleimage_dongtai.setVisibility(View.GONE);
            String yulantupian = "";
            if (TextUtils.isEmpty(list.get(itemPosition).getHeadimgs())) {
                yulantupian = list.get(itemPosition).getHeadimg();
            } else {
                yulantupian = list.get(itemPosition).getHeadimgs();
            }
            // Non-"G1" rows show the preview as a centered square crop in singleimage. "G1" rows
            // use fileimg when it is set and headimgs otherwise.
            if (!list.get(itemPosition).getInfotype().equals("G1")) {
                holder.singleimage.setVisibility(View.VISIBLE);
                holder.singleimage_jingao.setVisibility(View.GONE);
                mBitmapUtils.display(holder.singleimage, yulantupian, mConfig,
                        new BitmapLoadCallBack<ImageView>() {

                            @Override
                            public void onLoadCompleted(ImageView img,
                                                        String uri, Bitmap bitmap,
                                                        BitmapDisplayConfig config,
                                                        BitmapLoadFrom from) {
                                img.setBackground(centerBitmap(bitmap));
                            }

                            @Override
                            public void onLoadFailed(ImageView view,
                                                     String uri, Drawable failedDrawable) {
                                view.setBackgroundResource(R.color.lightgry);
                            }
                        });
            } else {
                String imgurl = "";
                if (TextUtils.isEmpty(list.get(itemPosition).getFileimg())) {
                    imgurl = list.get(itemPosition).getHeadimgs();
                } else {
                    imgurl = list.get(itemPosition).getFileimg();
                }
                // Show type "1" uses singleimage_jingao with setImageBitmap and no crop, scaled so
                // the bitmap's width matches the screen width; for example a 360x500 bitmap on a
                // 720-pixel screen becomes 720x1000.
                if (list.get(itemPosition).getShowtype().equals("1")) { //1为加载自定义
                    holder.singleimage.setVisibility(View.GONE);
                    holder.singleimage_jingao.setVisibility(View.VISIBLE);
                    // The width in pixels is read once per bind and captured for the callback.
                    final int windowswidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    mBitmapUtils.display(holder.singleimage_jingao, imgurl, mConfig,
                            new BitmapLoadCallBack<ImageView>() {

                                @Override
                                public void onLoadCompleted(ImageView img,
                                                            String uri, Bitmap bitmap,
                                                            BitmapDisplayConfig config,
                                                            BitmapLoadFrom from) {
                                    img.setImageBitmap(zoombitmap(bitmap, windowswidth));
                                    Log.e("xxxxxxxxxxx", "arg2.wid==" + bitmap.getWidth() + "arg2.height==" + bitmap.getHeight());
                                    Log.e("xxxxxxxxxxx", "img.wid==" + img.getWidth() + "img.height==" + img.getHeight() + "height=" + height);
                                }

                                @Override
                                public void onLoadFailed(ImageView view,
                                                         String uri, Drawable failedDrawable) {
                                    view.setBackgroundResource(R.color.lightgry);
                                }
                            });
                } else {
                    holder.singleimage.setVisibility(View.VISIBLE);
                    holder.singleimage_jingao.setVisibility(View.GONE);
                    // This keeps singleimage from taking taps in this "G1" layout; "G1" rows get
                    // no singleimage click listener below.
                    holder.singleimage.setClickable(false);
                    mBitmapUtils.display(holder.singleimage, imgurl, mConfig,
                            new BitmapLoadCallBack<ImageView>() {
                                @Override
                                public void onLoadCompleted(ImageView img,
                                                            String uri, Bitmap bitmap,
                                                            BitmapDisplayConfig config,
                                                            BitmapLoadFrom from) {
                                    img.setBackground(centerBitmap(bitmap));
                                }

                                @Override
                                public void onLoadFailed(ImageView view,
                                                         String uri, Drawable failedDrawable) {
                                    view.setBackgroundResource(R.color.lightgry);
                                }
                            });

                }
            }
        }
        // A cell tap opens PreViewActivity with the whole photo list and the tapped cell index.
        // The id passed as "seralid" is the topic id joined with the user id, and the photo list
        // must be Serializable at runtime because of the cast.
        holder.nearbaritem_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long lon) {

                Intent iteIntent = new Intent(context, PreViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("seralid", list.get(itemPosition).getTopicid() + list.get(itemPosition).getUserid());
                bundle.putSerializable("linklist", (Serializable) list.get(itemPosition).getPhotos());
                bundle.putInt("selected", position);
                iteIntent.putExtras(bundle);
                context.startActivity(iteIntent);
            }
        });
        // The single-image tap passes the info id, not the topic id, in "seralid", and passes
        // headimg as one image with "isdongtai" false; any exception while starting it is
        // swallowed.
        if (!list.get(itemPosition).getInfotype().equals("G1")) {
            holder.singleimage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent iteIntent = new Intent(context, PreViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("seralid", list.get(itemPosition).getInfoid() + list.get(itemPosition).getUserid());
                        bundle.putString("img", list.get(itemPosition).getHeadimg());
                        bundle.putInt("selected", 0);
                        bundle.putBoolean("isdongtai", false);
                        iteIntent.putExtras(bundle);
                        context.startActivity(iteIntent);
                    } catch (Exception e) {
                    }

                }
            });
        }
        // This opens the same preview as a grid tap, starting at the first photo; it is set on
        // every bind even when the view is hidden.
        holder.singleimage_dongtai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent iteIntent = new Intent(context, PreViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("seralid", list.get(itemPosition).getTopicid() + list.get(itemPosition).getUserid());
                    bundle.putSerializable("linklist", (Serializable) list.get(itemPosition).getPhotos());
                    bundle.putInt("selected", 0);
                    iteIntent.putExtras(bundle);
                    context.startActivity(iteIntent);
                } catch (Exception e) {
                }

            }
        });
        // Switches the app to the tapped row's area: MainActivity.isMyLocation is cleared, the
        // other-area flag is set, the area is saved as a JSON string built by concatenation, and
        // the other-area latitude and longitude are reset to 0.0 before the refresh broadcast.
        holder.nearbaritem_xiaoquname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String areacode = list.get(itemPosition).getAreacode();
                String xiaoquid = list.get(itemPosition).getXiaoquid();
                String xiaoquname = list.get(itemPosition).getXiaoquname();
                // Uses the same area-name fallback as the binding above when the row has no
                // xiaoquname.
                if (TextUtils.isEmpty(xiaoquname))
                    xiaoquname = userDao.getArea(areacode).getAreaname();
                MainActivity.isMyLocation = false;
                sharedUtils.setIsOtherArea(true);
                sharedUtils.setOthArea("{\"areacode\":\"" + areacode + "\",\"xiaoquid\":\"" + xiaoquid + "\",\"xiaoquname\":\"" + xiaoquname + "\"}");
                sharedUtils.setLatOther(0.0);
                sharedUtils.setLonOther(0.0);
                Intent ite = new Intent("com.jtkj.main.refresh");
                // With isMyHuati set, the broadcast carries "ismyhuati" true and the context is
                // finished as IMyCollectActivity2 when isbooMyHuati is also set, or as
                // IMyTopicActivity otherwise; a failed cast is swallowed.
                if (isMyHuati) {
                    ite.putExtra("ismyhuati", true);
                    context.sendBroadcast(ite);
                    try {
                        if (isbooMyHuati) {
                            ((IMyCollectActivity2) context).finish();
                        } else {
                            ((IMyTopicActivity) context).finish();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Here the cast is not guarded, so with only isbooMyHuati set the context must
                    // be an IMyCanyuPartyActivity. With neither flag set, only the broadcast is
                    // sent.
                    if (isbooMyHuati) {
                        ite.putExtra("ismyhuati", true);
                        context.sendBroadcast(ite);
                        ((IMyCanyuPartyActivity) context).finish();
                    } else {
                        context.sendBroadcast(ite);
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * Caches the views of one row so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        public WithScrollGridView nearbaritem_grid; //图片
        public TextView select_image;
        public TextView select_delete;
        public TextView nearbaritem_title; //标题
        public TextView nearbaritem_nickname; //昵称
        public TextView nearbaritem_xiaoquname; //小区名称
        public TextView nearbaritem_tuiguang_left; //推广标记
        public TextView nearbaritem_tuiguang_bottem;
        public TextView nearbaritem_tuiguang_right;
        public TextView nearbaritem_time; //时间
        public TextView nearbaritem_collect;
        public TextView nearbaritem_commitcount;
        public CheckBox nearbaritem_check;
        public TextView nearbaritem_content;
        public LinearLayout nearbaritem_linear;
        public ImageView singleimage;
        public ImageView singleimage_dongtai;
        public ImageView singleimage_jingao;
        public TextView solriza_simage;
        public LinearLayout nearbaritem_linear_cllection;
        public ImageView barzhuimg;
    }


    /**
     * Uses the same centered square crop as centerBitmap and is used for grid cells. A null
     * bitmap, or any exception while cropping, gives null, and the cell's background is then
     * cleared.
     */
    private Drawable centerSquareScaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = null;
        try {
            int wid = bitmap.getWidth();
            int hi = bitmap.getHeight();
            int squareWid = 0, squareHi = 0, x = 0, y = 0;
            Bitmap squareBitmap;
            // The shorter side becomes the square size and the excess on the longer side is split
            // evenly, for example 300x200 gives a 200 square starting at x=50.
            if (wid >= hi) {
                // 宽大于等于高 裁掉左右两边
                squareWid = squareHi = hi;
                x = (wid - hi) / 2;
                y = 0;
                squareBitmap = Bitmap.createBitmap(bitmap, x, y, squareWid, squareHi);
            } else {
                // 高大于宽 裁掉上下两边
                squareWid = squareHi = wid;
                x = 0;
                y = (hi - wid) / 2;
                squareBitmap = Bitmap.createBitmap(bitmap, x, y, squareWid, squareHi);
            }
            if (squareBitmap != bitmap) {
                drawable = new BitmapDrawable(squareBitmap);
            } else {
                drawable = new BitmapDrawable(bitmap);
            }
        } catch (Exception e) {
        }
        return drawable;
    }

    /**
     * Only stores the flag; the checkboxes change on the next bind because no notifyDataSetChanged
     * is called here.
     */
    public void settag(boolean showCheck) {
        this.showCheck = showCheck;
    }

    /**
     * Returns the live map and not a copy, so the selected row is the key whose value is true;
     * entries for unchecked rows may hold null.
     */
    public Map<Integer, Boolean> getchecks() {
        return map;
    }

    /**
     * Drops all selections without redrawing; the rows show unchecked after the next
     * notifyDataSetChanged.
     */
    public void clear() {
        map.clear();
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, to round to the nearest
     * pixel; for example 100 dp at density 2.0 gives 200.5, which becomes 200.
     */
    public int Dp2Px(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 按得到的尺寸进行缩放处理
     *
     * @param bgimage   原始图片
     * @return 返回缩放后的图片
     */
    private Bitmap zoomImage(Bitmap bgimage) {
        // 得到图片的宽，高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        float sc = 0;
        // Scales the longer side to 100 dp and keeps the aspect ratio; for example a 400x200
        // bitmap at density 2.0 gets sc = 200 / 400 = 0.5 and becomes 200x100. The bitmap must be
        // non-null.
        if (width >= height) {
            sc = Dp2Px(100) / width;
        } else {
            sc = Dp2Px(100) / height;
        }
        //取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(sc, sc);
        //得到新的图片
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    /**
     * Uses one scale for both axes so the aspect ratio is kept and only the width is matched to
     * windowswidth; the last createBitmap argument turns on filtering while scaling.
     */
    private Bitmap zoombitmap(Bitmap bitmap, int windowswidth) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = (float) windowswidth / w;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

    }

    //	图片居中
    private Drawable centerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = null;
        try {
            int wid = bitmap.getWidth();
            int hi = bitmap.getHeight();
            int squareWid = 0, squareHi = 0, x = 0, y = 0;
            Bitmap squareBitmap;
            // A portrait bitmap is cropped from the middle vertically, for example 200x300 gives a
            // 200 square starting at y=50. A square input takes the first branch with x=0.
            if (wid >= hi) {
                // 宽大于高 裁掉左右两边
                squareWid = squareHi = hi;
                x = (wid - hi) / 2;
                y = 0;
                squareBitmap = Bitmap.createBitmap(bitmap, x, y, squareWid, squareHi);
            } else {
                // 高大于宽 裁掉上下两边
                squareWid = squareHi = wid;
                x = 0;
                y = (hi - wid) / 2;
                squareBitmap = Bitmap.createBitmap(bitmap, x, y, squareWid, squareHi);
            }
            // Both branches wrap the result in a BitmapDrawable; the drawable is set as a
            // background, which stretches it to the view bounds.
            if (squareBitmap != bitmap) {
                drawable = new BitmapDrawable(squareBitmap);
            } else {
                drawable = new BitmapDrawable(bitmap);
            }
        } catch (Exception e) {
        }
        return drawable;
    }


    /**
     * Fills each grid cell with one photo thumbnail. The constructor assigns the outer adapter's
     * layoutInflater, since this inner class declares none of its own, and getView below uses that
     * shared field.
     */
    class ImageAdapter extends BaseAdapter {

        Context context;
        List<SolriZaPhotoBean> list;

        public ImageAdapter(Context context, List<SolriZaPhotoBean> list) {
            layoutInflater = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A row without a photo list has no cells.
            return this.list == null ? 0 : this.list.size();

        }

        /**
         * Only called for positions below getCount, so a null list is never read here.
         */
        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the outer ViewHolder type; only solriza_simage is filled for grid cells.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.nearbarimage_item, null);
                holder.solriza_simage = (TextView) convertView.findViewById(R.id.solriza_simage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The full-size link is stored as the cell's tag, while the load below fetches only
            // the thumbnail link, or an empty string when it is null.
            holder.solriza_simage.setTag(list.get(position).getLink());

            // A final copy lets the anonymous callback reach this cell's holder; the cropped
            // square is set as the background, and exceptions while setting it are swallowed.
            final ViewHolder holder1 = holder;
            mBitmapUtils.display(holder.solriza_simage, list.get(position).getLinkS() == null ? "" : list.get(position).getLinkS(), new BitmapLoadCallBack<View>() {
                @Override
                @SuppressLint("NewApi")
                public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                    try {
                        holder1.solriza_simage.setBackgroundDrawable(centerSquareScaleBitmap(bitmap));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadFailed(View view, String uri, Drawable failedDrawable) {
                    view.setBackgroundResource(R.color.lightgry);
                }
            });
            return convertView;
        }
    }

}
