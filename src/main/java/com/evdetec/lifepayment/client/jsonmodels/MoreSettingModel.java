/*
 * Bundles display switches: four 0/1 Integer flags, a customer service phone number and a list of
 * recommended app models. These are set either all at once through the six-argument constructor or
 * one at a time through setters. Nothing validates that the flags hold 0 or 1.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import java.util.ArrayList;
import java.util.List;

public class MoreSettingModel extends BaseModel{

	private Integer            isShowAttention; //是否显示关注生活超市二维码 0：否，1：是
	private Integer            isShowCSMobile; //是否显示客服电话 0：否，1：是
	private Integer            isShowGrade;//是否显示应用打分 0：否，1：是
	private Integer            isShowShare;//是否显示应用分享 0：否，1：是
	private String             csMobile;//客服电话
	/**
	 * Starts empty for the no-argument constructor; the full constructor stores the given list
	 * reference, null included.
	 */
	private List<RecomAppModel> recomAppModelList = new ArrayList<RecomAppModel>();
	
    public MoreSettingModel(){
    	
    }
    
	/**
	 * The four flags come in field order (attention, CS mobile, grade, share), then the phone
	 * string and the list; swapping two flags still compiles because they share a type.
	 */
	public MoreSettingModel(
			Integer isShowAttention, Integer isShowCSMobile,
			Integer isShowGrade, Integer isShowShare, String csMobile,
			List<RecomAppModel> recomAppModelList) {
		this.isShowAttention = isShowAttention;
		this.isShowCSMobile = isShowCSMobile;
		this.isShowGrade = isShowGrade;
		this.isShowShare = isShowShare;
		this.csMobile = csMobile;
		this.recomAppModelList = recomAppModelList;
	}
	public String getCsMobile() {
		return csMobile;
	}
	public void setCsMobile(String csMobile) {
		this.csMobile = csMobile;
	}
	public Integer getIsShowAttention() {
		return isShowAttention;
	}
	public void setIsShowAttention(Integer isShowAttention) {
		this.isShowAttention = isShowAttention;
	}
	public Integer getIsShowCSMobile() {
		return isShowCSMobile;
	}
	public void setIsShowCSMobile(Integer isShowCSMobile) {
		this.isShowCSMobile = isShowCSMobile;
	}
	public Integer getIsShowGrade() {
		return isShowGrade;
	}
	public void setIsShowGrade(Integer isShowGrade) {
		this.isShowGrade = isShowGrade;
	}
	public Integer getIsShowShare() {
		return isShowShare;
	}
	public void setIsShowShare(Integer isShowShare) {
		this.isShowShare = isShowShare;
	}
	public List<RecomAppModel> getRecomAppModelList() {
		return recomAppModelList;
	}
	public void setRecomAppModelList(List<RecomAppModel> recomAppModelList) {
		this.recomAppModelList = recomAppModelList;
	}
	
	
	
}
