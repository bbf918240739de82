/*
 * Backs an ExpandableListView with a list of group titles and a parallel list of city lists, one
 * inner list per group. Both lists are held by reference, so the caller can change them and then
 * notify the adapter; groupList and childList must stay the same length.
 */
package com.soltaVia.cebActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 城市列表：组为分组名称（热门城市、拼音首字母或搜索结果），子项为城市名称
 */
public class CityExpandablelistAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> groupList;
	/**
	 * childList.get(i) holds the cities shown under groupList.get(i); a missing inner list makes
	 * getChildrenCount throw.
	 */
	private ArrayList<ArrayList<IndexableCityModel>> childList;

	public CityExpandablelistAdapter(Context context, ArrayList<String> groupList,
			ArrayList<ArrayList<IndexableCityModel>> childList) {
		this.inflater = LayoutInflater.from(context);
		this.groupList = groupList;
		this.childList = childList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are positions, which is why hasStableIds returns false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the position within its group only, so the same id repeats across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; only the text is reset below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelist_group_item, parent, false);
		}
		TextView groupTv = (TextView) convertView.findViewById(R.id.group_tv);
		groupTv.setText(groupList.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelist_child_item, parent, false);
		}
		TextView childTv = (TextView) convertView.findViewById(R.id.child_tv);
		// Only the city name is shown; the whole model is available to click handlers through
		// getChild.
		childTv.setText(childList.get(groupPosition).get(childPosition).getCityName());
		return convertView;
	}

	/**
	 * 须返回 true，CityActivity 的 onChildClick 才会被调用
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
