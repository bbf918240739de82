/*
 * Read-only city record with numeric id, code, display name and initial-letter flag, with no
 * setters or constructors.
 */
package com.evdetec.lifepayment.client.jsonmodels;

/**
 * 城市模型
 */
public class CityModel extends BaseModel {
	private Integer cityId;//城市id
	private String cityCode;//城市编码
	private String cityName;//城市名称
	private String cityFlag;//拼音首字母

	public Integer getCityId() {
		return cityId;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityFlag() {
		return cityFlag;
	}
}
