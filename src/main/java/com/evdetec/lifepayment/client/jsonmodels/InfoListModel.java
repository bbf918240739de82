/*
 * Groups three separate lists of info models, named banner, push and marquee, with a timestamp.
 * The lists start empty, and the three-list constructor replaces them by reference.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfoListModel extends BaseModel{

	/**
	 * Neither constructor sets this, so it stays null until setLastTime is called.
	 */
	private Date lastTime;
	
	private List<InfoModel> bannerModelList = new ArrayList<InfoModel>();
	
	private List<InfoModel> pushModelList = new ArrayList<InfoModel>();
	
	private List<InfoModel> marqueeModelList  = new ArrayList<InfoModel>();
	
	public InfoListModel(){
		
	}
	
	/**
	 * A null argument replaces the matching empty default with null, so that getter may then
	 * return null.
	 */
	public InfoListModel(List<InfoModel> bannerModelList, List<InfoModel> pushModelList,
			List<InfoModel> marqueeModelList) {
		this.bannerModelList = bannerModelList;
		this.pushModelList = pushModelList;
		this.marqueeModelList = marqueeModelList;
	}

	public List<InfoModel> getBannerModelList() {
		return bannerModelList;
	}

	public void setBannerModelList(List<InfoModel> bannerModelList) {
		this.bannerModelList = bannerModelList;
	}

	public List<InfoModel> getMarqueeModelList() {
		return marqueeModelList;
	}

	public void setMarqueeModelList(List<InfoModel> marqueeModelList) {
		this.marqueeModelList = marqueeModelList;
	}

	public List<InfoModel> getPushModelList() {
		return pushModelList;
	}

	public void setPushModelList(List<InfoModel> pushModelList) {
		this.pushModelList = pushModelList;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}


	
	
	
	
}
