/*
 * Pairs a page of UserPaymentItemRecordsModel with its PageInfo. The no-arg constructor leaves an
 * empty list and a null pageInfo. The two-argument constructor stores the list first and then
 * keeps whatever checkPageInfo returns for the given PageInfo and that list.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import com.evdetec.lifepayment.magusshframework.pojos.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户缴费项目分页模型
 *
 */
public class UserPaymentItemRecordsPagingModel extends BaseModel {

	private PageInfo pageInfo;

	/**
	 * Starts empty for the no-arg constructor; the two-argument constructor and the setter can
	 * replace it with null.
	 */
	private List<UserPaymentItemRecordsModel> userPaymentItemRecordsModelList = new ArrayList<>();

	public UserPaymentItemRecordsPagingModel() {

	}

	public UserPaymentItemRecordsPagingModel(List<UserPaymentItemRecordsModel> userPaymentItemRecordsModelList, PageInfo pageInfo) {
		this.userPaymentItemRecordsModelList = userPaymentItemRecordsModelList;
		this.pageInfo = checkPageInfo(pageInfo, userPaymentItemRecordsModelList);
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public List<UserPaymentItemRecordsModel> getUserPaymentItemRecordsModelList() {
		return userPaymentItemRecordsModelList;
	}

	public void setUserPaymentItemRecordsModelList(List<UserPaymentItemRecordsModel> userPaymentItemRecordsModelList) {
		this.userPaymentItemRecordsModelList = userPaymentItemRecordsModelList;
	}
}
