/*
 * Wraps a page of payment item models together with a city model and paging details. The
 * three-argument constructor fills in default paging, while the no-argument constructor leaves
 * both city and paging null.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import com.evdetec.lifepayment.magusshframework.pojos.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class PaymentItemPagingModel extends BaseModel{

	private List<PaymentItemModel>  paymentItemModelList = new ArrayList<PaymentItemModel>();
	private CityModel               cityModel;
	private PageInfo                pageInfo;
	
	public PaymentItemPagingModel(){
		
	}
	
	/**
	 * Stores the city model as given, possibly null; only pageInfo goes through checkPageInfo, so
	 * a null PageInfo becomes one page covering the whole item list, e.g. 3 items gives page 1,
	 * size 3, total 3.
	 */
	public PaymentItemPagingModel(List<PaymentItemModel> paymentItemModelList,
			  CityModel cityModel, PageInfo pageInfo) {
		this.paymentItemModelList = paymentItemModelList;
		this.cityModel = cityModel;
		this.pageInfo = checkPageInfo(pageInfo,paymentItemModelList);
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public List<PaymentItemModel> getPaymentItemModelList() {
		return paymentItemModelList;
	}

	public void setPaymentItemModel(List<PaymentItemModel> paymentItemModelList) {
		this.paymentItemModelList = paymentItemModelList;
	}

	public CityModel getCityModel() {
		return cityModel;
	}

	public void setCityModel(CityModel cityModel) {
		this.cityModel = cityModel;
	}
	
	
	
	
	
}
