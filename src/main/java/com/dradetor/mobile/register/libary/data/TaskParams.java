package com.dradetor.mobile.register.libary.data;

import java.util.HashMap;

/**
 * One HTTP request for NetworkHelper: address, form values, extra headers, the charset of the
 * form and the answer, and a tag handed back in TaskReturn.
 */
public class TaskParams {
	private String urlString;
	private int tag;
	/**
	 * Used for both the form and the answer unless set.
	 */
	private String charsetString = "utf-8";
	/**
	 * params and header start empty, so callers can put into them without a null check.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private HashMap<String, String> header = new HashMap<String, String>();

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getCharsetString() {
		return charsetString;
	}

	public void setCharsetString(String charsetString) {
		this.charsetString = charsetString;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	/**
	 * Returns the map itself; headers are added by putting into it.
	 */
	public HashMap<String, String> getHeader() {
		return header;
	}
}
