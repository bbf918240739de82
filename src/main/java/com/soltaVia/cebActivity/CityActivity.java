/*
 * Shows a searchable, letter-indexed city list and returns the city the user taps. onCreate shows
 * the previous selection and starts a city query for the current payment category. doInUI receives
 * the reply, splits the hot-city section from the rest, and builds the grouped list. groupList and
 * childList are shared by the list adapter, the letter bar and the click handler. Typing in the
 * search box replaces the groups with a single result group, and clearing it rebuilds the full
 * list. Tapping a city sets RESULT_CODE_OK with the chosen CityModel and finishes.
 */
package com.soltaVia.cebActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.CityCategoryModel;
import com.evdetec.lifepayment.client.jsonmodels.CityModel;
import com.evdetec.lifepayment.client.jsonmodels.CityPagingModel;
import com.soltaVia.cebActivity.payment.PaymentIndexFragment;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.ClearableEditText;
import com.soltaVia.cebView.CustomLetterView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 城市选择Activity
 */
public class CityActivity extends CebRootActivity implements CustomLetterView.OnTouchingLetterChangedListener, ExpandableListView.OnChildClickListener {
    /**
     * Tag sent with the city request; doInUI switches on the same value to recognise the reply.
     */
    private static final int LOAD_CODE_QUERY_CITIES_BY_CATEGORY_TYPE = 1;

    //========内部组件============================================================
    private ExpandableListView cityListView;
    /**
     * Label showing the city passed in, or the home screen's current city when none was passed.
     */
    private TextView selectedCity;
    private CustomLetterView letterView;
    private ClearableEditText etSearch;

    private CityExpandablelistAdapter cityAdapter;

    /**
     * Group titles, kept parallel to childList: entry i names the group whose cities are
     * childList.get(i).
     */
    private ArrayList<String> groupList = new ArrayList<>();
    /**
     * Both lists are cleared and refilled in place by initCityData and initSearchData, then handed
     * to a new adapter.
     */
    private ArrayList<ArrayList<IndexableCityModel>> childList = new ArrayList<>();

    /**
     * Every section whose name is not the hot-city label; these are the only cities that are
     * sorted into letter groups and searched.
     */
    private List<CityCategoryModel> unHotCityCategoryList = new ArrayList<>();
    /**
     * Holds the last section labelled as hot cities, or null if the reply had none.
     */
    private CityCategoryModel hotCityCategroyModel;

    /**
     * 城市选择界面code
     */
    public final static int RESULT_CODE_OK = 1000;

    //传入
    public static final String PREV_CITY_MODEL_TAG = "SELECTED_CITY_MODEL_TAG";
    //传出
    public static final String CITY_MODEL_TAG = "CITY_MODEL_TAG";

    /**
     * 选中的城市对象
     */
    private CityModel selectedCityModel;

    @Override
    protected void initWidgetReference() {
        //触摸时将焦点移到父布局
        final LinearLayout cityLayout = (LinearLayout) findViewById(R.id.city_layout);
        // A focusable parent can take focus from the search box, so touching outside the box moves
        // focus off it.
        cityLayout.setFocusable(true);
        cityLayout.setFocusableInTouchMode(true);
        cityLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cityLayout.requestFocus();
                // Returning false leaves the touch unconsumed, so child views still get their own
                // touch events.
                return false;
            }
        });
        cityListView = (ExpandableListView) findViewById(R.id.expandable);
        letterView = (CustomLetterView) findViewById(R.id.letter_view);
        letterView.setOnTouchingLetterChangedListener(this);
        etSearch = (ClearableEditText) findViewById(R.id.et_search);
        // Sets the clear icon to a square of 25 dip on each side, converted to pixels by
        // CebTools.dipTopx.
        etSearch.setBounds(new Rect(0, 0, CebTools.dipTopx(this, 25.0F), CebTools.dipTopx(this, 25.0F)));
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key code is checked, so both the press and the release of Enter hide
                // the keyboard and are consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        selectedCity = (TextView) findViewById(R.id.tv_selected_city);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Activity切换动画
        getWindow().setWindowAnimations(R.style.AnimationActivity_right);
        // Keeps the soft keyboard closed when the screen opens, even though the search box is on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //获取数据
        selectedCityModel = (CityModel) getIntent().getSerializableExtra(CityActivity.PREV_CITY_MODEL_TAG);
        if (selectedCityModel != null) {
            String cityName = selectedCityModel.getCityName();
            // Shows this one short name in its full form; every other name is shown as it arrives.
            if (cityName.equals("北京")) {
                cityName = "北京市";
            }
            selectedCity.setText(cityName);
        } else {
            selectedCity.setText(CebHomeTabActivity.cityName);
        }
        //请求城市列表
        String sessionId = UserHelper.getSessionId(sp);
        // The category is read from a static field on PaymentIndexFragment and turned into a
        // string for the query.
        String categoryType = PaymentIndexFragment.globleCurrCategoryType + "";
        String[] paramNames = new String[]{"sessionId", "categoryType"};
        String[] paramValues = new String[]{sessionId, categoryType};
        // Builds a GET URL that carries the session id and category type as query parameters.
        String path = CebTools.addGetParam("https://api.example/LifePayment/bill/queryCitiesByCategoryType.json", paramNames, paramValues);
        Bundle data = getBundle(path, LOAD_CODE_QUERY_CITIES_BY_CATEGORY_TYPE);
        // Starts the request in the background; the reply comes back through doInUI with the tag
        // LOAD_CODE_QUERY_CITIES_BY_CATEGORY_TYPE.
        pellevelLoad.load(this, data);
        //设置事件监听器
        setListener();
    }

    @Override
    public void doInUI(Bundle data) {
        switch (data.getInt("asyncTag")) {
            case LOAD_CODE_QUERY_CITIES_BY_CATEGORY_TYPE://获取城市列表
                // Builds the list only when handleRequestErro finds no error under the
                // "cityPagingModel" key; otherwise the error message is shown.
                if (!handleRequestErro(data, "cityPagingModel", TipType.DIALOG)) {
                    CityPagingModel cityPageModel = getBeanData(data, CityPagingModel.class);
                    splitHotAndUnHotCityCategoryModel(cityPageModel);
                    initCityData();
                } else {
                    AlertTools.showErrorMsg(this, data);
                }
                break;
            default:
                break;
        }
    }

    private void splitHotAndUnHotCityCategoryModel(CityPagingModel cityPageModel) {
        // Appends to unHotCityCategoryList without clearing it, so each reply adds its sections to
        // those already stored.
        for (CityCategoryModel cityCategoryModel : cityPageModel.getCityCategoryModelList()) {
            if ("热门城市".equals(cityCategoryModel.getSection())) {
                this.hotCityCategroyModel = cityCategoryModel;
            } else {
                this.unHotCityCategoryList.add(cityCategoryModel);
            }
        }
    }

    /**
     * Builds the full list. The hot-city group comes first and keeps the server's order. All other
     * cities are sorted by group name and merged into one group per name. Example: group names B,
     * A, B give the groups hot, A, B, with two cities under B.
     */
    private void initCityData() {
        groupList.clear();
        childList.clear();

        //添加热门城市
        if (hotCityCategroyModel != null && hotCityCategroyModel.getCityModelList().size() > 0) {
            ArrayList<IndexableCityModel> hotIndexableCityModel = new ArrayList<>();
            for (CityModel model : hotCityCategroyModel.getCityModelList()) {
                hotIndexableCityModel.add(new IndexableCityModel(model, this));
            }

            groupList.add("热门城市");
            childList.add(hotIndexableCityModel);
        }
        //接收数据
        ArrayList<IndexableCityModel> tempList = new ArrayList<>();
        for (CityCategoryModel cityCategoryModel : unHotCityCategoryList) {
            for (CityModel cityModel : cityCategoryModel.getCityModelList())
                tempList.add(new IndexableCityModel(cityModel, this.getApplicationContext()));
        }

        // Collections.sort is stable, so cities that share a group name keep the server's order
        // within their group.
        Collections.sort(tempList, new GroupNameComparator());
        for (int i = 0; i < tempList.size(); i++) {
            IndexableCityModel indexableCityModel = tempList.get(i);
            //按拼音分组名归组，已存在的分组则添加到该组下面
            String firstCityPinYinGroupName = indexableCityModel.getPinYunGroupName();
            // Because the list is sorted, a repeated name is always the group most recently added;
            // contains and indexOf still scan the whole list.
            if (groupList.contains(firstCityPinYinGroupName)) {
                int index = groupList.indexOf(firstCityPinYinGroupName);
                ArrayList<IndexableCityModel> indexableCityModels = childList.get(index);
                indexableCityModels.add(indexableCityModel);
            } else {
                ArrayList<IndexableCityModel> indexableCityModels = new ArrayList<>();
                indexableCityModels.add(indexableCityModel);
                groupList.add(firstCityPinYinGroupName);
                childList.add(indexableCityModels);
            }
        }
        // A new adapter is made on every rebuild, and the groups are expanded again after it is
        // set.
        cityAdapter = new CityExpandablelistAdapter(this, groupList, childList);
        cityListView.setAdapter(cityAdapter);
        expandListAndGroupUnclick();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The letter bar gets the same groupList, so its entry i lines up with list group i.
        letterView.setList(groupList, dm);
        letterView.invalidate();
    }

    class GroupNameComparator implements Comparator<IndexableCityModel> {
        @Override
        public int compare(IndexableCityModel object1, IndexableCityModel object2) {
            // Orders names with the China-locale collator; it is fetched on every comparison.
            return Collator.getInstance(Locale.CHINA).compare(object1.getPinYunGroupName(), object2.getPinYunGroupName());
        }
    }

    /**
     * Builds a single "search result" group of the non-hot cities that pass isFitSearch, in server
     * order. Hot cities are not searched. The group title stays even when nothing matches, and the
     * letter bar then shows only that one entry.
     */
    private void initSearchData() {
        String searchStr = CebTools.getStringFromText(etSearch);
        groupList.clear();
        childList.clear();
        groupList.add("搜索结果");
        //接收数据
        ArrayList<IndexableCityModel> tempList = new ArrayList<>();
        for (CityCategoryModel cityCategoryModel : unHotCityCategoryList) {
            for (CityModel cityModel : cityCategoryModel.getCityModelList())
                tempList.add(new IndexableCityModel(cityModel, this.getApplicationContext()));
        }

        ArrayList<IndexableCityModel> indexableCityModels = new ArrayList<>();
        childList.add(indexableCityModels);
        for (int i = 0; i < tempList.size(); i++) {
            IndexableCityModel indexableCityModel = tempList.get(i);
            if (indexableCityModel.isFitSearch(searchStr)) {
                indexableCityModels.add(indexableCityModel);
            }
        }
        cityAdapter = new CityExpandablelistAdapter(this, groupList, childList);
        cityListView.setAdapter(cityAdapter);
        expandListAndGroupUnclick();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        letterView.setList(groupList, dm);
        letterView.invalidate();
    }

    private void setListener() {
        cityListView.setOnChildClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchString = s.toString();
                // An empty box restores the full grouped list; any other text reruns the search
                // from scratch on each change.
                if (searchString.length() == 0) {
                    initCityData();
                } else {
                    initSearchData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void onTouchingLetterChanged(int groupPosition) {
        // groupPosition indexes groupList, which is also the letter bar's list, so a letter jumps
        // to its own group.
        cityListView.setSelectedGroup(groupPosition);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // childList holds the same data the current adapter shows, so the tapped positions index
        // it directly.
        IndexableCityModel indexCityModel = childList.get(groupPosition).get(childPosition);
        CityModel cityModel = indexCityModel.getCityModel();
        Intent data = new Intent();
        data.putExtra(CITY_MODEL_TAG, cityModel);
        // The caller receives RESULT_CODE_OK and reads the chosen CityModel under CITY_MODEL_TAG.
        setResult(RESULT_CODE_OK, data);
        this.finish();
        return false;
    }


    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftButtonBackLooks(this);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityActivity.this.finish();
            }
        });
        getTitleBar().setTitle(R.string.title_label_jfcs);
    }

    @Override
    protected void initBottomMenuView() {
        showBottomMenuView();
    }

    private void expandListAndGroupUnclick() {
        if (cityListView != null) {
            //设置一个组选项单击监听器，拦截组的点击
            cityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning true consumes every group click, so the expanded groups can never
                    // be collapsed.
                    return true;
                }
            });
        }
        if (cityAdapter != null) {
            //实现展开所有group
            for (int i = 0; i < cityAdapter.getGroupCount(); i++) {
                cityListView.expandGroup(i);
            }
        }
    }
}
