/*
 * No getters exist, so these fields are reachable only by reflection, for example
 * PellevelTools.beanListToListmap.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import java.util.Date;

/**
 * 代金券、充值卡的领取或消费记录。金额单位为分。
 */
public class CouponModel extends BaseModel {
	private Date createdAt;//时间
	private String description;//说明
	private Integer amount;//领取金额
	private Integer consumeAmount;//消费金额
}
