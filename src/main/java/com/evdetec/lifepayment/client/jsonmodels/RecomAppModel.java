package com.evdetec.lifepayment.client.jsonmodels;

/**
 * 推荐应用模型
 */
public class RecomAppModel extends BaseModel {

}
