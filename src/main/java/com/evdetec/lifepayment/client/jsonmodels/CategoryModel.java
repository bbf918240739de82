package com.evdetec.lifepayment.client.jsonmodels;

/**
 * 缴费分类模型
 */
public class CategoryModel extends BaseModel {

}
