/*
 * Extends SimpleAdapter to draw one chosen row with a different background from the rest.
 * setSelectedPosition stores the index, and getView gives that row btn_up and every other row
 * btn_down; the initial -1 matches no row.
 */
package com.sysatix.hremote.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.sysatix.R;

import java.util.List;
import java.util.Map;

public class MyListAdapter extends SimpleAdapter{
	private Context mContext;
	
	private int selectedPosition = -1;	
	public MyListAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
		
		super(context, data, resource, from, to);
		mContext =context;
		}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){ 
		
		// A new row is inflated first, so new and recycled rows both get the selected or normal
		// background.
		if(convertView ==null){
			convertView = super.getView(position, convertView, parent);
		}
		
		if(selectedPosition == position){
			convertView.setBackgroundResource( R.drawable.btn_up);
		}else{
			convertView.setBackgroundResource(R.drawable.btn_down);
		}
		
		// SimpleAdapter reuses the view passed in, so this call binds the row's data into the view
		// whose background was just set.
		return super.getView(position, convertView, parent);
		
	}


	public void setSelectedPosition(int position) {
		// Only the index changes; rows take the new background on their next getView.
		selectedPosition = position;
		
	}

}
