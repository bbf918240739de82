/*
 * Holds one payment reminder as a mutable bean on top of BaseModel, where every getter and setter
 * reads or writes its field directly with no checks or conversion. The amount, category and
 * balance are boxed Integer and stay null until set, while tipId, tipType and status are primitive
 * int and read 0 until set. The bill date is kept as plain text, while the two timestamps are Date
 * objects.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import java.util.Date;

/**
 * 缴费提醒模型
 *
 */
public class PaymentTipModel extends BaseModel {
	private String customerName;
	private String cityCode;
	private String paymentItemId;
	private String paymentItemName;
	private String orderNo;
	/**
	 * Boxed so an absent amount stays null; unboxing it into an int while null throws
	 * NullPointerException.
	 */
	private Integer payAmount;
	private Integer categoryType;//费用类型
	private Integer balance;//可用余额
	/**
	 * Stored as given text; nothing here parses it or checks its format.
	 */
	private String billDate;
	/**
	 * The setters store the caller's Date reference, so changing that Date later also changes this
	 * model.
	 */
	private Date createdAt;
	private Date updatedAt;
	/**
	 * Primitive, so an unset id reads 0 and cannot be told apart from an explicit 0.
	 */
	private int tipId;
	private int tipType;
	private int status;
	/**
	 * Kept as one opaque string; it is not split or encoded here.
	 */
	private String urlParams;

	public String getBillDate() {
		return billDate;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPaymentItemId() {
		return paymentItemId;
	}

	public void setPaymentItemId(String paymentItemId) {
		this.paymentItemId = paymentItemId;
	}

	public String getPaymentItemName() {
		return paymentItemName;
	}

	public void setPaymentItemName(String paymentItemName) {
		this.paymentItemName = paymentItemName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTipId() {
		return tipId;
	}

	public void setTipId(int tipId) {
		this.tipId = tipId;
	}

	public int getTipType() {
		return tipType;
	}

	public void setTipType(int tipType) {
		this.tipType = tipType;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getUrlParams() {
		return urlParams;
	}

	public void setUrlParams(String urlParams) {
		this.urlParams = urlParams;
	}

	public Integer getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(Integer payAmount) {
		this.payAmount = payAmount;
	}

	public Integer getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(Integer categoryType) {
		this.categoryType = categoryType;
	}

	public Integer getBalance() {
		return balance;
	}

	public void setBalance(Integer balance) {
		this.balance = balance;
	}
}
