/*
 * Checks a server for a newer version of the app, asks the user, downloads the APK and hands it to
 * the system installer. begin queries the server on a new thread. When startUpdate returns a
 * download URL, begin stores it in mUrl and shows a ShowUpdateDialog with this object as the
 * callback. A yes answer arrives in onclick, which starts downloadApk. The finished file goes to
 * installApk, which opens the installer only after isSignedLikeThisApp finds the same package name
 * and signature set as the running app.
 */
package com.jalvoto.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Response;

public class Update implements ShowUpdateDialog.UpdateOnclick {
    Context mContext;
    String mAppVersion;
    ShowUpdateDialog mShowDialog;
    String mUrl;
    ShowDownload mDown;
    /**
     * Last percentage passed to mDown.proccess, and a new value is reported only once it is at
     * least ten points higher.
     */
    int mLast;

    public Update(Context context) {
        // The versionName of the running app, sent with each update request, or null if the
        // package lookup fails.
        mAppVersion = getVersion(context);
        mContext = context;
    }

    public void begin(final String url) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // startUpdate blocks on the network, which is why it runs on a separate thread,
                // while ShowUpdateDialog itself posts the dialog to the main thread.
                String apkUrl = startUpdate(url);
                if (!TextUtils.isEmpty(apkUrl)) {
                    mUrl = apkUrl;
                    // The dialog is created only once per Update, so a later begin that finds an
                    // update shows no new dialog.
                    if (mShowDialog == null) {
                        mShowDialog = new ShowUpdateDialog(mContext, Update.this);
                        mShowDialog.show();
                    }
                }
            }
        }).start();

    }

    // 下载apk
    void downloadApk(final String url) {

        mDown = new ShowDownload(mContext);
        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(new FileCallBack(mkdirApk(), "jalvoto.apk") {
                    @Override
                    public void inProgress(float progress, long total, int id) {

                        // Example: progress 0.237 gives j = 23, and with mLast at 10 the check 23
                        // >= 20 holds, so 23 is reported and the next report needs 33. Progress
                        // 1.0 is skipped here because onResponse handles completion.
                        if (progress < 1.0f) {
                            int j = (int) (progress * 100);
                            if (j >= (mLast + 10)) {
                                mDown.proccess(j);
                                mLast = j;
                            }
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed download closes the progress display and shows a toast, with no
                        // retry.
                        Log.e("tag", "onError");
                        mDown.finish();
                        Toast.makeText(mContext, "更新下载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        Log.e("tag", "onResponse");
                        mDown.finish();
                        installApk(response);
                    }
                });

    }

    // 安装apk
    void installApk(File apk) {
        Intent intent;
        try {
            // A file that fails the check is deleted and nothing is installed, with no toast
            // shown.
            if (!isSignedLikeThisApp(apk)) {
                Log.e("tag", "apk package or signature mismatch");
                apk.delete();
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start even when mContext is not an Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "更新安装失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 校验apk的包名与签名是否与当前程序一致
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // The archive must parse and declare the same package name as this app.
        if (archive == null || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Both sides need at least one signature, otherwise the file is rejected.
            if (archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The signatures are compared as sets, so their order does not matter.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 创建存储apk文件夹
    String mkdirApk() {
        // The folder is fixed, and every download writes the same jalvoto.apk there.
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvoto/";
        File dir = new File(sdPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // 开启请求升级
    public String startUpdate(String url) {
        String ret = null;
        try {
            // Synchronous POST carrying the platform and the current version, so it must not run
            // on the main thread.
            Response resp = OkHttpUtils.post().url(url).addParams("platform", "android").addParams("version", mAppVersion).build().execute();

            ret = resp.body().string();
            UpdateDao dao = JsonUtil.jsonToObj(ret, UpdateDao.class);
            // 解析ok、返回的success = true 且可以更新
            if (dao != null && dao.isSuccess() && dao.isUpdate()) {
                // This URL is what begin stores in mUrl. A failed parse, success being false or
                // update being false all give null.
                ret = dao.getUrl();
            } else {
                ret = null;
            }

        } catch (Exception e) {
            // Any network or parse failure yields null, which begin treats as no update available.
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    // 获取程序的版本号
    String getVersion(Context context) {
        String ret = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            ret = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onclick(boolean isUpdate) {
        // A no answer or an empty URL does nothing.
        if (isUpdate) {
            if (!TextUtils.isEmpty(mUrl)) {
                downloadApk(mUrl);
            }
        }
    }
}
