/*
 * Holds the result of a bill query for one bill number: the payment item and company, the list of
 * bills, the parameters and field layout for creating the payment, and extension items. Apart from
 * paymentItemName, values are only read through getters.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单查询结果模型
 */
public class BillQueryResultModel extends BaseModel {
	private String billKey;//缴费号码
	private String companyId;//公司id
	private Integer paymentItemId;//缴费项id
	private String paymentItemName;//缴费项名称
	private String printAddress;//发票信息
	/**
	 * Boxed, so it can be null as well as 0 or 1; unboxing a null value throws
	 * NullPointerException.
	 */
	private Integer isHiddenBillInfo;//是否隐藏账单信息 0：否，1：是
	/**
	 * Starts as an empty list, so the getter returns a list rather than null until the field is
	 * assigned.
	 */
	private List<BillQueryResultDataModel> billQueryResultDataModelList = new ArrayList<BillQueryResultDataModel>();
	private CreatePaymentBillParamsModel createPaymentBillParamsModel;
	private PaymentBillFieldsInfoModel paymentBillFieldsInfoModel;
	/**
	 * 扩展项，页面按名称以反射读取（如智能电表：item1入表金额、item2购电次数、item3补加金额、item4扣减金额、item7用电地址）
	 */
	private String item1;
	private String item2;
	private String item3;
	private String item4;
	private String item5;
	private String item6;
	private String item7;

	public String getBillKey() {
		return billKey;
	}

	public String getCompanyId() {
		return companyId;
	}

	public Integer getPaymentItemId() {
		return paymentItemId;
	}

	public String getPaymentItemName() {
		return paymentItemName;
	}

	/**
	 * The only setter, letting a caller replace the item name after the result has been built.
	 */
	public void setPaymentItemName(String paymentItemName) {
		this.paymentItemName = paymentItemName;
	}

	public String getPrintAddress() {
		return printAddress;
	}

	public Integer getIsHiddenBillInfo() {
		return isHiddenBillInfo;
	}

	public List<BillQueryResultDataModel> getBillQueryResultDataModelList() {
		return billQueryResultDataModelList;
	}

	public CreatePaymentBillParamsModel getCreatePaymentBillParamsModel() {
		return createPaymentBillParamsModel;
	}

	public PaymentBillFieldsInfoModel getPaymentBillFieldsInfoModel() {
		return paymentBillFieldsInfoModel;
	}

	public String getItem1() {
		return item1;
	}

	public String getItem2() {
		return item2;
	}

	public String getItem3() {
		return item3;
	}

	public String getItem4() {
		return item4;
	}

	public String getItem7() {
		return item7;
	}
}
