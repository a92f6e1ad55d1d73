/*
 * Builds a profile screen shown after login, seeded from the stored login id, key and mobile
 * number, with a default nickname made from the last four digits of that number. Tapping the
 * avatar, name, gender and the two circle rows opens a photo picker, editor screens or a gender
 * dialog. Results come back either through onActivityResult, for the photo, which is then
 * uploaded, or through a broadcast receiver that rewrites the matching labels. The receiver is
 * registered at the end of onCreate and removed in onDestroy. The login button moves on to
 * MainActivity and closes this screen.
 */
package com.solriza.android.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.dao.UserDao;
import com.solriza.android.iviews.UIPopwindowPhoto;
import com.solriza.android.meaction.DialogMeUpdateSex;
import com.solriza.android.meaction.MeUpdateNameActivity;
import com.solriza.android.meaction.MeUpdateQuanActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OneLoginActivity extends Activity implements View.OnClickListener{
    private File file;
    private BitmapUtils mBitmapUtils;
    private String photo;
    private UserDao userDao;
    /**
     * Together with bundle, reused by several onClick cases, each of which overwrites both before
     * starting its screen.
     */
    private Intent intent;
    private Bundle bundle;
    private SharedUtils sharedUtils;
    private TextView onelogin_infoheader = null;
    private Button onelogin_login = null;
    private String userinfo = "";
    private String nickname = "";
    private String genderdesc = "";
    private String homenickname = "";
    private String worknickname = "";
    private String nickname1 = "";
    private String mobile = "";
    /**
     * The same external-storage directory that saveFile builds its path from.
     */
    private String hearderfile = Environment.getExternalStorageDirectory().getPath()
            + "/Solriza/solriza_image/";
    /**
     * Holds the handler of the most recent upload and is replaced on every call to uploadPhoto.
     */
    private HttpHandler<String> photoHandler = null;
    /**
     * Starts as "0" and is replaced in initData by the stored login id, which uploadPhoto sends.
     */
    private String userid = "0";
    private String loginkey;
    private TextView onelogin_name;
    private RelativeLayout onelogin_mylocation;
    private RelativeLayout onelogin_myxingbie_rel;
    private RelativeLayout onelogin_shemghuoquan_rel;
    private RelativeLayout onelogin_gongzuoquan_rel;
    private TextView onelogin_mysex;
    private TextView onelogin_shemghuoquan_tv;
    private TextView onelogin_gongzuoquan_tv;
    private String select_name;
    private TextView onelogin_nicheng_tv;
    protected static final Object ACTION_NAME = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initview must run before initData and addlistener, since both use the views it looks up.
        // The receiver is registered last and unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onelogin);
        initview();
        initData();
        addlistener();
        registerBroadcastReceiver();
    }
    private void initview(){
        onelogin_login = (Button) findViewById(R.id.onelogin_login);
        onelogin_name = (TextView) findViewById(R.id.onelogin_name);
        onelogin_nicheng_tv = (TextView) findViewById(R.id.onelogin_nicheng_tv);
        onelogin_mysex = (TextView) findViewById(R.id.onelogin_mysex);
        onelogin_shemghuoquan_tv = (TextView) findViewById(R.id.onelogin_shemghuoquan_tv);
        onelogin_gongzuoquan_tv = (TextView) findViewById(R.id.onelogin_gongzuoquan_tv);
        onelogin_infoheader = (TextView) findViewById(R.id.onelogin_infoheader);
        onelogin_mylocation = (RelativeLayout) findViewById(R.id.onelogin_mylocation);
        onelogin_myxingbie_rel = (RelativeLayout) findViewById(R.id.onelogin_myxingbie_rel);
        onelogin_shemghuoquan_rel = (RelativeLayout) findViewById(R.id.onelogin_shemghuoquan_rel);
        onelogin_gongzuoquan_rel = (RelativeLayout) findViewById(R.id.onelogin_gongzuoquan_rel);
    }
    private void addlistener(){
        onelogin_mylocation.setOnClickListener(this);
        onelogin_myxingbie_rel.setOnClickListener(this);
        onelogin_shemghuoquan_rel.setOnClickListener(this);
        onelogin_gongzuoquan_rel.setOnClickListener(this);
        onelogin_login.setOnClickListener(this);
        onelogin_infoheader.setOnClickListener(this);
    }
    @Override
    public void onClick(View arg0) {
        // Dispatches on the id of the clicked view, and each case handles one of the views wired
        // up in addlistener.
        switch (arg0.getId()) {
        case R.id.me_info_back:
            finish();
            break;
        case R.id.onelogin_infoheader: {
            Intent intent = new Intent(this, UIPopwindowPhoto.class);
            // Request code 111 is the value onActivityResult checks before reading the chosen
            // photo path.
            startActivityForResult(intent, 111);
            break;
        }

        case R.id.onelogin_mylocation:
            // Passes the current nickname label so the editor can show it. A new name that arrives
            // later on the name action is applied to both name labels by mBroadcastReceiver.
            intent = new Intent(this, MeUpdateNameActivity.class);
            bundle = new Bundle();
            bundle.putString("info_name", onelogin_nicheng_tv.getText().toString());
            bundle.putString("switch_activity","1");
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case R.id.onelogin_myxingbie_rel:
            DialogMeUpdateSex updatesex = new DialogMeUpdateSex(
                    OneLoginActivity.this, new DialogMeUpdateSex.getsex() {
                        @Override
                        public void sex(String gender) {
                            // Any gender other than "M", null included, shows the second label.
                            if ("M".equals(gender)) {
                                onelogin_mysex.setText("男");
                            } else {
                                onelogin_mysex.setText("女");
                            }
                            // The receiver registered below listens for this action, but it has no
                            // branch for it. The label has already been set directly above.
                            Intent mIntent = new Intent("com.solriza.android.meaction.sex");
                            sendBroadcast(mIntent);
                        }
                    });
            updatesex.show();
            break;
        case R.id.onelogin_shemghuoquan_rel:
            // The "switch_activity1" extra is "1" here and "2" for the work row below. The life
            // and work broadcasts update the two circle labels separately.
            intent = new Intent(this, MeUpdateQuanActivity.class);
            bundle = new Bundle();
            bundle.putString("switch_activity1", "1");
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case R.id.onelogin_gongzuoquan_rel:
            intent = new Intent(this, MeUpdateQuanActivity.class);
            bundle = new Bundle();
            bundle.putString("switch_activity1", "2");
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case R.id.onelogin_login:
            // finish removes this screen, so Back from MainActivity does not return to it.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            break;
        }
    }

    private void initData() {
        userDao = new UserDao(this);
        // Reads from the "login" store, from which the id, the login key and the mobile number
        // below all come.
        sharedUtils = new SharedUtils(this, "login");
        userinfo = userDao.getInfo(sharedUtils.getUserid());
        mBitmapUtils = new BitmapUtils(this);
        // A grey colour resource is used both while the avatar loads and when loading fails.
        mBitmapUtils.configDefaultLoadFailedImage(R.color.lightgry);
        mBitmapUtils.configDefaultLoadingImage(R.color.lightgry);
        userid = sharedUtils.getUserid();
        loginkey = sharedUtils.getLoginkey();
        mobile = sharedUtils.getUser();
            // With an empty number, the name labels keep whatever text the layout gives them.
            if (!"".equals(mobile)) {
                // Takes the last four characters, so the number must be at least four long. For
                // example, 13812345678 gives 5678, and both labels read 路人5678.
                String str = mobile.substring(mobile.length() - 4, mobile.length());
                onelogin_name.setText("路人"+str);
                onelogin_nicheng_tv.setText("路人"+str);
            }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // The photo screen returns a file path in the "data" extra. The file field must be set
            // before uploadPhoto, because the upload reads it from the field.
            photo = data.getStringExtra("data");
            file = new File(photo);
            // Shows the local file at once, before the upload has finished.
            mBitmapUtils.display(onelogin_infoheader, file.getAbsolutePath());
            uploadPhoto();
        }

    }
    /**
     * Writes the bitmap as a PNG into the app image directory under the given name, creating the
     * directory first. PNG is lossless, so the quality value of 100 has no effect.
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        String path = Environment.getExternalStorageDirectory().getPath()+ "/Solriza/solriza_image/";
        File dirFile = new File(path);
        // Any failure of mkdirs is not checked here. It surfaces as an IOException from
        // FileOutputStream when the directory is missing.
        dirFile.mkdirs();
        File myCaptureFile = new File(path + fileName);
        // The stream is opened before the try block. If opening fails there is nothing to close,
        // and once it is open, finally closes it even if compress throws.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }
    private void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.solriza.android.meaction.sex");
        myIntentFilter.addAction("com.solriza.android.meaction.name");
        myIntentFilter.addAction("com.solriza.android.meaction.xingqu");
        myIntentFilter.addAction("com.solriza.android.meaction.email");
        myIntentFilter.addAction("com.solriza.android.meaction.life");
        myIntentFilter.addAction("com.solriza.android.meaction.work");
        // This must be matched by exactly one unregisterReceiver, which onDestroy does.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }// 注册广播接收者，用于接收用户的编辑事件

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the name, life and work actions change the screen. The other four registered
            // actions reach this method and are ignored.
            String action = intent.getAction();
            if (action.equals("com.solriza.android.meaction.name")) {
                // These branches expect the intent to carry extras, and getExtras would be null
                // otherwise.
                nickname1 = intent.getExtras().getString("nickname");
                onelogin_nicheng_tv.setText(nickname1);
                onelogin_name.setText(nickname1);

            } else if (action.equals("com.solriza.android.meaction.life")) {
                // select_name is shared by the life and work branches and keeps whichever value
                // arrived last.
                select_name = intent.getExtras().getString("select_name");
                onelogin_shemghuoquan_tv.setText(select_name);
            } else if (action.equals("com.solriza.android.meaction.work")) {
                select_name = intent.getExtras().getString("select_name");
                onelogin_gongzuoquan_tv.setText(select_name);
            }
        }
    };
    /**
     * Uploads the current photo file as the "photos" part, with userid and loginkey sent as text
     * fields. The returned handler is also kept in photoHandler.
     */
    private HttpHandler<String> uploadPhoto() {
        Map<String, String> params = new HashMap<String, String>();
        Map<String, File> files = new HashMap<String, File>();
        params.put("userid", userid);
        params.put("loginkey", loginkey);
        // Reads the file field that onActivityResult set just before calling this method.
        files.put("photos", file);
        photoHandler = HttpRequest.doPost(
                "https://m.venueapp.example/app/1.3/userphoto.jsp", params, files,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a network or HTTP failure, the library's message text is shown
                        // unchanged.
                        Toast.makeText(OneLoginActivity.this, msg,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Any response body containing the text "errormsg" is treated as an error
                        // and parsed as JSON to show that field. For example, {"errormsg":"bad
                        // key"} shows "bad key", and any other body shows the success toast.
                        if (responseInfo.result.contains("errormsg")) {
                            Toast.makeText(
                                    OneLoginActivity.this,
                                    JSON.parseObject(responseInfo.result)
                                            .getString("errormsg"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OneLoginActivity.this, "保存成功",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        return photoHandler;
    }
    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcastReceiver from onCreate and runs before super.onDestroy.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
