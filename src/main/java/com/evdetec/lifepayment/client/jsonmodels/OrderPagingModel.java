package com.evdetec.lifepayment.client.jsonmodels;

import com.evdetec.lifepayment.magusshframework.pojos.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderPagingModel extends BaseModel {

	/**
	 * The list is empty only after the no-arg constructor. The other constructor and the setter
	 * keep the given list, null included.
	 */
	private List<OrderModel> orderModelList = new ArrayList<OrderModel>();
	private PageInfo pageInfo;
	
	public OrderPagingModel(){
		
	}
	
	/**
	 * Keeps the caller's list itself, not a copy. A null pageInfo becomes one page sized to the
	 * list, which must then be non-null.
	 */
	public OrderPagingModel(List<OrderModel> orderModelList,PageInfo pageInfo){
		this.orderModelList = orderModelList;
		this.pageInfo = checkPageInfo(pageInfo,orderModelList);
	}

	public List<OrderModel> getOrderModelList() {
		return orderModelList;
	}

	public void setOrderModelList(List<OrderModel> orderModelList) {
		this.orderModelList = orderModelList;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	
	
}
