/*
 * Describes one input item of a bill query form: its label, length bounds, input and keyboard
 * kind, list options and priority. All accessors read or write fields directly. selectParamId and
 * paymentItemId are primitive int and read 0 until set, while every other numeric field is a boxed
 * Integer that stays null until set.
 */
package com.evdetec.lifepayment.client.jsonmodels;

/**
 * 缴费账单查询参数模型
 *
 */
public class QueryPaymentBillParamModel extends BaseModel {
	private int selectParamId;
	/**
	 * An int here, whereas PaymentTipModel carries paymentItemId as a String, so moving the value
	 * between the two needs a conversion.
	 */
	private int paymentItemId;
	private String description;
	private String name;
	private Integer type;//查询账单输入框类型
	private Integer filedNum;
	private Integer filedType;//账单查询field_type
	/**
	 * The class keeps no relation between the two bounds: either can be null, and nothing requires
	 * min to be at most max.
	 */
	private Integer minFieldLength;
	private Integer maxFieldLength;
	/**
	 * An Integer code rather than a boolean, so it can hold null or any number as received.
	 */
	private Integer isNull;//是否为空
	private Integer isScan;//是否扫描
	private Integer inputType;//输入框字符类型
	private Integer keyboardType;//键盘类型
	/**
	 * One string as received; nothing here splits it into separate options.
	 */
	private String listBoxOptions;//列表框参数
	/**
	 * Plain Integer with no ordering applied here; any sorting by priority happens where these
	 * models are used.
	 */
	private Integer priorLevel;//输入项优先级
	private Integer showLevel;//查询显示级别

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getFiledNum() {
		return filedNum;
	}

	public void setFiledNum(Integer filedNum) {
		this.filedNum = filedNum;
	}

	public Integer getIsNull() {
		return isNull;
	}

	public void setIsNull(Integer isNull) {
		this.isNull = isNull;
	}

	public String getListBoxOptions() {
		return listBoxOptions;
	}

	public void setListBoxOptions(String listBoxOptions) {
		this.listBoxOptions = listBoxOptions;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPaymentItemId() {
		return paymentItemId;
	}

	public void setPaymentItemId(int paymentItemId) {
		this.paymentItemId = paymentItemId;
	}

	public Integer getPriorLevel() {
		return priorLevel;
	}

	public void setPriorLevel(Integer priorLevel) {
		this.priorLevel = priorLevel;
	}

	public int getSelectParamId() {
		return selectParamId;
	}

	public void setSelectParamId(int selectParamId) {
		this.selectParamId = selectParamId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getFiledType() {
		return filedType;
	}

	public void setFiledType(Integer filedType) {
		this.filedType = filedType;
	}

	public Integer getIsScan() {
		return isScan;
	}

	public void setIsScan(Integer isScan) {
		this.isScan = isScan;
	}

	public Integer getMaxFieldLength() {
		return maxFieldLength;
	}

	public void setMaxFieldLength(Integer maxFieldLength) {
		this.maxFieldLength = maxFieldLength;
	}

	public Integer getMinFieldLength() {
		return minFieldLength;
	}

	public void setMinFieldLength(Integer minFieldLength) {
		this.minFieldLength = minFieldLength;
	}

	public Integer getInputType() {
		return inputType;
	}

	public void setInputType(Integer inputType) {
		this.inputType = inputType;
	}

	public Integer getKeyboardType() {
		return keyboardType;
	}

	public void setKeyboardType(Integer keyboardType) {
		this.keyboardType = keyboardType;
	}

	public Integer getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(Integer showLevel) {
		this.showLevel = showLevel;
	}
}
