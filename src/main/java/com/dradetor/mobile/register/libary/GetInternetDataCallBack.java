/*
 * Callback with one method that passes an int page id to its implementer.
 */
package com.dradetor.mobile.register.libary;

public interface GetInternetDataCallBack {
    public void getMessageFromSubClass(int nextPageId);

}
