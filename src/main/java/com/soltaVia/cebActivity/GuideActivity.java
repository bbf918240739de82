/*
 * Decides on launch whether to show the guide pages and, when it does, builds and shows them in a
 * ViewPager. The stored version code is compared with the installed one. On a match the app goes
 * straight to CebHomeTabActivity; otherwise the new code is saved and the guide is shown. The last
 * page's button also opens the home tab, this time asking for GPS, and onStop finishes the guide
 * so it is never returned to.
 */
package com.soltaVia.cebActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页参数：
 * 无
 * <p/>
 * 引导页返回值：
 * 无
 */
public class GuideActivity extends CebRootActivity {

    /**
     * Preference key holding the version code of the last launch that showed the guide.
     */
    private final static String PREF_TAG_APP_VERSION_CODE = "APP_VERSION_CODE";
    private ViewPager guideViewPager;

    /**
     * Pages in display order: four images, then the inflated page with the button.
     */
    private List<View> guidePicViews = new ArrayList<View>();

    @Override
    protected void initWidgetReference() {
        guideViewPager = (ViewPager) findViewById(R.id.vp_guide_pics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int savedVersionCode;
        try {
            // A first launch has no stored value and gets 0, which differs from the installed
            // code, so the guide is shown. Example: stored 0, installed 12 stores 12, and the next
            // launch with 12 skips the guide.
            savedVersionCode = sp.getInt(PREF_TAG_APP_VERSION_CODE, 0);
            int nowVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (savedVersionCode == nowVersionCode) {
                Intent intent = new Intent();
                intent.putExtra("isGps", false);
                intent.setClass(GuideActivity.this, CebHomeTabActivity.class);
                // The guide pages are still built below; onStop then finishes this activity once
                // the home tab covers it.
                startActivity(intent);
            } else {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(PREF_TAG_APP_VERSION_CODE, nowVersionCode);
                editor.commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is stored and the guide is shown.
            e.printStackTrace();
        }
        initGuidePicViews();
        initGuideViewPager();
    }

    private void initGuidePicViews() {
        List<Drawable> drawables = new ArrayList<Drawable>();
        drawables.add(getResources().getDrawable(R.drawable.guide_pic_01));
        drawables.add(getResources().getDrawable(R.drawable.guide_pic_02));
        drawables.add(getResources().getDrawable(R.drawable.guide_pic_03));
        drawables.add(getResources().getDrawable(R.drawable.guide_pic_04));
        for (Drawable drawable : drawables) {
            ImageView childView = new ImageView(this);
            // FIT_XY stretches each picture to fill the page, even if that changes its aspect
            // ratio.
            childView.setScaleType(ImageView.ScaleType.FIT_XY);
            childView.setImageDrawable(drawable);
            guidePicViews.add(childView);
        }
        FrameLayout lastView = (FrameLayout) getLayoutInflater().inflate(R.layout.guide_pic, null);
        Button btn_experience = (Button) lastView.findViewById(R.id.btn_experience);
        btn_experience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Unlike the launch that skips the guide, this path passes isGps as true to the
                // home tab.
                intent.putExtra("isGps", true);
                intent.setClass(GuideActivity.this, CebHomeTabActivity.class);
                startActivity(intent);
            }
        });
        guidePicViews.add(lastView);
    }

    private void initGuideViewPager() {
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own view, so a page matches only the identical view.
                return view == object;
            }

            @Override
            public int getCount() {
                return guidePicViews.size();
            }

            @Override
            public Object instantiateItem(View view, int position) {
                Object o;
                // getCount equals the list size, so the pager only asks for positions below it and
                // the else branch does the work.
                if (position == guidePicViews.size()) {
                    o = null;
                } else {
                    ViewPager mViewPager = (ViewPager) view;
                    mViewPager.addView(guidePicViews.get(position));
                    o = guidePicViews.get(position);
                }
                return o;
            }

            @Override
            public void destroyItem(View container, int position,
                                    Object object) {
                ViewPager viewPager = (ViewPager) container;
                // Removes the cached page view; the same view objects are added again when the
                // user swipes back.
                viewPager.removeView(guidePicViews.get(position));
            }
        };
        guideViewPager.setAdapter(mPagerAdapter);
        guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initTitleBar() {
        hideTitlebar();
    }

    @Override
    protected void initBottomMenuView() {
        hideBottomMenuView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop removes the guide from the back stack once the next screen covers it.
        this.finish();
    }
}
