/*
 * Process-wide singleton that runs NoHttp requests synchronously on a pool of three daemon threads
 * and hands each result back on the main thread. add optionally shows a loading dialog for a live
 * Activity and submits the request. When the request finishes, one posted runnable dismisses the
 * dialog and then calls onSucceed or onFailed with the caller's what code, unless the dialog was
 * cancelled or no listener was given.
 */
package com.braretor.framework.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.braretor.asst.R;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on background threads and calls the listener on the main thread.
 */
public class HttpRequestQueue {

    private static HttpRequestQueue requestInstance;

    /**
     * At most three requests run at once; further ones wait in the pool's unbounded queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpRequestQueue");
            // Daemon threads do not keep the process's JVM alive for requests still pending.
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Bound to the main looper so dialog work and listener calls happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized HttpRequestQueue getRequestInstance() {
        if (requestInstance == null) {
            requestInstance = new HttpRequestQueue();
        }
        return requestInstance;
    }

    /**
     * The loading dialog shows only for a live Activity. Cancelling it (when canCancel) drops the
     * callback.
     */
    public <T> void add(Context context, final int what, final Request<T> request, final HttpListener<T> listener,
                        boolean canCancel, boolean showLoading) {
        // A one-element array lets the cancel listener and the later main-thread runnable share a
        // mutable flag; both run on the main thread, so they need no extra locking.
        final boolean[] cancelled = {false};
        Dialog dialog = null;
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            Activity activity = (Activity) context;
            dialog = Tools.createLoadingDialog(activity, activity.getString(R.string.show_loading));
            // With canCancel false the dialog cannot be cancelled, so the flag stays false and a
            // non-null listener is always called.
            dialog.setCancelable(canCancel);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancelled[0] = true;
                }
            });
            dialog.show();
        }
        final Dialog loading = dialog;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cancelling only sets the flag; the request itself still runs to completion on
                // this thread.
                final Response<T> response = NoHttp.startRequestSync(request);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The isShowing check skips a dialog the user already cancelled.
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        if (cancelled[0] || listener == null) {
                            return;
                        }
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            // The third argument is null and the fourth is the exception's string
                            // form, which is the text "null" when there is no exception.
                            listener.onFailed(what, response.url(), null, String.valueOf(response.getException()),
                                    response.responseCode(), response.getNetworkMillis());
                        }
                    }
                });
            }
        });
    }
}
