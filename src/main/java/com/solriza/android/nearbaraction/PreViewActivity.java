/*
 * Full-screen image viewer that pages through photo beans passed in the launching Intent, or
 * through one image when isdongtai is false. The inner PagerAdapter builds a PhotoView per page.
 * It shows a copy from the cache directory when one exists, and otherwise downloads the image,
 * writes it into the cache and shows it from there. A tap on the image view or a long press on a
 * page opens an ActionSheet, whose entry 0 copies the current page's cached file into the export
 * directory and registers it with the media store. onDestroy empties the cache directory.
 */
package com.solriza.android.nearbaraction;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.solriza.android.R;
import com.solriza.android.bean.SolriZaPhotoBean;
import com.solriza.android.iviews.ActionSheet;
import com.solriza.android.iviews.photoview.PhotoView;
import com.solriza.android.tools.MyLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/***
 * 图片浏览页面
 *
 */
public class PreViewActivity extends Activity implements ActionSheet.OnActionSheetSelected,
        DialogInterface.OnCancelListener {
    /**
     * Configured in onCreate with the loading drawable for both the in-progress and the failed
     * state, so a page that cannot load keeps showing the loading image.
     */
    private BitmapUtils mBitmapUtils;// 展示圖片的工具
    private ViewPager preview_viewpager;
    private ImageView imageview;
    /**
     * Reused as scratch: onCreate points it at the cache directory, then every instantiateItem
     * call overwrites it with that page's cache file.
     */
    private File file = null;// 圖片保存文件
    /**
     * Cache directory for downloaded pages. The adapter and the save action read files back from
     * here, and onDestroy deletes them.
     */
    private String filename = android.os.Environment.getExternalStorageDirectory()
            .getPath() + "/Solriza/solriza_image/";// 文件保存目录
    /**
     * Export directory written by saveFile2 and shown in the toast after a save.
     */
    private String filename2 = android.os.Environment.getExternalStorageDirectory()
            .getPath() + "/Solriza/";// 文件保存目录
    /**
     * Pages shown by the adapter. It is replaced by the Intent's list when isdongtai is true, and
     * otherwise holds only the one bean added in onCreate.
     */
    private List<SolriZaPhotoBean> list = new ArrayList<SolriZaPhotoBean>();
    /**
     * Index of the page opened first, taken from the extras.
     */
    private int selected = 0;// 当前选中图片
    private TextView txt_preview = null;// 图片数量
    /**
     * Denominator of the counter text; forced to 1 in the single-image case.
     */
    private int size = 0;// 图片数量
    private Button preview_back = null;
    /**
     * Written both by the download callbacks and by the save action, so it holds whichever bitmap
     * was handled last.
     */
    Bitmap bitmap = null;
    String fileString = null;
    boolean isdongtai = true;// 是否为动态图片列表
    String headimg = "";// 头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preview);
        // The cache directory is created before any page is built, so the adapter's exists checks
        // look in a real directory.
        file = new File(filename);
        file.mkdirs();// 建立文件夹
        // The launching Intent must carry extras, with "selected" and, when isdongtai is true, the
        // serializable "linklist"; a missing "isdongtai" counts as true.
        isdongtai = getIntent().getExtras().getBoolean("isdongtai", true);
        if (isdongtai) {
            list = (java.util.List<SolriZaPhotoBean>) getIntent().getExtras()
                    .getSerializable("linklist");
        } else {
            headimg = getIntent().getExtras().getString("img");
        }

        selected = getIntent().getExtras().getInt("selected");
        // Taken before the single bean is appended below, so in the single-image case this is 0
        // until it is overwritten with 1 further down.
        size = list.size();

        mBitmapUtils = new BitmapUtils(this);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.loading);// 加载失败时显示的默认图片
        mBitmapUtils.configDefaultLoadingImage(R.drawable.loading);// 显示网络下载图片过程中使用的
        if (!isdongtai) {
            // Wraps headimg in a bean so the adapter can treat one image as a one-item list; the
            // adapter reads it back through getHeadimgs.
            SolriZaPhotoBean solriZaPhotoBean = new SolriZaPhotoBean("", "", "", headimg);
            list.add(solriZaPhotoBean);
        }
        preview_viewpager = (ViewPager) findViewById(R.id.preview_viewpager);
        imageview = (ImageView) findViewById(R.id.preview_img);
        txt_preview = (TextView) findViewById(R.id.txt_preview);
        preview_back = (Button) findViewById(R.id.preview_back);
        preview_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        preview_viewpager.setAdapter(new MyAdapter());
        // Passing false jumps straight to the chosen page without animating across the earlier
        // ones.
        preview_viewpager.setCurrentItem(selected, false);
        if (!isdongtai) {
            size = 1;
        }
        // The counter is one-based: with selected 2 and 5 images it shows "3/5".
        txt_preview.setText(String.valueOf(selected + 1) + "/" + String.valueOf(size));
        preview_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes; size does not change after onCreate.
                txt_preview.setText(String.valueOf(position + 1) + "/"
                        + String.valueOf(size));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The activity is both the selection and the cancel listener, so the chosen entry
                // arrives in onClick(int).
                ActionSheet.showSheet(PreViewActivity.this, PreViewActivity.this, PreViewActivity.this);
            }
        });
    }

    /**
     * 文件保存方法
     *
     * @param bm
     * @param fileName
     * @throws IOException
     */
    private void saveFile(Bitmap bm, String fileName) throws IOException {
        // Writes the bitmap as a JPEG at quality 100 into the cache directory under fileName,
        // replacing any file of that name. The directory is created again in case it is gone. The
        // download callbacks call this so that later displays and the save action can read the
        // image from disk.
        String path = android.os.Environment.getExternalStorageDirectory().getPath()
                + "/Solriza/solriza_image/";
        File dirFile = new File(path);
        dirFile.mkdirs();
        File myCaptureFile = new File(path + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();

    }

    /**
     * 文件保存方法
     *
     * @param bm
     * @param fileName
     * @throws IOException
     */
    private void saveFile2(Bitmap bm, String fileName) throws IOException {
        // Does the same write as saveFile but into the export directory. It then makes the image
        // visible to the gallery: insertImage adds it to the media store, and the broadcast asks
        // the media scanner to index the written file.
        String path = android.os.Environment.getExternalStorageDirectory().getPath()
                + "/Solriza/";
        File dirFile = new File(path);
        dirFile.mkdirs();
        File myCaptureFile = new File(path + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();

        // A FileNotFoundException here is only printed; the JPEG already on disk stays, and the
        // scan broadcast still goes out.
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    myCaptureFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                + path + fileName)));

    }

    /**
     * 适配器
     *
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per bean, so the single-image case always has exactly one page.
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity check
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Pages leaving the pager's kept range are removed. Coming back runs instantiateItem
            // again, which then finds the cached file.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The cache file name is the last "/" segment of getLink, or of getHeadimgs in the
            // single-image case. For example, "a/b/pic.jpg" gives "pic.jpg", and "a/b/" gives "b"
            // because split drops trailing empty strings.
            final PhotoView view = new PhotoView(PreViewActivity.this);
            view.setLongClickable(true);
            try {
                if (isdongtai) {
                    file = new File(filename
                            + list.get(position).getLink()
                            .split("/")[list.get(position).getLink().split("/").length - 1]);
                } else {
                    file = new File(filename
                            + list.get(position).getHeadimgs()
                            .split("/")[list.get(position).getHeadimgs().split("/").length - 1]);
                }
                // A cached copy is shown from its local path, and nothing is downloaded.
                if (file.exists()) {
                    if (isdongtai) {
                        mBitmapUtils.display(view, filename
                                + list.get(position).getLink()
                                .split("/")[list.get(position).getLink().split("/").length - 1]);
                    } else {
                        mBitmapUtils.display(view, filename
                                + list.get(position).getHeadimgs()
                                .split("/")[list.get(position).getHeadimgs().split("/").length - 1]);

                    }
                } else {
                    // Not cached yet: the image is loaded from the link. On completion it is
                    // stored in the cache and the view is pointed at the cached path.
                    if (isdongtai) {
                        mBitmapUtils.display(view, list.get(position).getLink(),
                                new BitmapLoadCallBack<View>() {

                                    @Override
                                    public void onLoadCompleted(View container,
                                                                String uri, Bitmap bitmap,
                                                                BitmapDisplayConfig config,
                                                                BitmapLoadFrom from) {
                                        try {
                                            // These shared fields end up describing whichever
                                            // download finished last, which need not be the
                                            // visible page.
                                            PreViewActivity.this.bitmap = bitmap;
                                            fileString = list.get(position).getLink()
                                                    .split("/")[list.get(position).getLink().split("/").length - 1];
                                            saveFile(
                                                    bitmap,
                                                    list.get(position).getLink()
                                                            .split("/")[list.get(position)
                                                            .getLink().split("/").length - 1]);
                                            // If saveFile throws, the IOException is swallowed and
                                            // this redisplay is skipped.
                                            mBitmapUtils.display(view, filename
                                                    + list.get(position).getLink()
                                                    .split("/")[list.get(position).getLink().split("/").length - 1]);
                                        } catch (IOException e) {
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(View container,
                                                             String uri, Drawable drawable) {

                                    }
                                });

                    } else {
                        // Same download, cache and redisplay path for the single image, keyed on
                        // getHeadimgs.
                        mBitmapUtils.display(view, list.get(position).getHeadimgs(),
                                new BitmapLoadCallBack<View>() {

                                    @Override
                                    public void onLoadCompleted(View container,
                                                                String uri, Bitmap bitmap,
                                                                BitmapDisplayConfig config,
                                                                BitmapLoadFrom from) {
                                        try {
                                            PreViewActivity.this.bitmap = bitmap;
                                            fileString = list.get(position).getHeadimgs()
                                                    .split("/")[list.get(position).getHeadimgs().split("/").length - 1];
                                            saveFile(
                                                    bitmap,
                                                    list.get(position).getHeadimgs()
                                                            .split("/")[list.get(position)
                                                            .getHeadimgs().split("/").length - 1]);
                                            mBitmapUtils.display(view, filename
                                                    + list.get(position).getHeadimgs()
                                                    .split("/")[list.get(position).getHeadimgs().split("/").length - 1]);
                                        } catch (IOException e) {
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(View container,
                                                             String uri, Drawable drawable) {

                                    }
                                });
                    }

                }
                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        ActionSheet.showSheet(PreViewActivity.this, PreViewActivity.this, PreViewActivity.this);
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
            } catch (Exception e) {
                // Any failure while setting up the page, such as a null link, is only logged; the
                // page is still added below.
                MyLog.e("PreViewActivity", e);
            }
            // The page index becomes the view id.
            view.setId(position);
            container.addView(view, 0);
            return view;

        }

    }

    @Override
    protected void onDestroy() {
        // Empties the cache directory, so every download is dropped when the viewer closes; the
        // directory itself and the exported copies stay.
        deleteAllFiles(new File(filename));
        super.onDestroy();
    }

    /**
     * 文件删除方法
     *
     * @param root
     */
    private void deleteAllFiles(File root) {
        // listFiles returns null for a plain file or a missing directory, which ends the
        // recursion. Subdirectories are emptied but not deleted themselves.
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {

                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                } else {
                    if (f.exists()) { // 判断是否存在
                        // On a plain file this recursive call returns at once because listFiles
                        // gives null; the file is then deleted.
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                            MyLog.e("PreViewActivity-deleteAllFiles", e);
                        }
                    }
                }
            }

    }

    /**
     * Dismissing the action sheet needs no action.
     */
    @Override
    public void onCancel(DialogInterface arg0) {

    }

    @Override
    public void onClick(int which) {
        // Entry 0 is the save action; every other index is ignored.
        switch (which) {
            case 0:
                try {
                    // 保存当前显示的图片（缓存文件），而不是最后加载完的那张
                    String link = isdongtai ? list.get(preview_viewpager.getCurrentItem()).getLink() : list.get(0).getHeadimgs();
                    // Takes the part after the last '/': "a/b/pic.jpg" gives "pic.jpg", and a link
                    // with no '/' is used whole because lastIndexOf returns -1.
                    fileString = link.substring(link.lastIndexOf('/') + 1);
                    // Reads from the cache directory rather than the download, so only pages the
                    // adapter has already saved can be exported.
                    bitmap = BitmapFactory.decodeFile(filename + fileString);
                    // 图片还没加载到缓存时没有可保存的
                    if (bitmap == null) {
                        break;
                    }
                    saveFile2(bitmap, fileString);
                    // The toast shows the export path just written.
                    Toast.makeText(PreViewActivity.this, filename2 + fileString, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

}
