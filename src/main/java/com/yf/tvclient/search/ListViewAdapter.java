/*
 * An adapter that shows one row per playlist entry, labelled with the name at the same index. The
 * count comes from playList while getView reads nameList, so nameList must have at least as many
 * entries.
 */
package com.yf.tvclient.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.tvclient.R;

import java.util.List;

public class ListViewAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	private List<String> nameList;
	private List<String> playList;
	
	public ListViewAdapter(Context mContext,List<String> nameList,List<String> playList){
		this.nameList=nameList;
		this.playList=playList;
        this.mContext=mContext;
        inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null playList shows as an empty list rather than failing.
		return playList==null?0:playList.size();
	}

	@Override
	public Object getItem(int position) {
		return playList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on each call, ignoring convertView and passing no parent.
		View itemView=inflater.inflate(R.layout.detail_listitem, null);
		TextView txtTitle=(TextView) itemView.findViewById(R.id.txtTitle);
		txtTitle.setText(nameList.get(position));
		txtTitle.setPadding(0, 5, 0, 5);
		itemView.setBackgroundResource(R.drawable.select_list);//list颜色
		return itemView;
	}

}
