/*
 * Serializable base for response beans exposing a nested status; neither class has setters, so
 * values are filled reflectively, e.g. by Gson in PellevelTools.getJsonDataToBean.
 */
package com.pellevel.bean;

import java.io.Serializable;

/**
 * 接口返回数据的基类，status中为响应码和响应信息。
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Status status;

	public Status getStatus() {
		return status;
	}

	/**
	 * Status is nested in BaseBean, so every response bean carries the response code and message.
	 */
	public static class Status implements Serializable {

		private static final long serialVersionUID = 1L;

		private String respCode;

		private String respMsg;

		public String getRespCode() {
			return respCode;
		}

		public String getRespMsg() {
			return respMsg;
		}
	}
}
