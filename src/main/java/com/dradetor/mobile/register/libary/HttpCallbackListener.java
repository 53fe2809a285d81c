/*
 * Callback that reports either a finished task's TaskReturn or the exception that ended it.
 */
package com.dradetor.mobile.register.libary;

import com.dradetor.mobile.register.libary.data.TaskReturn;

public interface HttpCallbackListener {

    void onFinish(TaskReturn taskReturn);

    void onError(Exception e);

}
