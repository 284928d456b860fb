/*
 * Adapts the caller's list of EcuserBean to ecuseritem rows, showing each person's name and phone.
 * The adapter holds the caller's list itself, so changes to it appear after notifyDataSetChanged.
 * The position also serves as the item id.
 */
package com.privelin.dzfp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privelin.dzfp.R;
import com.privelin.dzfp.bean.EcuserBean;

import java.util.List;

/**
 * A row a person of a company: name and phone.
 */
public class EcuserInfoAdapter extends BaseAdapter {

	Context context;
	List<EcuserBean> list;

	public EcuserInfoAdapter(List<EcuserBean> list, Context context) {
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
		// A new row and holder are built on every call; convertView is ignored and the tag is
		// never read back.
		ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.ecuseritem, null);
		viewHolder.name = (TextView) view.findViewById(R.id.ecuser_name_tx);
		viewHolder.phone = (TextView) view.findViewById(R.id.ecuser_phone_tx);
		view.setTag(viewHolder);
		EcuserBean ecuserBean = list.get(position);
		viewHolder.name.setText(ecuserBean.getName());
		// The phone is shown exactly as stored in the bean, with no formatting.
		viewHolder.phone.setText(ecuserBean.getPhone());
		return view;
	}

	class ViewHolder {
		TextView name;
		TextView phone;
	}

}
