/*
 * A horizontal bar of equally weighted menu items. Each item is inflated from a layout and tagged
 * with its index, its selection listener and a string tag "item" plus index used for lookup.
 * setSelection finds an item by that tag, and setSelectionByView marks it selected, clears the
 * others and calls its listener. A click selects the item when the user is logged in or the item
 * is item0 or item3; otherwise it starts the login screen for a result. Before selecting, item0
 * relaunches the home activity, and items 1 to 3 pop fragments off the matching static activity's
 * stack.
 */
package com.soltaVia.cebView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.coupon.NoChanceFragment;
import com.soltaVia.cebActivity.coupon.ShakeActivity;
import com.soltaVia.cebActivity.coupon.ShakeChanceFragment;
import com.soltaVia.cebActivity.more.MoreActivity;
import com.soltaVia.cebActivity.more.MoreItemFragment;
import com.soltaVia.cebActivity.paymentrecord.MyPaymentRecordFragment;
import com.soltaVia.cebActivity.paymentrecord.PaymentRecordActivity;
import com.soltaVia.cebActivity.user.LoginActivity;
import com.soltaVia.cebUtils.UserHelper;

/**
 * LinearLayout形式，主界面横向自动等分的菜单控件
 * <p>
 * 参考：{@link LinearLayout}
 * </p>
 * <p>
 * 使用方式：
 * <li>添加菜单项并设置选中监听：{@link #addItem(String, int, OnItemSelectedListener)}
 * <li>设置当前选中项：{@link #setSelection(int)}
 * <li>得到点击的菜单项View：{@link #getClickView()}
 */
public class MenuView extends LinearLayout implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult when an item needs login.
	 */
	public static final int MENU_ITEM = 9000;

	/**
	 * Index given to the next added item; items are numbered from 0 in the order added.
	 */
	private int itemCount = 0;
	/**
	 * Used for inflation and cast to Activity in onClick, so the login path needs an Activity
	 * context.
	 */
	private Context context;
	/**
	 * Guards setSelectionByView against reselecting the same item.
	 */
	private View currSelectedView; // 记录当前选中项
	private View clickView;

	/**
	 * @return 最近一次点击的菜单项 View
	 */
	public View getClickView() {
		return clickView;
	}

	public MenuView(Context context) {
		super(context);
		this.context = context;
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 
	 * @param label
	 *            菜单项文字
	 * @param icon
	 *            菜单项背景资源
	 * @param itemListener
	 *            选中监听
	 */
	public void addItem(String label, int icon,
			OnItemSelectedListener itemListener) {
		LinearLayout mbItem = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.menu_btn, null);
		// Keyed tags use resource ids as keys and sit beside the plain string tag set below.
		mbItem.setTag(R.string.ON_ITEM_SELECTED_LISTENER_TAG, itemListener);
		mbItem.setTag(R.string.ITEM_INDEX_TAG, itemCount);
		// Weight 1 on every item splits the bar's width equally.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1);
		mbItem.setLayoutParams(layoutParams);
		// The plain tag is what findViewWithTag and onClick compare against.
		mbItem.setTag("item" + itemCount);
		mbItem.setOnClickListener(this);
		mbItem.setBackgroundResource(icon);
		((TextView) mbItem.findViewById(R.id.mb_ib_menu)).setText(label);

		addView(mbItem);
		itemCount++;
	}

	public View getItemView(int itemIndex) {
		// Returns null when no item has that index.
		return findViewWithTag("item" + itemIndex);
	}

	/**
	 * 
	 * @param itemPosition
	 *            选中项的位置
	 */
	public void setSelection(int itemPosition) {
		// An unknown position is ignored.
		View view = findViewWithTag("item" + itemPosition);
		if (view != null) {
			setSelectionByView(view);
		}
	}

	/**
	 * 设置选中的菜单项 <br>
	 * 仅对 LinearLayout 有效 <br>
	 * 选中后回调该项的 OnItemSelectedListener
	 */
	public void setSelectionByView(View itemView) {

		// Reselecting the current item neither refreshes state nor calls the listener again.
		if (currSelectedView != itemView) {
			currSelectedView = itemView;

			LinearLayout view = (LinearLayout) itemView;

			// Every child of the parent is cast to LinearLayout and deselected before the new item
			// is marked.
			LinearLayout parent = (LinearLayout) view.getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				((LinearLayout) parent.getChildAt(i)).setSelected(false);
			}

			view.setSelected(true);

			OnItemSelectedListener onItemSelectedListener = (OnItemSelectedListener) view
					.getTag(R.string.ON_ITEM_SELECTED_LISTENER_TAG);
			Integer currSelectionIndex = (Integer) view
					.getTag(R.string.ITEM_INDEX_TAG);
			// Items added with a null listener are still marked selected.
			if (onItemSelectedListener != null) {
				onItemSelectedListener
						.onItemSelected(view, currSelectionIndex);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// 记录点击的菜单项
		clickView = v;
		// Items 0 and 3 bypass the login check; every other item needs a logged-in user.
		if ((UserHelper.isAlreadyLogin(this.getContext()))
				|| ((String) v.getTag()).equals("item3")
				|| ((String) v.getTag()).equals("item0")) { // 已登录，或点击的是首页/更多

			if (((String) v.getTag()).equals("item0")) {
				// 重新打开主页
				CebHomeTabActivity.cebHomeTabActivity.finish();
				CebHomeTabActivity.cebHomeTabActivity
						.startActivity(new Intent(
								CebHomeTabActivity.cebHomeTabActivity,
								CebHomeTabActivity.class));
			} else {
				if (((String) v.getTag()).equals("item1")) { // 精彩活动
					if (ShakeActivity.shakeActivity != null) {
						// ShakeChanceFragment is checked first; if absent, the stack is unwound to
						// NoChanceFragment instead.
						Fragment topFragment = ShakeActivity.shakeActivity
								.getTopFragment();
						if (ShakeActivity.shakeActivity
								.getFragmentByTag(ShakeChanceFragment.class
										.getSimpleName()) != null) {
							// Popping stops when the stack empties or the top fragment's tag
							// matches.
							while (topFragment != null
									&& !topFragment.getTag().equals(
											"ShakeChanceFragment")) {
								ShakeActivity.shakeActivity.popTopFragment();
								topFragment = ShakeActivity.shakeActivity
										.getTopFragment();
							}
						} else if (ShakeActivity.shakeActivity
								.getFragmentByTag(NoChanceFragment.class
										.getSimpleName()) != null) {
							while (topFragment != null
									&& !topFragment.getTag().equals(
											"NoChanceFragment")) {
								ShakeActivity.shakeActivity.popTopFragment();
								topFragment = ShakeActivity.shakeActivity
										.getTopFragment();
							}
						}
						// The title bar is shown whichever fragment ends on top.
						ShakeActivity.shakeActivity.getTitleBarView()
								.setVisibility(View.VISIBLE);
					}
				}
				if (((String) v.getTag()).equals("item2")) { // 消费历史
					// Nothing is popped if that activity has no live static instance.
					if (PaymentRecordActivity.paymentRecordActivity != null) {
						Fragment topFragment = PaymentRecordActivity.paymentRecordActivity
								.getTopFragment();
						while (topFragment != null
								&& !topFragment.getTag().equals(
										MyPaymentRecordFragment.class
												.getSimpleName())) {
							PaymentRecordActivity.paymentRecordActivity
									.popTopFragment();
							topFragment = PaymentRecordActivity.paymentRecordActivity
									.getTopFragment();
						}
					}
				}
				if (((String) v.getTag()).equals("item3")) { // 更多
					if (MoreActivity.moreActivity != null) {
						Fragment topFragment = MoreActivity.moreActivity
								.getTopFragment();
						while (topFragment != null
								&& !topFragment.getTag().equals(
										MoreItemFragment.class.getSimpleName())) {
							MoreActivity.moreActivity.popTopFragment();
							topFragment = MoreActivity.moreActivity
									.getTopFragment();
						}
					}
				}
			}
			// Runs after the reset for every allowed item, item0 included.
			setSelectionByView(v);
		} else {
			Intent intent = new Intent(MenuView.this.getContext(),LoginActivity.class);
			// Extra flag read by the login screen.
			intent.putExtra("PREF_TAG_IS_FINISH_NOW", true);
			((Activity) this.context).startActivityForResult(intent,MENU_ITEM);

		}
	}

	/**
	 * Receives the item view and the index stored in its tag.
	 */
	public interface OnItemSelectedListener {
		/**
		 * @param view
		 *            当前的View
		 * @param position
		 *            选中位置
		 */
		void onItemSelected(View view, int position);
	}
}
