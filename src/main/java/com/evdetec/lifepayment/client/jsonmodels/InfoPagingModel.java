/*
 * Pairs a list of info models with paging details; the list-taking constructor fills a null
 * PageInfo with one page covering the list.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import com.evdetec.lifepayment.magusshframework.pojos.PageInfo;

import java.util.List;

public class InfoPagingModel extends BaseModel {

	/**
	 * Has no default list, so after the no-argument constructor the getter returns null.
	 */
	private List<InfoModel> infoModelList;
	private PageInfo pageInfo;

	public InfoPagingModel() {

	}

	public InfoPagingModel(List<InfoModel> infoModelList, PageInfo pageInfo) {
		this.infoModelList = infoModelList;
		this.pageInfo = checkPageInfo(pageInfo, infoModelList);
	}

	public List<InfoModel> getInfoModelList() {
		return this.infoModelList;
	}

	public void setInfoModelList(List<InfoModel> infoModelList) {
		this.infoModelList = infoModelList;
	}

	public PageInfo getPageInfo() {
		return this.pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

}
