/*
 * Deletes a fixed set of preinstalled app directories and APK files with root, one mount point at
 * a time, while a modal progress dialog blocks the screen. onPreExecute shows the dialog and
 * disables MainActivity.clearAppsButton. doInBackground takes the path lists from buildPathMap and
 * removes the "data" entries directly, then removes the "custom" and "system" entries, each group
 * between an RW and an RO remount. finishTask closes the dialog and reports step 2 to the
 * StepListener. The progressDialog field is the state shared between the UI-thread callbacks, so
 * finishTask depends on onPreExecute having run first.
 */
package com.selsatec.florus;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.root.tools.RootUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Background task that runs a fixed list of paths from buildPathMap through
 * RootUtils.deleteFile(path, false), grouped by mount point. The context must implement
 * StepListener, or the constructor throws ClassCastException.
 */
class ClearAppsTask extends AsyncTask<Void, Void, Void> {
    /**
     * Used only to build the ProgressDialog; it is the same object as listener.
     */
    private final Context context;
    private final StepListener listener;
    /**
     * Null until onPreExecute creates it; finishTask dismisses it.
     */
    private ProgressDialog progressDialog;

    public ClearAppsTask(Context context) {
        this.context = context;
        this.listener = (StepListener) context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // buildPathMap puts all three keys, so every containsKey check below is true here; the
        // checks only matter if a group is taken out of the map.
        Map<String, List<String>> map = buildPathMap();

        // /data is not remounted, so its entries are removed directly. Each RootUtils.deleteFile
        // result is ignored, so a missing path, such as a "-2" directory that was never installed,
        // does not stop the loop.
        if (map.containsKey("data"))
            for (String string : map.get("data"))
                RootUtils.deleteFile(string, false);

        if (map.containsKey("custom"))
            if (RootUtils.remount("/custom", "RW")) {
                for (String string : map.get("custom"))
                    RootUtils.deleteFile(string, false);
                RootUtils.remount("/custom", "RO");
            }

        if (map.containsKey("system"))
            if (RootUtils.remount("/system", "RW")) {
                for (String string : map.get("system"))
                    RootUtils.deleteFile(string, false);
                RootUtils.remount("/system", "RO");
            }

        // The result carries no status: finishTask reports success = true whatever the deletions
        // and remounts returned.
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; setCancelable(false) keeps the user from
        // dismissing the dialog while files are being removed.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Делаем все хорошо. Подождите...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The static MainActivity.clearAppsButton must already be set, or this throws; nothing in
        // this class enables it again.
        MainActivity.clearAppsButton.setEnabled(false);
    }

    @Override
    protected void onPostExecute(final Void result) {
        finishTask(result);
    }

    /**
     * Called from onPostExecute on the UI thread, so the StepListener always receives step 2 with
     * an empty lang string for this task.
     */
    protected void finishTask(Void result) {
        progressDialog.dismiss();
        listener.onStep(2, "", true);
    }

    /**
     * The keys are the mount groups that doInBackground checks: "data", "custom" and "system".
     * Each list is a new ArrayList filled from a fixed array, so it can be changed without
     * touching the others. Entries mix directories, single APK files and one file inside a
     * directory, and rm -r removes each kind. "/data/app/SogouInput" appears twice, so the second
     * rm finds nothing and its failed result is ignored.
     */
    private Map<String, List<String>> buildPathMap() {
        Map<String, List<String>> map = new HashMap<>();

        map.put("data", new ArrayList<>(Arrays.asList(
                        "/data/app/BaiduMap",
                        "/data/app/CTrip",
                        "/data/app/DianPing",
                        "/data/app/com.dianping.v1",
                        "/data/app/com.dianping.v1-1",
                        "/data/app/com.dianping.v1-2",
                        "/data/app/com.jingdong.app.mall",
                        "/data/app/com.jingdong.app.mall-1",
                        "/data/app/com.jingdong.app.mall-2",
                        "/data/app/Meituan",
                        "/data/app/NeteaseNews",
                        "/data/app/SogouInput",
                        "/data/app/TingPhone",
                        "/data/app/tmall",
                        "/data/app/Weibo",
                        "/data/app/com.sina.weibo",
                        "/data/app/com.sina.weibo-1",
                        "/data/app/com.sina.weibo-2",
                        "/data/app/com.meizu.media.ebook",
                        "/data/app/com.meizu.media.ebook-1",
                        "/data/app/com.meizu.media.ebook-2",
                        "/data/app/com.ximalaya.ting.android",
                        "/data/app/com.ximalaya.ting.android-1",
                        "/data/app/com.ximalaya.ting.android-2",
                        "/data/app/amap.apk",
                        "/data/app/Dianping.apk",
                        "/data/app/JD.apk",
                        "/data/app/newsreader.apk",
                        "/data/app/Qunar.apk",
                        "/data/app/TingPhone.apk",
                        "/data/app/vipshop.apk",
                        "/data/app/com.achievo.vipshop",
                        "/data/app/com.achievo.vipshop-1",
                        "/data/app/com.achievo.vipshop-2",
                        "/data/app/com.autonavi.minimap",
                        "/data/app/com.autonavi.minimap-1",
                        "/data/app/com.autonavi.minimap-2",
                        "/data/app/com.netease.newsreader.activity",
                        "/data/app/com.netease.newsreader.activity-1",
                        "/data/app/com.netease.newsreader.activity-2",
                        "/data/app/com.Qunar",
                        "/data/app/com.Qunar-2",
                        "/data/app/SogouInput",
                        "/data/app/SogouInput-1",
                        "/data/app/SogouInput-2",
                        "/data/app/SogouInput.apk",
                        "/data/app/SogouInput-1.apk",
                        "/data/app/SogouInput-2.apk",
                        "/data/app/Weibo.apk",
                        "/data/app/com.sohu.inputmethod.sogou",
                        "/data/app/com.sohu.inputmethod.sogou-1",
                        "/data/app/com.sohu.inputmethod.sogou-2",
                        "/data/app/com.meizu.media.life",
                        "/data/app/com.meizu.media.life-1",
                        "/data/app/NewsArticle.apk",
                        "/data/app/TaoBao.apk",
                        "/data/app/MeiTuan.apk",
                        "/data/app/momo.apk",
                        "/data/app/com.meizu.media.reader-1/base.apk",
                        "/data/app/qzone.apk"
                )
        ));

        // A single wildcard entry, expanded by the root shell that RootUtils.deleteFile runs it in.
        map.put("custom", new ArrayList<>(Arrays.asList(
                        "/custom/3rd-party/apk/*"
                )
        ));

        // These entries live on the system partition, which doInBackground only touches after
        // remounting "/system" RW.
        map.put("system", new ArrayList<>(Arrays.asList(
                        "/system/priv-app/EBook",
                        "/system/priv-app/AliAppAccount",
                        "/system/priv-app/MzAccountPlugin",
                        "/system/priv-app/NetContactService",
                        "/system/priv-app/VoiceAssistant",
                        "/system/priv-app/LuckyMoney",
                        "/system/app/GameCenter",
                        "/system/app/CloudDisk",
                        "/system/app/Map",
                        "/system/app/Search",
                        "/system/app/IflytekSpeechService",
                        "/system/app/AlipaySec",
                        "/system/app/Life",
                        "/system/app/MzMPay",
                        "/system/app/Reader",
                        "/system/app/Weather",
                        "/system/app/O2OService",
                        "/system/app/AlipayNewmsp",
                        "/system/priv-app/AliLifeCenterProvider",
                        "/system/app/MzCloudService",
                        "/system/app/MzPay",
                        "/system/priv-app/Wallet"
                )
        ));

        return map;
    }

}
