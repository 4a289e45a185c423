/*
 * Downloads a file from a URL on AsyncTask's background thread into FileManager.getVersionsRoot().
 * It returns the saved file's absolute path, or null if any step throws. onPostExecute hands that
 * result to the callback on the UI thread. The name comes from the constructor or, failing that,
 * from the URL.
 */
package com.braretor.framework.tasks;

import android.os.AsyncTask;

import com.braretor.framework.util.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader extends AsyncTask<Void, Void, String> {

    private TaskCallBack<String> callback;
    private long size;
    private String apk_url;
    private String apkName;
    /**
     * Stores size, but the download below never reads it; this form always names the file from the
     * URL.
     */
    public ApkDownloader(TaskCallBack<String> callback, String apk_url, long size) {
        this.callback = callback;
        this.apk_url = apk_url;
        this.size = size;
    }
    public ApkDownloader(TaskCallBack<String> callback, String apk_url, String apkName) {
        this.callback = callback;
        this.apk_url = apk_url;
        this.apkName = apkName;
    }

    @Override
    protected String doInBackground(Void... args) {
        String apk_root = FileManager.getVersionsRoot();
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // without an explicit name, fall back to the last segment of the URL
            String filename = apkName != null ? apkName : getFileName();
            File apk_file = new File(apk_root, filename);
            URL url = new URL(apk_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Allows 5 seconds to connect and 60 seconds for each read before the call throws and
            // the result becomes null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(60000);
            conn.setInstanceFollowRedirects(true);

            is = conn.getInputStream();
            fos = new FileOutputStream(apk_file);
            byte[] buffer = new byte[1024 * 4];
            int len = 0;
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer, 0, buffer.length)) > -1) {
                fos.write(buffer, 0, len);
            }
            // Both streams are closed in finally before this path reaches onPostExecute.
            return apk_file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, so the callback receives null.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.callback(result);
        }
    }

    private String getFileName() throws Exception {
        int pos = apk_url.lastIndexOf("/");
        return apk_url.substring(pos + 1);
    }

}
