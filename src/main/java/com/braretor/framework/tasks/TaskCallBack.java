/*
 * Receives a task's single result; ApkDownloader passes the path or null.
 */
package com.braretor.framework.tasks;

public interface TaskCallBack<T> {

    public void callback(T result);

}
