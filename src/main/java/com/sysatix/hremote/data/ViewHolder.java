package com.sysatix.hremote.data;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one MessageAdapter row, kept as the row's tag.
 */
class ViewHolder {
	TextView title;
	CheckBox cb;
	TextView content;
	TextView datetime;
	ImageView isRead;
}
