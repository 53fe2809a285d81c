package com.dradetor.mobile.register.libary.data;

/**
 * What NetworkHelper got back: the request's tag, the status code, the body and the last cookie.
 */
public class TaskReturn {
	/**
	 * Copied from the request's TaskParams tag.
	 */
	private int tag;
	private int responseCode;
	private String responseMessage;
	/**
	 * Only the last cookie of the answer is kept.
	 */
	private String cookieString;

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public void setCookieString(String cookieString) {
		this.cookieString = cookieString;
	}
}
