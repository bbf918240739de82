/*
 * Serializable paging state written through setters; only the record total and the page count can
 * be read back.
 */
package com.evdetec.lifepayment.magusshframework.pojos;

import java.io.Serializable;

/**
 * 分页信息。totalPage 未给出（为0）时按 totalReco 与 pageSize 计算。
 */
public class PageInfo implements Serializable {

	private int currentPage;//当前页
	private int pageSize;//每页条数
	private int totalReco;//总条数
	private int totalPage;//总页数

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalReco() {
		return totalReco;
	}

	public void setTotalReco(int totalReco) {
		this.totalReco = totalReco;
	}

	public int getTotalPage() {
		if (totalPage == 0 && pageSize > 0) {
			// Ceiling division: 21 records at 10 per page give (21 + 9) / 10 = 3 pages, and 0
			// records give 0; the pageSize > 0 check avoids dividing by zero.
			return (totalReco + pageSize - 1) / pageSize;
		}
		return totalPage;
	}
}
