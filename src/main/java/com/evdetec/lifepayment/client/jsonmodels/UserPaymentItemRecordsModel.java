/*
 * A saved payment record the user can reuse: item, city, bill number, note and extra query
 * parameters; only the note can be changed after the object is built.
 */
package com.evdetec.lifepayment.client.jsonmodels;

/**
 * 常用缴费记录模型
 */
public class UserPaymentItemRecordsModel extends BaseModel {
	private Integer recordsId;//记录id
	private Integer paymentItemId;//缴费项id
	private String paymentItemName;//缴费项名称
	private String cityCode;//城市编码
	private String billKey;//缴费号码
	private String description;//备注
	private String urlParams;//查询账单的附加参数
	/**
	 * operator has no getter, unlike the same code in MobileRechargeModel, so only reflection
	 * reads it.
	 */
	private Integer operator;//运营商 0：移动，1：联通，2：电信

	public Integer getRecordsId() {
		return recordsId;
	}

	public Integer getPaymentItemId() {
		return paymentItemId;
	}

	public String getPaymentItemName() {
		return paymentItemName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getBillKey() {
		return billKey;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrlParams() {
		return urlParams;
	}
}
