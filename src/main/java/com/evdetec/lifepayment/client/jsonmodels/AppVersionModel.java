/*
 * Carries a version-check result: two yes/no flags, an operating system name, an update location
 * and a version string, each in its own field with a plain getter and setter and no checks.
 */
package com.evdetec.lifepayment.client.jsonmodels;

public class AppVersionModel extends BaseModel{
    /**
     * Both flags are boxed Integer, so an unset flag stays null rather than 0, and any value other
     * than 0 or 1 is stored unchanged.
     */
    private Integer    isForceUpdate;   //是否强制更新 0：否，1：是
    private Integer    isUpdate;        //是否更新 0：否，1：是
    private String     osName;          //操作系统名称
    private String     updateUrl;       //更新地址
    private String     versionNo;       //版本号

	public Integer getIsForceUpdate() {
		return isForceUpdate;
	}
	public void setIsForceUpdate(Integer isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}
	public Integer getIsUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(Integer isUpdate) {
		this.isUpdate = isUpdate;
	}
	public String getOsName() {
		return osName;
	}
	public void setOsName(String osName) {
		this.osName = osName;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	public String getVersionNo() {
		return versionNo;
	}
	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}


	
}
