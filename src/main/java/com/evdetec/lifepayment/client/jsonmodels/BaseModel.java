/*
 * Serializable base class whose helpers name a model after its runtime class and supply default
 * paging for list wrappers.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import com.evdetec.lifepayment.magusshframework.pojos.PageInfo;

import java.io.Serializable;
import java.util.List;

public class BaseModel implements Serializable{
	public String getFirstLetterLowerCaseClassName(){
		String className = this.getClass().getSimpleName();
		// Lowercases only the first letter, e.g. AppVersionModel gives appVersionModel.
		return className.substring(0,1).toLowerCase()+className.substring(1,className.length());
	}
	
	/**
	 * A null pageInfo becomes one page holding the whole list, e.g. 7 items gives page 1, size 7,
	 * total 7; a non-null one is returned unchanged.
	 */
	protected PageInfo checkPageInfo(PageInfo pageInfo,List list){
		if(pageInfo==null){
			pageInfo = new PageInfo();
			pageInfo.setCurrentPage(1);
			pageInfo.setPageSize(list.size());
			pageInfo.setTotalReco(list.size());
		}
		return pageInfo;
	}
}
