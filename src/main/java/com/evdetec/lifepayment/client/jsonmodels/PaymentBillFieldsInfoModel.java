/*
 * Holds one bill field entry for a payment item: a text value keyed by its own id and the owning
 * payment item id, with plain accessors and no checks.
 */
package com.evdetec.lifepayment.client.jsonmodels;

public class PaymentBillFieldsInfoModel extends BaseModel{
	private String     fieldInfo;       //缴费字段信息
	private int        fieldInfoId;     //缴费项字段信息id
	private int        paymentItemId;   //缴费项id
	
	/**
	 * Both int ids read as 0 and the text as null until set.
	 */
	public PaymentBillFieldsInfoModel(){
		
	}
	
	/**
	 * Argument order differs from field declaration order: the field info id first, then the
	 * payment item id, then the text.
	 */
	public PaymentBillFieldsInfoModel(
			int fieldInfoId,int paymentItemId,String fieldInfo) {
		this.fieldInfoId = fieldInfoId;
		this.paymentItemId = paymentItemId;
		this.fieldInfo = fieldInfo;
	}
	
	public String getFieldInfo() {
		return fieldInfo;
	}
	public void setFieldInfo(String fieldInfo) {
		this.fieldInfo = fieldInfo;
	}
	public int getFieldInfoId() {
		return fieldInfoId;
	}
	public void setFieldInfoId(int fieldInfoId) {
		this.fieldInfoId = fieldInfoId;
	}
	public int getPaymentItemId() {
		return paymentItemId;
	}
	public void setPaymentItemId(int paymentItemId) {
		this.paymentItemId = paymentItemId;
	}

	
	
	
	
}
