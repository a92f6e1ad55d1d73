/*
 * A list adapter that renders an ordered sequence of body entries. Each row shows HTML text in a
 * web view, an image, up and down move buttons, and an add button that opens an insert panel. Row
 * data lives in items plus four string lists that remove and insert keep aligned by index, so a
 * move is a remove followed by an insert at the neighbouring index. list_hide holds one flag per
 * row that chooses between the add button and the insert panel, and inithide resets it. Every
 * click starts another activity and passes the row index in its extras.
 */
package com.solriza.android.tuwen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.solriza.android.R;
import com.solriza.android.photoselect.PhotoSelectorActivity;
import com.solriza.android.tuwen.iviews.MyWebview;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class AMDragRateAdapter extends BaseAdapter {

    private Context context;
    /**
     * The row source: getCount, getItem and the move guards all read its current size and
     * contents.
     */
    List<BianJiActivity.body> items;
    /**
     * These lists are index-aligned with items; insert fills them from the item's src, src2, coin
     * and coin2 fields in that order.
     */
    private List<String> list_img,list_img2, list_str,list_str2;
    /**
     * One flag per row: true shows the insert panel in place of the add button; getView reads it
     * by position, so it must hold an entry for every row.
     */
    private List<Boolean> list_hide;
    private boolean isshow = false;

    public AMDragRateAdapter(Context context, List<BianJiActivity.body> items,List<String> list_str,List<String> list_str2, List<String> list_img,List<String> list_img2, List<Boolean> list_hide) {
        this.context = context;
        this.items = items;
        this.list_img = list_img;
        this.list_img2 = list_img2;
        this.list_str = list_str;
        this.list_str2 = list_str2;
        this.list_hide = list_hide;
        // A single loader is shared by all rows; add_photo is shown both while an image loads and
        // when loading fails.
        this.bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.add_photo);
        bitmapUtils.configDefaultLoadingImage(R.drawable.add_photo);

    }

    /**
     * Clears and refills the caller's list in place with exactly items.size() false entries, so
     * every row reads as closed and getView's per-position lookup stays in range.
     */
    public void inithide() {
        list_hide.clear();
        for (int i = 0; i < items.size(); i++) {
            list_hide.add(false);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes whenever it moves.
        return position;
    }

    /**
     * Removes the same index from items and the four aligned lists, then redraws; list_hide keeps
     * its size.
     */
    public void remove(int position) {
        this.items.remove(position);
        this.list_img.remove(position);
        this.list_img2.remove(position);
        this.list_str.remove(position);
        this.list_str2.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Inserts at position, shifting later rows by one (position equal to size appends), then
     * redraws.
     */
    public void insert(BianJiActivity.body item, int position) {
        this.items.add(position, item);
        this.list_img.add(position, item.src);
        this.list_img2.add(position, item.src2);
        this.list_str.add(position, item.coin);
        this.list_str2.add(position, item.coin2);
        notifyDataSetChanged();
    }
    BitmapUtils bitmapUtils;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BianJiActivity.body item = (BianJiActivity.body) getItem(position);
        final ViewHolder holder;
        // Views are recycled: a new row caches its child views in a ViewHolder stored as the tag,
        // and a reused view takes them back from the tag.
        if (convertView == null) {
            //初始化ViewHolder
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item2, null);
            //初始化本Item中的控件
            holder.tvTitle = (MyWebview) convertView.findViewById(R.id.tvTitle);
            holder.ivCountryLogo = (ImageView) convertView.findViewById(R.id.ivCountryLogo);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.click_remove);
            holder.draghandler = (ImageView) convertView.findViewById(R.id.drag_handle);
            holder.add_rel = (RelativeLayout) convertView.findViewById(R.id.add_rel);
            holder.item_add = (ImageView) convertView.findViewById(R.id.add);
            holder.add_img = (TextView) convertView.findViewById(R.id.add_img);
            holder.add_text = (TextView) convertView.findViewById(R.id.add_text);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.add_linear);
            holder.bianji = (RelativeLayout) convertView.findViewById(R.id.bianji);
            holder.up = (ImageView) convertView.findViewById(R.id.move_up);
            holder.down = (ImageView) convertView.findViewById(R.id.move_down);
            //将holder和Item绑定
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set visibility explicitly because a recycled view keeps its last state;
        // with one row, both up and down are hidden.
        if (position == 0) {
            holder.up.setVisibility(View.GONE);
        }else{
            holder.up.setVisibility(View.VISIBLE);
        }

        if(position == items.size()-1){
            holder.down.setVisibility(View.GONE);
        }else{
            holder.down.setVisibility(View.VISIBLE);
        }

        // The item's coin string is rendered as HTML with no base URL.
        holder.tvTitle.loadDataWithBaseURL(null, item.coin, "text/html", "utf-8", null);

        if (list_hide.get(position)) {
            holder.item_add.setVisibility(View.GONE);
            holder.linearLayout.setVisibility(View.VISIBLE);
        } else {
            holder.item_add.setVisibility(View.VISIBLE);
            holder.linearLayout.setVisibility(View.GONE);
        }
        // The callback sets the bitmap as the background rather than the image source; on failure
        // the background falls back to add_photo.
        BitmapDisplayConfig mconConfig = new BitmapDisplayConfig();
        bitmapUtils.display(holder.ivCountryLogo, item.src, mconConfig, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                Drawable d = new BitmapDrawable(bitmap);
                imageView.setBackgroundDrawable(d);
            }

                   @Override
                   public void onLoadFailed(ImageView imageView, String url, Drawable failedDrawable) {
                       imageView.setBackgroundResource(R.drawable.add_photo);
                   }
               });

        // An image that is non-empty and not the literal text "null" opens ImageActivity with the
        // image and index; otherwise the photo picker opens with the row index under "items".
        holder.ivCountryLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(item.src) && !item.src.equals("null")) {
                    intent = new Intent(context, ImageActivity.class);
                    bundle.putString("image",item.src);
                    bundle.putInt("index", position);

                }else{
                    intent = new Intent(context, PhotoSelectorActivity.class);
                    bundle.putBoolean("isheadimg", true);
                    bundle.putBoolean("issrc",true);
                    bundle.putInt("items",position);
                }

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Resets every flag so that any open insert panel closes on the next redraw.
        holder.add_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inithide();
                notifyDataSetChanged();
            }
        });

        // Only one panel can be open at a time: all flags are reset, then this row's flag is set;
        // visibility is also set directly so this view changes at once.
        holder.item_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inithide();
                list_hide.set(position, true);
                BianJiActivity.setfootshow();
                notifyDataSetChanged();
                holder.item_add.setVisibility(View.GONE);
                holder.linearLayout.setVisibility(View.VISIBLE);
            }
        });

        // Closes the panel and opens the text editor for a new entry at this index, with
        // placeholder text and isadd set.
        holder.add_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.item_add.setVisibility(View.VISIBLE);
                holder.linearLayout.setVisibility(View.GONE);
                inithide();
                Intent intent = new Intent(context, BianJiTextActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("text", "点击添加内容");
                bundle.putBoolean("bianji", true);
                bundle.putInt("index", position);
                bundle.putBoolean("isadd",true);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Closes the panel and opens the photo picker to add an image at this index, passing the
        // index under "items".
        holder.add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inithide();
                holder.item_add.setVisibility(View.VISIBLE);
                holder.linearLayout.setVisibility(View.GONE);
                Intent intent = new Intent(context, PhotoSelectorActivity.class);
                intent.putExtra("items", position);
                intent.putExtra("isadd",true);
                context.startActivity(intent);
            }
        });

        // The text is read from items when the click happens, so the editor receives the row's
        // current content.
        holder.tvTitle.setOnMyclick(new MyWebview.OnMyClickListener() {
            @Override
            public void onMyClick() {
                Intent intent = new Intent(context, BianJiTextActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("text", items.get(position).getCoin());
                bundle.putBoolean("bianji", true);
                bundle.putInt("index", position);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The move runs as a remove then an insert, and each step redraws; for example, B at index
        // 1 in [A,B,C] becomes [A,C] and then [B,A,C].
        holder.up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position !=0){
                    holder.bianji.setAnimation(AnimUtil.moveToViewLocation());
                    remove(position);
                    insert(item,position -1);
                }
            }
        });

        // For example, with [A,B,C,D] and position 1, the remove gives [A,C,D] and inserting at 2
        // gives [A,C,B,D]; the guard checks the size at click time.
        holder.down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position != items.size()-1){
                    holder.bianji.setAnimation(AnimUtil.moveToViewBottom());
                    remove(position);
                    insert(item,position+1);
                }

            }
        });
        return convertView;

    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        MyWebview tvTitle;
        ImageView ivCountryLogo;
        ImageView ivDelete;
        LinearLayout linearLayout;
        ImageView draghandler;
        RelativeLayout add_rel;
        ImageView item_add;
        TextView add_img;
        TextView add_text;
        RelativeLayout bianji;
        ImageView up,down;
    }
}
