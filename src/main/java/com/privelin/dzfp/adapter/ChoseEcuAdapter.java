/*
 * Adapts the caller's list of EcuInfoBean to choseecuitem rows, one per company, each showing
 * getEcuName(). The adapter holds the caller's list itself, so changes to that list appear after
 * notifyDataSetChanged. The position also serves as the item id.
 */
package com.privelin.dzfp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privelin.dzfp.R;
import com.privelin.dzfp.bean.EcuInfoBean;

import java.util.List;

/**
 * A row a company, showing its name.
 */
public class ChoseEcuAdapter extends BaseAdapter {

	Context context;
	List<EcuInfoBean> list;

	public ChoseEcuAdapter(List<EcuInfoBean> list, Context context) {
		this.context = context;
		this.list = list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row and holder are made on every call; convertView and the stored tag are never
		// read back.
		ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.choseecuitem, null);
		viewHolder.name = (TextView) view.findViewById(R.id.choseecu_name_tx);
		view.setTag(viewHolder);
		viewHolder.name.setText(list.get(position).getEcuName());
		return view;
	}

	class ViewHolder {
		TextView name;
	}

}
