/*
 * Read-only order record: identifiers, status and type codes, amounts in fen, the bill number and
 * period, and notes for status and invoice.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import java.util.Date;

/**
 * 订单模型（缴费订单、缴费记录）。金额单位为分。
 */
public class OrderModel extends BaseModel {
	private String orderNo;//订单号
	private String tn;//银联交易流水号
	private Integer status;//订单状态
	private Integer orderType;//订单类型
	/**
	 * categoryType and billAmount have no getters, so only reflective access reaches them.
	 */
	private Integer categoryType;//费用类型
	private Integer billAmount;//账单金额
	private Integer payAmount;//支付金额
	private Integer couponAmount;//代金券金额
	private Integer couponTotalAmount;//剩余代金券总额
	private String billKey;//缴费号码
	private String paymentItemName;//缴费项目名称
	private String customerName;//户名
	private String beginDate;//账期开始
	private String endDate;//账期结束
	/**
	 * When the object comes from PellevelTools.getJsonDataToBean, this date is parsed with the
	 * yyyy-MM-dd HH:mm:ss pattern.
	 */
	private Date updatedAt;//缴费时间
	private String filed4;//状态说明
	private String getInvoiceDescription;//发票领取说明

	public String getOrderNo() {
		return orderNo;
	}

	public String getTn() {
		return tn;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public Integer getPayAmount() {
		return payAmount;
	}

	public Integer getCouponAmount() {
		return couponAmount;
	}

	public Integer getCouponTotalAmount() {
		return couponTotalAmount;
	}

	public String getBillKey() {
		return billKey;
	}

	public String getPaymentItemName() {
		return paymentItemName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public String getFiled4() {
		return filed4;
	}

	/**
	 * The getter name repeats get because the field name already starts with it.
	 */
	public String getGetInvoiceDescription() {
		return getInvoiceDescription;
	}
}
