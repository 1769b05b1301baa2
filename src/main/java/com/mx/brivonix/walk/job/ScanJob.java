/*
 * Walks every file under external storage depth first on a background thread. Each file is sorted
 * into installer, uninstalled-app data, ad or cache garbage, and the rest is ignored. start()
 * collects ScanResultItems through classify, reports progress per top-level entry and hands the
 * whole list to the result listener on that thread. scan() works on the GarbageNodes built from
 * those items, summing or deleting their files. The package manager decides which apps are
 * installed and what their labels are.
 */
package com.mx.brivonix.walk.job;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.mx.brivonix.walk.info.GarbageNode;
import com.mx.brivonix.walk.info.ScanResultItem;
import com.mx.brivonix.walk.utils.clean.PackageFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Looks through the device's external storage for garbage: app caches (Android/data/PKG/cache),
 * ad folders, installer packages (.apk) and the data folders of apps no longer installed.
 */
public class ScanJob {
    public static final String TYPE_CACHE = "TYPE_CACHE";
    public static final String TYPE_AD = "TYPE_AD";
    public static final String TYPE_APK = "TYPE_APK";
    public static final String TYPE_UNINSTALL = "TYPE_UNINSTALL";
    /**
     * Matched against lowercased path segments, so folders named "AD" or "SplashAd" count too.
     */
    private static final Set<String> AD_FOLDERS = new HashSet<>(Arrays.asList("ad", "ads", "adcache", "ad_cache", "splashad", "splash_ad"));

    private final Context context;
    private ScanResultListener<ScanResultItem> resultListener;
    private ScanProgressListener progressListener;

    /** type is the presenter's kind; the garbage presenter's 0 looks for every garbage type. */
    public ScanJob(Activity activity, int type) {
        // Application context, so a running scan holds no Activity.
        context = activity.getApplicationContext();
    }

    public void setResultListener(ScanResultListener<ScanResultItem> listener) { resultListener = listener; }

    public void setProgressListener(ScanProgressListener listener) { progressListener = listener; }

    /** Scans on a new thread; progress is the percentage of top-level folders done. */
    public void start() {
        // Each call starts a new thread. The listeners run on it, not on the main thread, and are
        // read only when needed, so set them before start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ScanResultItem> items = scanStorage(Environment.getExternalStorageDirectory());
                if (resultListener != null) resultListener.onResult(items);
            }
        }, "ScanJob").start();
    }

    /**
     * Goes over the files of the given GarbageNodes and, with remove, deletes them. Gives the
     * bytes found (or removed).
     */
    public long scan(List<?> items, boolean remove) {
        long bytes = 0;
        // Iterates over a copy, so the caller's list may change meanwhile. Entries that are not
        // GarbageNode are skipped.
        for (Object item : new ArrayList<>(items)) {
            if (!(item instanceof GarbageNode)) continue;
            for (File file : ((GarbageNode) item).getFiles()) {
                // Length is read before deleting, since a deleted file reports 0. A 4096-byte file
                // adds 4096 once deleted, while a failed delete, a directory or a missing path
                // adds nothing.
                long length = file.length();
                if (file.isFile() && (!remove || file.delete())) bytes += length;
            }
        }
        return bytes;
    }

    private List<ScanResultItem> scanStorage(File root) {
        List<ScanResultItem> items = new ArrayList<>();
        File[] top = root.listFiles();
        // An unreadable root gives an empty list and no progress.
        if (top == null) return items;
        for (int i = 0; i < top.length; i++) {
            walk(root, top[i], items);
            // Example: with 40 top-level entries, finishing the 10th reports 10 × 100 / 40 = 25,
            // and the last reports 100.
            if (progressListener != null) progressListener.onProgress((i + 1) * 100L / top.length);
        }
        return items;
    }

    private void walk(File root, File file, List<ScanResultItem> items) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Folders that cannot be listed are skipped silently.
            if (files != null) for (File child : files) walk(root, child, items);
            return;
        }
        ScanResultItem item = classify(root, file);
        if (item != null) items.add(item);
    }

    private ScanResultItem classify(File root, File file) {
        // Checked first, so an .apk inside an app's cache or an ad folder is filed as an
        // installer.
        if (file.getName().toLowerCase(Locale.ROOT).endsWith(".apk")) return apkItem(file);
        // Example: Android/data/com.example.app/cache/img/a.jpg splits into six segments, with the
        // package in parts[2].
        String[] parts = root.toURI().relativize(file.toURI()).getPath().split("/");
        // More than three segments means the file lies inside a package folder rather than loose
        // in Android/data.
        boolean inAppData = parts.length > 3 && "Android".equals(parts[0]) && "data".equals(parts[1]);
        String packageName = inAppData ? parts[2] : null;
        ApplicationInfo app = inAppData ? installedApp(packageName) : null;
        // Every file of an uninstalled package is TYPE_UNINSTALL, cache and ads included, with the
        // package name as app name. PackageFilter can exclude a package.
        if (inAppData && app == null)
            return PackageFilter.isFiltered(packageName) ? null : item(file, TYPE_UNINSTALL, packageName, packageName);
        // An ad folder outside the app folders is filed under the top-level folder holding it.
        String appName = inAppData ? context.getPackageManager().getApplicationLabel(app).toString() : parts[0];
        // Starts past Android/data/PKG so a package named like an ad folder does not match, and
        // stops before the file name so only folders count.
        for (int i = inAppData ? 3 : 0; i < parts.length - 1; i++) {
            if (AD_FOLDERS.contains(parts[i].toLowerCase(Locale.ROOT))) return item(file, TYPE_AD, appName, packageName);
        }
        // Only a cache folder directly under the package folder counts, and an ad folder takes
        // precedence over cache.
        if (inAppData && "cache".equals(parts[3])) return item(file, TYPE_CACHE, appName, packageName);
        return null;
    }

    /** An installer is filed under its app's label, or its file name when it cannot be read. */
    private ScanResultItem apkItem(File file) {
        // Cuts the four characters of the extension matched above, so Game.APK becomes Game.
        String appName = file.getName().substring(0, file.getName().length() - 4);
        String packageName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
            if (info != null && info.applicationInfo != null) {
                // loadLabel reads resources from sourceDir, so both paths must point at the
                // archive to get its own label.
                info.applicationInfo.sourceDir = file.getPath();
                info.applicationInfo.publicSourceDir = file.getPath();
                appName = info.applicationInfo.loadLabel(pm).toString();
                packageName = info.packageName;
            }
        } catch (RuntimeException e) {
            // an unreadable archive keeps its file name
        }
        return item(file, TYPE_APK, appName, packageName);
    }

    /**
     * A package that is not installed, or is unknown, gives null.
     */
    private ApplicationInfo installedApp(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static ScanResultItem item(File file, String type, String appName, String packageName) {
        // Size is taken now and may differ when scan later runs.
        return new ScanResultItem(file.getPath(), type, null, appName, packageName, file.length());
    }

    public interface ScanResultListener<T> {
        void onResult(List<T> items);
    }

    public interface ScanProgressListener {
        void onProgress(long rate);
    }
}
