/*
 * Pairs a list of category models with paging details; the list-taking constructor passes a null
 * PageInfo through checkPageInfo, so that constructor always leaves paging set.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import com.evdetec.lifepayment.magusshframework.pojos.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagingModel extends BaseModel {

	/**
	 * The empty default survives only the no-argument constructor; the other constructor and the
	 * setter store the caller's list reference as is.
	 */
	private List<CategoryModel> categoryModelList = new ArrayList<CategoryModel>();
	private PageInfo pageInfo;

	public CategoryPagingModel() {

	}

	public CategoryPagingModel(List<CategoryModel> categoryModelList, PageInfo pageInfo) {
		this.categoryModelList = categoryModelList;
		this.pageInfo = checkPageInfo(pageInfo, categoryModelList);
	}

	public List<CategoryModel> getCategoryModelList() {
		return this.categoryModelList;
	}

	public void setCategoryModelList(List<CategoryModel> categoryModelList) {
		this.categoryModelList = categoryModelList;
	}

	public PageInfo getPageInfo() {
		return this.pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

}
