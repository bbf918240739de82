/*
 * Pairs a list of city category models with paging details; the list-taking constructor replaces a
 * null PageInfo with one page covering the whole list, so that constructor always leaves paging
 * set.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import com.evdetec.lifepayment.magusshframework.pojos.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class CityPagingModel extends BaseModel {

	/**
	 * Starts empty for the no-argument constructor, where pageInfo stays null; otherwise the
	 * caller's list reference is kept without copying.
	 */
	private List<CityCategoryModel> cityCategoryModelList = new ArrayList<CityCategoryModel>();
	private PageInfo pageInfo;

	public CityPagingModel() {

	}

	public CityPagingModel(List<CityCategoryModel> cityCategoryModelList, PageInfo pageInfo) {
		this.cityCategoryModelList = cityCategoryModelList;
		this.pageInfo = checkPageInfo(pageInfo, cityCategoryModelList);
	}

	public List<CityCategoryModel> getCityCategoryModelList() {
		return this.cityCategoryModelList;
	}

	public void setCityCategoryModelList(List<CityCategoryModel> cityCategoryModelList) {
		this.cityCategoryModelList = cityCategoryModelList;
	}

	public PageInfo getPageInfo() {
		return this.pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

}
