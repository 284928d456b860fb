/*
 * Adapts a list of DeptBean to rows showing each department name. When type is "1", each row also
 * shows an edit button that opens UpdataActivity with that department's name, id and the shared
 * euc_id.
 */
package com.privelin.dzfp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.privelin.dzfp.R;
import com.privelin.dzfp.activity.UpdataActivity;
import com.privelin.dzfp.bean.DeptBean;

import java.util.List;

public class DeptAdapter extends BaseAdapter {

	Context context;
	List<DeptBean> list;
	String euc_id;
	String type;
	public DeptAdapter(List<DeptBean> list, Context context,String euc_id,String type) {
		this.context = context;
		this.list = list;
		this.euc_id=euc_id;
		this.type=type;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable if the list changes.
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
	public int getItemViewType(int position) {

		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row instead of reusing convertView.
		ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.deptadapteritem, null);
		viewHolder.name = (TextView) view
				.findViewById(R.id.deptname_deptadapter);
		viewHolder.button=(Button)view.findViewById(R.id.dept_update_item_btn);

		view.setTag(viewHolder);
		// Captured as final so each row's click handler opens its own department.
		final DeptBean deptBean=list.get(position);
		viewHolder.name.setText(deptBean.getDeptname());
        // type must be non-null, and only the exact string "1" shows the edit button.
        if(type.equals("1"))
        {
        	viewHolder.button.setVisibility(View.VISIBLE);
        }else
        {
        	viewHolder.button.setVisibility(View.GONE);
        }
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UpdataActivity.class);
				intent.getStringExtra("name");
				// These extra keys match the names UpdataActivity reads with getStringExtra.
				intent.putExtra("name", deptBean.getDeptname());
				intent.putExtra("dep_id",deptBean.getDeptid());
				intent.putExtra("euc_id", euc_id);
				context.startActivity(intent);
				
			}
		});

		return view;
	}

	class ViewHolder {
		TextView name;
		Button button;

	}

}
