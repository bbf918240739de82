/*
 * Binds each row map to views: for every id in to, it reads the value under the matching key in
 * from, offers the view to the listener when that id was registered, and otherwise writes text or
 * an image resource. The maps can come from PellevelTools.beanListToListmap, whose keys are field
 * names.
 */
package com.pellevel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevel.listener.AdapterPeculiarListener;

import java.util.List;
import java.util.Map;

/**
 * 与SimpleAdapter用法相同的列表适配器：把map中from的值绑定到布局中to的控件上。
 * <br/>通过setPeculiarListener指定的控件先交给监听处理，监听返回false时再按默认方式绑定。
 */
public class PellevelAdapter extends BaseAdapter {

	private List<? extends Map<String, ?>> data;
	private int resource;
	private String[] from;
	private int[] to;
	private LayoutInflater inflater;
	private AdapterPeculiarListener peculiarListener;
	private int[] peculiarIds = new int[0];

	public PellevelAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置特殊控件的绑定监听
	 * @param listener 监听
	 * @param viewIds 交给监听处理的控件id
	 */
	public void setPeculiarListener(AdapterPeculiarListener listener, int... viewIds) {
		this.peculiarListener = listener;
		this.peculiarIds = viewIds;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when given; a new row is inflated without attaching it because
		// the list view adds it itself.
		View row = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		Map<String, ?> map = data.get(position);
		// from and to are parallel arrays: from[i] names the map key for view to[i], so from must
		// be at least as long as to.
		for (int i = 0; i < to.length; i++) {
			View view = row.findViewById(to[i]);
			if (view == null) {
				continue;
			}
			Object value = map.get(from[i]);
			// isPeculiar returns false when no listener is set, so the listener is never called
			// while null; a false return falls through to the default binding.
			if (isPeculiar(to[i]) && peculiarListener.handlePeculiarView(view, value, row, map, position)) {
				continue;
			}
			// TextView subclasses such as Button also take text here, with null shown as an empty
			// string; an ImageView changes only when the value is an Integer resource id.
			if (view instanceof TextView) {
				((TextView) view).setText(value == null ? "" : value.toString());
			} else if (view instanceof ImageView && value instanceof Integer) {
				((ImageView) view).setImageResource((Integer) value);
			}
		}
		return row;
	}

	private boolean isPeculiar(int id) {
		if (peculiarListener != null) {
			for (int peculiarId : peculiarIds) {
				if (peculiarId == id) {
					return true;
				}
			}
		}
		return false;
	}
}
