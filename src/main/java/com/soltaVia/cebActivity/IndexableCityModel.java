/*
 * Wraps a CityModel with its name in pinyin and an upper-cased group name for the city list's
 * letter index. The pinyin is made once in the constructor. The group name comes from the model's
 * city flag, not from the pinyin, and is left null when the pinyin comes back null or empty.
 * isFitSearch matches the search text against both the pinyin and the city name.
 */
package com.soltaVia.cebActivity;

import android.content.Context;

import com.evdetec.lifepayment.client.jsonmodels.CityModel;
import com.pinyin4android.PinyinUtil;

/**
 * 城市 建议model 核心功能是为一个可以支持索引查询的 城市提供功能
 */
public class IndexableCityModel {
    /**
     * 城市属性
     */
    private CityModel cityModel;

    /**
     * 城市名称拼音属性
     */
    private String pinYinName;

    /**
     * 城市拼音分组名称
     */
    private String pinYunGroupName;

    public IndexableCityModel(CityModel cityModel, Context context) {
        if (cityModel != null) {
            this.cityModel = cityModel;
            //转换城市名字
            this.pinYinName = PinyinUtil.toPinyin(context, cityModel.getCityName());
            if (pinYinName != null && !pinYinName.equals("")) {
                // The group name is the city flag in upper case, e.g. "b" becomes "B".
                pinYunGroupName = cityModel.getCityFlag().toUpperCase();
            }
        }
    }

    /**
     * 传入配置城市字符串
     *
     * @param searchStr 搜索字符串
     * @return 是否适合
     */
    public boolean isFitSearch(String searchStr) {
        // The pinyin check ignores case, while the city-name check is case-sensitive.
        if (pinYinName.toLowerCase().contains(searchStr.toLowerCase()) || this.getCityName().contains(searchStr)) {
            return true;
        }
        // Otherwise a match needs just one character of the search text to appear anywhere in the
        // pinyin; this check is case-sensitive.
        for(int i=0;i < searchStr.length();i++){
            String c = searchStr.charAt(i)+"";
            if(pinYinName.contains(c))return true;
        }
        return false;
    }

    public CityModel getCityModel() {
        return cityModel;
    }

    public String getPinYinName() {
        return pinYinName;
    }

    public void setPinYinName(String pinYinName) {
        this.pinYinName = pinYinName;
    }

    public String getPinYunGroupName() {
        return pinYunGroupName;
    }

    public void setPinYunGroupName(String pinYunGroupName) {
        this.pinYunGroupName = pinYunGroupName;
    }

    public String getCityName() {
        return cityModel.getCityName();
    }
}
