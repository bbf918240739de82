/*
 * Shows the registration agreement screen with a titled title bar and a back button, and finishes
 * when the left title button is clicked.
 */
package com.soltaVia.cebActivity.user;

import android.view.View;

import com.soltaVia.cebActivity.CebRootActivity;
import com.soltaVia.cebActivity.R;

public class RegisterProtocolActivity extends CebRootActivity {
    @Override
    protected void initTitleBar() {
        this.showTitlebar();
        this.getTitleBar().setTitle(R.string.title_label_zcxy);
        this.getTitleBar().setLeftButtonBackLooks(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void initWidgetReference() {

    }

    @Override
    protected void initBottomMenuView() {

    }
}
