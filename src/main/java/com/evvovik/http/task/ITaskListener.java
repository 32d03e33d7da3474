/*
 * Receives a finished task's status code and its decoded response.
 */
package com.evvovik.http.task;

import com.evvovik.http.protocol.Response;

/**
 * 响应事件监听接口
 */
public interface ITaskListener {
   void onResponse(int status ,Response resp);
}
