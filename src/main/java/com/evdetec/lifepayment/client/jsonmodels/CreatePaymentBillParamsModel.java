/*
 * Holds one set of order-creation parameters for a payment item: limits on amount, daily and
 * monthly counts, ratio, recharge, time range, weekdays and year, plus a tips text and
 * description. The limits are kept as strings exactly as received, with no parsing or range checks
 * in this class. The two ids are primitive int and the limit code is a boxed Integer;
 * PaymentItemModel keeps a list of these objects.
 */
package com.evdetec.lifepayment.client.jsonmodels;

public class CreatePaymentBillParamsModel extends BaseModel{
    /**
     * Limits are strings, so any numeric comparison needs parsing by the caller; blank or null
     * values pass through untouched.
     */
    private String      amountLimit;         //缴费限制金额
    private String      dayLimit;            //日缴费限制次数
    private String      description;         //描述
    private String      monthLimit;          //月缴费限制次数
    /**
     * Primitive int ids default to 0 when never set, so 0 cannot be told apart from a missing id.
     */
    private int         payCondId;           //缴费条件id
    private String      payTimeTips;         //缴费项的缴费提示
    private int         paymentItemId;       //缴费项id
    /**
     * Boxed, unlike the two ids, so an absent limit code remains null instead of 0.
     */
    private Integer     rangLimit;           //缴费限制码
    private String      ratioLimit;          //缴费比例
    private String      rechargeLimit;       //充值限制
    private String      timeRangeLimit;      //缴费的时间范围
    private String      weekdayLimit;        //缴费的天数限制
    private String      yearLimit;           //缴费年度
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getPayCondId() {
		return payCondId;
	}
	public void setPayCondId(int payCondId) {
		this.payCondId = payCondId;
	}
	public int getPaymentItemId() {
		return paymentItemId;
	}
	public void setPaymentItemId(int paymentItemId) {
		this.paymentItemId = paymentItemId;
	}
	public Integer getRangLimit() {
		return rangLimit;
	}
	public void setRangLimit(Integer rangLimit) {
		this.rangLimit = rangLimit;
	}
	public String getAmountLimit() {
		return amountLimit;
	}
	public void setAmountLimit(String amountLimit) {
		this.amountLimit = amountLimit;
	}
	public String getDayLimit() {
		return dayLimit;
	}
	public void setDayLimit(String dayLimit) {
		this.dayLimit = dayLimit;
	}
	public String getMonthLimit() {
		return monthLimit;
	}
	public void setMonthLimit(String monthLimit) {
		this.monthLimit = monthLimit;
	}
	public String getRatioLimit() {
		return ratioLimit;
	}
	public void setRatioLimit(String ratioLimit) {
		this.ratioLimit = ratioLimit;
	}
	public String getTimeRangeLimit() {
		return timeRangeLimit;
	}
	public void setTimeRangeLimit(String timeRangeLimit) {
		this.timeRangeLimit = timeRangeLimit;
	}
	public String getWeekdayLimit() {
		return weekdayLimit;
	}
	public void setWeekdayLimit(String weekdayLimit) {
		this.weekdayLimit = weekdayLimit;
	}
	public String getYearLimit() {
		return yearLimit;
	}
	public void setYearLimit(String yearLimit) {
		this.yearLimit = yearLimit;
	}

	public String getRechargeLimit() {
		return rechargeLimit;
	}

	public void setRechargeLimit(String rechargeLimit) {
		this.rechargeLimit = rechargeLimit;
	}

	public String getPayTimeTips() {
		return payTimeTips;
	}

	public void setPayTimeTips(String payTimeTips) {
		this.payTimeTips = payTimeTips;
	}

	
}
