/*
 * One piece of display information with text, two image addresses and a roll count; the
 * one-argument constructor builds a text-only entry.
 */
package com.evdetec.lifepayment.client.jsonmodels;

/**
 * 资讯模型（广告图、推送提示、跑马灯）
 */
public class InfoModel extends BaseModel {
	private String content;//文字内容
	private String infoUrl;//广告图地址
	private String infoPic;//详情图地址
	private Integer rollTimes;//滚动次数，为空时一直显示

	public InfoModel() {

	}

	public InfoModel(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public String getInfoPic() {
		return infoPic;
	}

	public Integer getRollTimes() {
		return rollTimes;
	}

	/**
	 * The only setter; it lets a caller change or clear the roll count after the object is built.
	 */
	public void setRollTimes(Integer rollTimes) {
		this.rollTimes = rollTimes;
	}
}
