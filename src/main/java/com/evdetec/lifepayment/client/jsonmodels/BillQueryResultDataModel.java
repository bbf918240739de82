/*
 * Holds one bill from a bill query; it has no setters, so its values are only read back through
 * the getters.
 */
package com.evdetec.lifepayment.client.jsonmodels;

/**
 * 账单查询结果中的一条账单。金额为分的文本。
 */
public class BillQueryResultDataModel extends BaseModel {
	private String payAmount;//应缴金额
	private String balance;//余额
	/**
	 * Unlike the other text fields, the two period dates start as empty strings, so until assigned
	 * their getters return "" instead of null.
	 */
	private String beginDate = "";//账期开始
	private String endDate = "";//账期结束
	private String customerName;//户名
	private String originalCustomerName;//原始户名
	private String contractNo;//合同号
	/**
	 * 扩展字段，页面按fieldInfo中的名称以反射读取
	 */
	private String filed1;
	/**
	 * Only filed3 and filed5 have getters; filed1, filed2 and filed4 are reachable only through
	 * reflection.
	 */
	private String filed2;
	private String filed3;
	private String filed4;
	private String filed5;

	public String getPayAmount() {
		return payAmount;
	}

	public String getBalance() {
		return balance;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getOriginalCustomerName() {
		return originalCustomerName;
	}

	public String getContractNo() {
		return contractNo;
	}

	public String getFiled3() {
		return filed3;
	}

	public String getFiled5() {
		return filed5;
	}
}
