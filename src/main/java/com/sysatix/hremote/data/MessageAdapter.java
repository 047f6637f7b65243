/*
 * Binds a list of SystemMessage records to rows showing title, message text, date and an unread
 * marker, plus an optional checkbox for choosing rows to delete. Checkbox state lives in a static
 * map from row position to flag, so every instance shares it and each new adapter replaces it. The
 * delete-mode flag decides whether getView shows the checkbox; callers switch it with setDelMode
 * and read the choices through getIsSelected.
 */
package com.sysatix.hremote.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatix.R;
import com.sysatix.hremote.data.sql.model.SystemMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * MessageAdapter.java 消息通知列表适配器
 */
public class MessageAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList<SystemMessage> list;
	private boolean delMode = false;

	/**
	 * The list is held by reference, not copied, and the selection map is rebuilt from the list's
	 * current size.
	 */
	public MessageAdapter(ArrayList<SystemMessage> messages, Context context) {
		this.context = context;
		this.list = messages;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		initSelection();
	}

	// 初始化isSelected的数据
	private void initSelection() {
		// getView reads an entry for every position it draws, so the map must cover the whole
		// list; this loop fills positions 0 to size minus 1 with false.
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * The field is static, so a replaced map applies to every adapter at once.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MessageAdapter.isSelected = isSelected;
	}

	private static HashMap<Integer, Boolean> isSelected;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id, so an id follows the position rather than the message
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			// 创建相应的ViewHolder模式组件
			holder = new ViewHolder();
			// A new row shows the checkbox only in delete mode; a recycled row is set below.
			if (delMode) {
				convertView = inflater.inflate(R.layout.multi_select_message_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			} else {
				convertView = inflater.inflate(R.layout.multi_select_message_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				holder.cb.setVisibility(View.GONE);
			}
			holder.content = (TextView) convertView.findViewById(R.id.item_content);
			holder.datetime = (TextView) convertView.findViewById(R.id.item_time);
			holder.isRead = (ImageView) convertView.findViewById(R.id.item_read);
			// 将模项布局绑定到此视图组件上,模式查看复用技术
			convertView.setTag(holder);
		} else {
			// 得到相应ViewHolder视图组件
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may have been built in either mode, so its checkbox visibility is set
			// again here.
			holder.cb.setVisibility(delMode ? View.VISIBLE : View.GONE);
		}
		// 根据isSelected来设置checkbox的选中状况
		if (holder.cb != null) {
			holder.cb.setChecked(getIsSelected().get(position));
		}
		holder.title.setText(list.get(position).title);
		holder.content.setText(list.get(position).message);
		holder.datetime.setText(list.get(position).date);
		// Only status "1" shows the unread icon; any other status, including "0" and "-1", clears
		// the background so a recycled row loses an earlier icon.
		if (list.get(position).status.equals(GlobalVar.NOT_READ)) {
			holder.isRead.setBackgroundResource(R.drawable.news_unread);
		} else {
			holder.isRead.setBackgroundDrawable(null);
		}
		return convertView;
	}

	public boolean isDelMode() {
		return delMode;
	}

	/**
	 * Only stores the flag; rows already on screen change when getView runs for them again.
	 */
	public void setDelMode(boolean delMode) {
		this.delMode = delMode;
	}
}
