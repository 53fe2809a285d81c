/*
 * Lets ADHelper send its status codes to the owning context.
 */
package com.dradetor.mobile.register.libary.adhelper;

public interface GetADDataCallBack {
	void getMessageFromSubClass(int message);
}
