/*
 * Describes a mobile number, its carrier code and the recharge items offered; the item list starts
 * empty, so its getter returns a list rather than null until assigned.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机充值模型：号码、运营商及可选的充值项目
 */
public class MobileRechargeModel extends BaseModel {
	private String mobile;//手机号
	private Integer operator;//运营商 0：移动，1：联通，2：电信
	private List<PaymentItemModel> paymentItemModelList = new ArrayList<PaymentItemModel>();

	public String getMobile() {
		return mobile;
	}

	public Integer getOperator() {
		return operator;
	}

	public List<PaymentItemModel> getPaymentItemModelList() {
		return paymentItemModelList;
	}
}
