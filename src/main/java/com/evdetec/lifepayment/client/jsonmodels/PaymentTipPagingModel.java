/*
 * Pairs a page of PaymentTipModel with its PageInfo. The no-arg constructor leaves an empty list
 * and a null pageInfo, while the two-argument one stores the list and keeps whatever checkPageInfo
 * returns for the given PageInfo and list.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import com.evdetec.lifepayment.magusshframework.pojos.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费提醒分页模型
 *
 */
public class PaymentTipPagingModel extends BaseModel {

	private PageInfo pageInfo;
	/**
	 * Starts empty, but the two-argument constructor and the setter store whatever list they
	 * receive, null included.
	 */
	private List<PaymentTipModel> paymentTipModelList = new ArrayList<>();

	public PaymentTipPagingModel() {

	}

	public PaymentTipPagingModel(List<PaymentTipModel> paymentTipModelList, PageInfo pageInfo) {
		this.paymentTipModelList = paymentTipModelList;
		this.pageInfo = checkPageInfo(pageInfo, paymentTipModelList);
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public List<PaymentTipModel> getPaymentTipModelList() {
		return paymentTipModelList;
	}

	public void setPaymentTipModelList(List<PaymentTipModel> paymentTipModelList) {
		this.paymentTipModelList = paymentTipModelList;
	}
}
