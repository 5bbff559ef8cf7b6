/*
 * Backs an ExpandableListView with two levels: each RootLabel is a group titled by its domain
 * name, and its child labels are rows titled by name plus an optional user count. setData fills
 * the internal list, and every count, item and view is then read from it by position. Group and
 * child rows reuse inflated views through small holder classes kept as the view tag.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.Label;
import com.garbenor.gocom.improtocol.RootLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的ExpandableListView 的Adapter
 */
public class MyExtendableListViewAdapter extends BaseExpandableListAdapter
{
	private Context context;
	
	/**
	 * Owned by the adapter: setData copies entries into it rather than keeping the caller's list,
	 * so later changes to the caller's list are not seen.
	 */
	List<RootLabel> rootLabelList = new ArrayList<RootLabel>();

	
	public MyExtendableListViewAdapter(Context context)
	{
		this.context = context;
	}

	/**
	 * 重写ExpandableListAdapter中的各个方法
	 */

	@Override
	public int getGroupCount()
	{
		return rootLabelList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Assumes getChildLabel() is non-null; a group with an empty list shows no children.
		return rootLabelList.get(groupPosition).getChildLabel().size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return rootLabelList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return rootLabelList.get(groupPosition).getChildLabel().get(childPosition);
	}

	
	/**
	 * Does not notify observers, so a caller must call notifyDataSetChanged afterwards for an
	 * attached list to redraw.
	 */
	public void setData(List<RootLabel> rootLabelList)
	{
		this.rootLabelList.clear();
		this.rootLabelList.addAll(rootLabelList);
		
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are bare positions: the first child of group 0 and the first child of group 2 both
		// get id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupViewHolder gholder;
		if (convertView == null)
		{
			// Inflated against the parent without attaching, so the row keeps its XML layout
			// params.
			convertView = LayoutInflater.from(context).inflate(R.layout.expandlist_partent_item, parent, false);
			// 设置item主内容
			gholder = new GroupViewHolder();
			gholder.tvTitle = (TextView) convertView.findViewById(R.id.label_group_normal);
			gholder.end_iv = (ImageView) convertView.findViewById(R.id.end_iv);
			convertView.setTag(gholder);
		}
		else
		{
			gholder = (GroupViewHolder) convertView.getTag();
		}

		gholder.tvTitle.setText(rootLabelList.get(groupPosition).getDomainName());

		if (isExpanded)
		{
			// 如果 是展开状态
			gholder.end_iv.setImageResource(R.drawable.close_expand); // 收缩图案

		}
		else
		{
			gholder.end_iv.setImageResource(R.drawable.open_expand); // 展开图案
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.expandlist_child_item, parent, false);
			holder = new ChildViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.expand_child);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		// Child entries are cast to Label, so getChildLabel() must hold Label objects.
		String showTitle  = ((Label) rootLabelList.get(groupPosition).getChildLabel().get(childPosition)).getName();
		// Example: name "Sales" with user count "12" shows "Sales(12)", while a null or empty
		// count leaves just "Sales".
		if(!TextUtils.isEmpty(((Label) rootLabelList.get(groupPosition).getChildLabel().get(childPosition)).getUsercount())){
			//有人数数据的话
			//格式如下 名称(人数)
			showTitle +="("+((Label) rootLabelList.get(groupPosition).getChildLabel().get(childPosition)).getUsercount()+")";
		}

		holder.tvTitle.setText(showTitle);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Cached on the child view's tag so a recycled row skips findViewById.
	 */
	static class ChildViewHolder
	{
		TextView tvTitle;

	}

	/**
	 * Cached on the group view's tag. Its arrow image is reset on every bind, because a recycled
	 * view may come from a group in the other expand state.
	 */
	static class GroupViewHolder
	{
		TextView tvTitle;
		ImageView end_iv; // 箭头图标

	}
	

}
