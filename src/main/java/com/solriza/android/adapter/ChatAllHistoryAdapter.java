/*
 * Renders one row per EMConversation. A group row takes its name from the matching groups entry,
 * else from EMGroupManager's group name or the raw id, and its avatar from that entry's links. A
 * single-chat row takes its nick and avatar from the lists at the same position, falling back to
 * UserUtils lookups. Every row also shows the unread count, a preview of the last message and its
 * time. A ViewHolder stored as the row's tag caches the child views across recycling.
 */
package com.solriza.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solriza.android.R;
import com.solriza.android.bean.NearChatBean;
import com.solriza.android.hxutils.SmileUtils;
import com.solriza.android.hxutils.UserUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 近聊会话列表: avatars/nicks与会话一一对应 (头像为url或本地文件), 群的名称和图片取自groups
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {
	private LayoutInflater inflater;
	/**
	 * avatars and nicks are read by the same position as the conversations; a shorter list is
	 * tolerated by the size checks below.
	 */
	private List<String> avatars;
	private List<String> nicks;
	private List<NearChatBean> groups;

	public ChatAllHistoryAdapter(Context context, int resource, List<EMConversation> objects, List<String> avatars,
			List<String> nicks, List<NearChatBean> groups) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.avatars = avatars;
		this.nicks = nicks;
		this.groups = groups;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.history_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.history_name);
			holder.unread = (TextView) convertView.findViewById(R.id.history_unread);
			holder.message = (TextView) convertView.findViewById(R.id.history_message);
			holder.time = (TextView) convertView.findViewById(R.id.history_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		if (conversation.isGroup()) {
			NearChatBean bean = null;
			// The loop does not stop at a match, so if several groups share the id, the last one
			// wins.
			for (NearChatBean g : groups) {
				if (username.equals(g.getId())) {
					bean = g;
				}
			}
			if (bean != null) {
				holder.name.setText(bean.getName());
			} else {
				EMGroup group = EMGroupManager.getInstance().getGroup(username);
				holder.name.setText(group == null ? username : group.getGroupName());
			}
			// A group with no matching entry passes "" as its image links.
			UserUtils.setGroupMemberAvater(getContext(), bean == null ? "" : bean.getLinks(), holder.avatar);
		} else {
			String nick = position < nicks.size() ? nicks.get(position) : null;
			if (TextUtils.isEmpty(nick)) {
				UserUtils.setUserNick(username, getContext(), holder.name);
			} else {
				holder.name.setText(nick);
			}
			String avatar = position < avatars.size() ? avatars.get(position) : null;
			// An "http" value is loaded from the network, a path to an existing file is loaded
			// from disk, and anything else falls back to UserUtils.
			if (avatar != null && avatar.startsWith("http")) {
				Picasso.with(getContext()).load(avatar).placeholder(R.color.lightgry).into(holder.avatar);
			} else if (avatar != null && new File(avatar).exists()) {
				Picasso.with(getContext()).load(new File(avatar)).placeholder(R.color.lightgry).into(holder.avatar);
			} else {
				UserUtils.setUserAvatar(getContext(), username, holder.avatar);
			}
		}
		int unread = conversation.getUnreadMsgCount();
		holder.unread.setText(String.valueOf(unread));
		// INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not they
		// have unread messages.
		holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
		EMMessage last = conversation.getLastMessage();
		// Text bodies go through SmileUtils to render emoticons; any other body type shows "[消息]".
		holder.message.setText(last.getBody() instanceof TextMessageBody ? SmileUtils.getSmiledText(getContext(),
				((TextMessageBody) last.getBody()).getMessage()) : "[消息]");
		// A new formatter is built for every bind and shows month-day hour:minute in the device's
		// default time zone.
		holder.time.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView unread;
		TextView message;
		TextView time;
	}
}
