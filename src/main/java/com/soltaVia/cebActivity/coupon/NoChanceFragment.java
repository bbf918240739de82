/*
 * Screen shown when no draw chances are left; it only hides the title bar.
 */
package com.soltaVia.cebActivity.coupon;

import com.soltaVia.cebActivity.CebBaseFragment;

/**
 * 没有摇奖机会时显示的页面，布局 no_chance 由类名得出
 */
public class NoChanceFragment extends CebBaseFragment {

	protected void initTitleBar() {
		hideTitlebar();
	}
}
