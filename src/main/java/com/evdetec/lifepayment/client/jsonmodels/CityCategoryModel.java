/*
 * Pairs a section label with the cities listed under it; the list starts empty rather than null.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市分组模型（热门城市或按字母分组）
 */
public class CityCategoryModel extends BaseModel {
	private String section;//分组名
	private List<CityModel> cityModelList = new ArrayList<CityModel>();

	public String getSection() {
		return section;
	}

	public List<CityModel> getCityModelList() {
		return cityModelList;
	}
}
