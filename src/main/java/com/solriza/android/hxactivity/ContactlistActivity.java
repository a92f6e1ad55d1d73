/*
 * Shows the chat contacts held by DemoHXSDKHelper in a ListView, sorted by their header, and opens
 * ChatActivity for the contact that is tapped. refresh rebuilds the shared contacts list from the
 * helper's map, sorts it and notifies the adapter. It runs on every onResume and whenever the
 * contact-synced broadcast arrives. The receiver stays registered from onCreate until onDestroy,
 * so broadcasts are also handled while the activity is stopped.
 */
package com.solriza.android.hxactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solriza.android.R;
import com.solriza.android.hxdomain.User;
import com.solriza.android.hxutils.DemoHXSDKHelper;
import com.solriza.android.hxutils.HXSDKHelper;
import com.solriza.android.hxutils.UserUtils;
import com.solriza.android.nearchataction.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人列表: 与主界面同步到的好友, 点击进入私聊
 */
public class ContactlistActivity extends Activity {
	/**
	 * Backing list for ContactAdapter; refresh refills it in place, so the adapter always reads
	 * the same object.
	 */
	private List<User> contacts = new ArrayList<User>();
	private ContactAdapter adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		ListView listView = (ListView) findViewById(R.id.contact_list);
		listView.setEmptyView(findViewById(R.id.contact_empty));
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ContactlistActivity.this, ChatActivity.class);
				// position indexes the same sorted list the adapter shows, so the tapped row's
				// username goes out as userId and its nick as usernick.
				intent.putExtra("userId", contacts.get(position).getUsername());
				intent.putExtra("usernick", contacts.get(position).getNick());
				startActivity(intent);
			}
		});
		findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		registerReceiver(receiver, new IntentFilter(HXSDKHelper.ACTION_CONTACT_SYNCED));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 按首字母排序显示好友
	 */
	private void refresh() {
		contacts.clear();
		contacts.addAll(((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().values());
		Collections.sort(contacts, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				// String.valueOf turns a null header into the text "null", so contacts without a
				// header sort by that word instead of throwing. For example, headers "B", null and
				// "A" sort to A, B, then null.
				return String.valueOf(lhs.getHeader()).compareTo(String.valueOf(rhs.getHeader()));
			}
		});
		adapter.notifyDataSetChanged();
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public User getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_contact, parent, false);
			}
			User user = getItem(position);
			((TextView) convertView.findViewById(R.id.contact_name)).setText(TextUtils.isEmpty(user.getNick()) ? user
					.getUsername() : user.getNick());
			UserUtils.setUserAvatar2(ContactlistActivity.this, user.getUsername(), (ImageView) convertView
					.findViewById(R.id.contact_avatar));
			return convertView;
		}
	}
}
