/*
 * Adapts the caller's list of HistoryBean to historyitem rows with the invoice number, date, buyer
 * and goods. The list is held by reference, so changes to it appear after notifyDataSetChanged.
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
import com.privelin.dzfp.bean.HistoryBean;
import com.privelin.dzfp.help.DateUtil;

import java.util.List;

/**
 * A row an invoice: its number, date, buyer and goods.
 */
public class HistoryAdapter extends BaseAdapter {

	Context context;
	List<HistoryBean> list;

	public HistoryAdapter(List<HistoryBean> list, Context context) {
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
		ViewHolder viewHolder = new ViewHolder();
		// Every call inflates a new row and ignores convertView, so a long history inflates one
		// row per visible position each time the list scrolls.
		View view = LayoutInflater.from(context).inflate(R.layout.historyitem, null);
		viewHolder.num = (TextView) view.findViewById(R.id.history_num_tx);
		viewHolder.time = (TextView) view.findViewById(R.id.history_time_tx);
		viewHolder.buyer = (TextView) view.findViewById(R.id.history_buyer_tx);
		viewHolder.classfiy = (TextView) view.findViewById(R.id.history_goods_tx);
		view.setTag(viewHolder);
		HistoryBean historyBean = list.get(position);
		viewHolder.num.setText(historyBean.getInoviceNum());
		// The pattern yyyy-MM-dd keeps only the day, so any time of day in the bean's value is not
		// shown.
		viewHolder.time.setText(DateUtil.formatDate(historyBean.getTime(), "yyyy-MM-dd"));
		viewHolder.buyer.setText(historyBean.getBuyer());
		// The goods view is filled from the bean's classfiy field.
		viewHolder.classfiy.setText(historyBean.getClassfiy());
		return view;
	}

	class ViewHolder {
		TextView num;
		TextView time;
		TextView buyer;
		TextView classfiy;
	}

}
