/*
 * Read-only user snapshot: identity and session, balances in fen, lottery counts and per-activity
 * chance counters, exposed only through getters.
 */
package com.evdetec.lifepayment.client.jsonmodels;

/**
 * 用户信息模型（登录、注册、查询用户信息、支付状态等接口返回）
 */
public class UserModel extends BaseModel {
	private String uid;
	private String sessionId;
	private String mobile;
	private Integer couponTotalAmount;//代金券总额（分）
	private Integer cardsTotalAmount;//充值卡总额（分）
	/**
	 * couponObtainCount and newCouponAmount are boxed and may be null; unboxing them directly
	 * throws NullPointerException.
	 */
	private Integer couponObtainCount;//剩余摇奖机会
	private Integer newCouponAmount;//本次摇到的金额（分）
	private Integer status;
	private Integer billAmountWithCurMoth;//本月缴费金额（分）
	private String warmMessage;//结果页提示语
	/**
	 * 各活动还可获得机会的次数，大于0表示参与后可获得一次摇奖机会
	 */
	private int cardShareSinaCount;
	private int cardShareTencentCount;
	private int cardShareWeixinCount;
	private int cardAttenSinaCount;
	private int cardAttenTencentCount;

	public String getUid() {
		return uid;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getMobile() {
		return mobile;
	}

	public Integer getCouponTotalAmount() {
		return couponTotalAmount;
	}

	public Integer getCardsTotalAmount() {
		return cardsTotalAmount;
	}

	public Integer getCouponObtainCount() {
		return couponObtainCount;
	}

	public Integer getNewCouponAmount() {
		return newCouponAmount;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getBillAmountWithCurMoth() {
		return billAmountWithCurMoth;
	}

	public String getWarmMessage() {
		return warmMessage;
	}

	public int getCardShareSinaCount() {
		return cardShareSinaCount;
	}

	public int getCardShareTencentCount() {
		return cardShareTencentCount;
	}

	public int getCardShareWeixinCount() {
		return cardShareWeixinCount;
	}

	public int getCardAttenSinaCount() {
		return cardAttenSinaCount;
	}

	public int getCardAttenTencentCount() {
		return cardAttenTencentCount;
	}
}
