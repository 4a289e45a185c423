/*
 * Checks whether a newer build of the app exists and offers to download and install it. The caller
 * passes an activity to UpDataToolsType, which reads the installed package info and then asks
 * HomeService to compare versions. When the returned version number is higher, the app key is
 * stored and a dialog offers the update. Accepting starts ApkDownloader with an address built from
 * resource strings and that key, and the finished file is handed to the package installer. The
 * activity, package info and key are instance state set along this path, so the steps only work in
 * this order.
 */
package com.braretor.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braretor.asst.R;
import com.braretor.asst.home.data.HomeService;
import com.braretor.asst.home.model.UploadPgy;
import com.braretor.asst.home.model.UploadPgyData;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.tasks.ApkDownloader;
import com.braretor.framework.tasks.TaskCallBack;
import com.braretor.framework.ui.CustomDialog;
import com.yolanda.nohttp.Response;

import java.io.File;

public class UpDataTools {

    private Activity mActivity;
    private PackageInfo info = null;
    /**
     * Set from the newer build's data just before the dialog appears, and read when the download
     * address is built.
     */
    public String appKey = "";
    public AlertDialog.Builder alert = null;

    /**
     * Read once when the class loads, so GlobalEnvironment must already hold the application
     * context before this class is first touched.
     */
    public static final String APK_INSTALL_URL = GlobalEnvironment.getAppContext().getResources().getString(R.string.apk_install_url);
    public static final String APK_CHECK_URL = GlobalEnvironment.getAppContext().getResources().getString(R.string.apk_check_url);
    public static final String APK_URL_SHORTCUT = GlobalEnvironment.getAppContext().getResources().getString(R.string.apk_check_url_short);
    public static final String APK_API_KEY = GlobalEnvironment.getAppContext().getResources().getString(R.string.apk_api_key);


    /**
     * Stores the activity that later steps use for resources, dialogs and starting the installer,
     * then starts the check.
     */
    public void UpDataToolsType(Activity activity) {
        this.mActivity = activity;
        upApkPy();
    }

    /**
     * 访问接口查看当前版本号，有更新显示提示
     */
    public void upApkPy() {
        //获取当前版本号
        try {

            info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // If the package lookup fails, info stays null and no request is made.
        if (info != null) {
            checkUpDate();
        }
    }

    private void checkUpDate() {
        HomeService service = new HomeService(mActivity);
        service.compareVersionApk(new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                String returnData = response.get();

                Gson gson = new Gson();
                // The response body is JSON mapped to UploadPgy. Its data carries the version
                // number, app name, version label and key.
                UploadPgy bean = gson.fromJson(returnData, UploadPgy.class);
                if (bean != null) {
                    UploadPgyData data = bean.getData();
                    if (data != null) {
                        int newVersionCode = data.getAppVersionNo();
                        // Only a strictly higher remote version number triggers the dialog. Equal
                        // or lower numbers, a missing body or data, and onFailed all end with
                        // nothing shown.
                        if (info.versionCode < newVersionCode) {
                            appKey = data.getAppKey();
                            showDialog(data);
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {

            }
        });
    }


    /**
     * 弹出版本更新提示，点击立即更新后下载APK 文件
     *
     * @param data       发布的内容
     */
    private void showDialog(final UploadPgyData data) {
        String newVersionName = data.getAppName();
        // The message is built as the discovery text, the app name, the version in parentheses,
        // and then the update prompt on a new line.
        String msg = mActivity.getResources().getString(R.string.version_discovery);
        msg = msg + newVersionName;
        msg = msg + "（V"+data.getAppVersion()+"）";
        msg = msg + "\n" + mActivity.getResources().getString(R.string.version_need_update);
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setMessage(msg);
        builder.setNegativeButton(mActivity.getResources().getString(R.string.version_update_wait),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(mActivity.getResources().getString(R.string.version_update_immediate),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file name is the app name plus "_V" plus the version, e.g. app name
                        // "Asst" with version "2.1" gives "Asst_V2.1".
                        downLoadApk(data.getAppName()+"_V"+data.getAppVersion());
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private void downLoadApk(String fileName) {
        Toast.makeText(mActivity, mActivity.getString(R.string.version_begin_download), Toast.LENGTH_LONG).show();

        String aName = GlobalEnvironment.getAppContext().getResources().getString(R.string.apk_name);
        // Takes the extension of the apk_name resource from its first dot onward and appends it.
        // getName then drops any directory part of the combined name.
        String apkName = new File(fileName + aName.substring(aName.indexOf("."))).getName();

        // The download address is the install URL plus the _api_key and aKey query parameters, so
        // appKey must already be set by the version check.
        ApkDownloader apkDownloader = new ApkDownloader(new TaskCallBack<String>() {
            @Override
            public void callback(String t) {
                // The callback receives the saved file's path or null. The installer opens only
                // when that path exists on disk.
                if (t != null) {
                    File file = new File(t);
                    if (file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                    }

                }
            }
        }, APK_INSTALL_URL + "?" + "_api_key=" + APK_API_KEY + "&aKey=" + appKey, apkName);
        // Runs on the shared thread pool, so the download doesn't wait behind other AsyncTasks on
        // the default serial executor.
        apkDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
