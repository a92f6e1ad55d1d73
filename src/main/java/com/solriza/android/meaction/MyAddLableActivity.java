/*
 * Edits a list of free-text tags in one of two modes chosen by the "title" extra; the mode picks
 * the initial list from the extras and the query parameter prefix used when saving. A TagAdapter
 * over arrayList draws the tags in a TagFlowLayout. Tapping a tag asks for confirmation and
 * removes it, and the add button opens a dialog that appends a tag of at most 10 characters. The
 * ok button joins the whole list into one URL-encoded, space-separated string and sends it with
 * the login credentials in a GET request. On success the list is broadcast under the key that
 * matches the mode and the screen closes.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.adapter.TagAdapter;
import com.solriza.android.iviews.FlowLayout;
import com.solriza.android.iviews.TagFlowLayout;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class MyAddLableActivity extends Activity implements
        View.OnClickListener {
    private Button back, label_ok, label_add;
    private TagFlowLayout mFlowLayout;
    private HttpHandler<String> handler;
    private onLoadDialog dialog;
    private ArrayList<String> arrayList = new ArrayList<String>();
    private SharedUtils sharedUtils;
    private String userid = "0";
    private String loginkey;
    private TextView me_label_preview;
    private String title = null;
    /**
     * Holds "&", the parameter name and "=", so saveLabels can append the encoded labels directly
     * after it.
     */
    private String paramPrefix = null;
    TagAdapter<String> tagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_label);
        title = getIntent().getExtras().getString("title");
        // arrayList is replaced by the list from the extras, so later adds and removals change
        // that list in place. The same title is compared again in saveLabels to pick the broadcast
        // action.
        if (title.equals("标签")) {
            arrayList = getIntent().getExtras().getStringArrayList("label");
            paramPrefix = "&label=";
        } else if (title.equals("兴趣")) {
            paramPrefix = "&interest=";
            arrayList = getIntent().getExtras().getStringArrayList("interest");
        }
        initView();
        initData();
    }

    private void initView() {
        back = (Button) findViewById(R.id.me_label_back);
        label_ok = (Button) findViewById(R.id.me_label_ok);
        label_add = (Button) findViewById(R.id.me_label_add);
        me_label_preview = (TextView) findViewById(R.id.me_label_preview);

        back.setOnClickListener(this);
        label_add.setOnClickListener(this);
        label_ok.setOnClickListener(this);
    }

    private void initData() {
        sharedUtils = new SharedUtils(this, "login");
        userid = sharedUtils.getUserid();
        loginkey = sharedUtils.getLoginkey();
        me_label_preview.setText(title);

        final LayoutInflater mInflater = LayoutInflater.from(this);
        mFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout);
        mFlowLayout.setMaxSelectCount(5);
        // The adapter is built over arrayList itself, so every add or remove only needs
        // notifyDataChanged to redraw.
        tagAdapter = new TagAdapter<String>(arrayList, this) {

            @Override
            public View getView(FlowLayout parent, final int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_textview,
                        mFlowLayout, false);
                tv.setText(s);
                tv.setClickable(true);
                // Each tag view captures the position it was bound at, and the delete dialog
                // removes that index from arrayList.
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder bu = new AlertDialog.Builder(
                                MyAddLableActivity.this);
                        bu.setTitle("提示：");
                        bu.setMessage("确认删除标签吗?");
                        bu.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface, int i) {
                                        // The item is removed by index before notifying, so the
                                        // layout rebuilds from the shortened list.
                                        arrayList.remove(position);
                                        tagAdapter.notifyDataChanged();
                                    }
                                });
                        bu.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                        bu.show();
                    }
                });
                return tv;
            }
        };

        mFlowLayout.setAdapter(tagAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_label_back:
                finish();
                break;
            case R.id.me_label_ok:
                // getlabel runs at click time, so the request carries the list exactly as edited
                // so far.
                saveLabels(userid, loginkey, getlabel(), paramPrefix);
                break;
            case R.id.me_label_add:
                final EditText labelInput = new EditText(this);
                labelInput.setBackgroundResource(R.drawable.edit_background);
                // The length filter caps input at 10 characters; the empty check below rejects
                // only "", so a label made only of spaces is still added.
                labelInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                new AlertDialog.Builder(this).setTitle("请输入标签名称")
                        .setIcon(android.R.drawable.ic_dialog_dialer).setView(labelInput)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ((labelInput.getText().toString().equals(""))) {
                                    Toast.makeText(MyAddLableActivity.this, "请输入信息再点击确定", Toast.LENGTH_LONG).show();
                                } else {
                                    arrayList.add(labelInput.getText().toString());
                                    tagAdapter.notifyDataChanged();
                                }

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).show();
                break;
            default:
                break;
        }
    }

    private HttpHandler<String> saveLabels(String userid, String loginkey,
                                           String labelname, String paramPrefix) {
        // userid and loginkey go in as they are, while labelname arrives already encoded. For
        // example, userid "7", the label prefix and tags [a, b] give
        // "?userid=7&loginkey=…&label=a+b+".
        String url = "https://m.service.example/app/1.3/userupdate.jsp" + "?userid="
                + userid + "&loginkey=" + loginkey + paramPrefix + labelname;

        handler = HttpRequest.doGet(url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed first in both outcomes, before the response is
                // inspected.
                dialog.dismiss();
                if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
                    Toast.makeText(MyAddLableActivity.this, JSON
                                    .parseObject(responseInfo.result)
                                    .getString("errormsg"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyAddLableActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    // The action and the extras key follow the mode, and the receiver gets the
                    // whole edited arrayList, not just the changes.
                    if (title.equals("兴趣")) {
                        Intent intent = new Intent("com.solriza.android.meaction.xingqu");
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("interest", arrayList);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);

                    } else if (title.equals("标签")) {
                        Intent intent = new Intent("com.solriza.android.meaction.label");
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("label", arrayList);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    }
                    finish();
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure only hides the dialog, with no message, and the screen stays open so
                // the user can press ok again.
                dialog.dismiss();
            }

            @Override
            public void onStart() {
                // The dialog is created once and reused for later save attempts.
                if (dialog == null) {
                    dialog = new onLoadDialog(MyAddLableActivity.this);
                }
                dialog.show();
                super.onStart();
            }
        });
        return handler;
    }

    public String getlabel() {
        // Each tag is followed by one space, so [a, b] becomes "a b ", which encodes to "a+b+"; an
        // empty list yields an empty string. If encoding throws, the initial " " is returned
        // unencoded.
        String labellist = "";
        String str = " ";
        for (Iterator<String> iter = arrayList.iterator(); iter.hasNext(); ) {
            labellist = labellist + iter.next() + " ";
        }
        try {
            str = URLEncoder.encode(labellist, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

}
