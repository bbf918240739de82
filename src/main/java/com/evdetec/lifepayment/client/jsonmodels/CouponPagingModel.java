/*
 * Pairs a list of coupon models with paging details; the list-taking constructor turns a null
 * PageInfo into a single page sized to the list, e.g. 4 coupons gives page 1, size 4, total 4.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import com.evdetec.lifepayment.magusshframework.pojos.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class CouponPagingModel extends BaseModel {
    /**
     * The no-argument constructor keeps this empty list and a null pageInfo; setters replace
     * either by reference.
     */
    private List<CouponModel> couponModelList = new ArrayList<CouponModel>();
    private PageInfo pageInfo;

    public CouponPagingModel() {

    }

    public CouponPagingModel(List<CouponModel> couponModelList, PageInfo pageInfo) {
        this.couponModelList = couponModelList;
        this.pageInfo = checkPageInfo(pageInfo, couponModelList);
    }

    public List<CouponModel> getCouponModelList() {
        return couponModelList;
    }

    public void setCouponModelList(List<CouponModel> couponModelList) {
        this.couponModelList = couponModelList;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
