/*
 * Locates APK files that ad SDK downloads left on disk, checks and installs them, and launches
 * installed apps. A source key ("1", "3" or "5", mapped from network ids by toAdSourceKey) picks
 * the lookup: key 1 uses paths registered through addFilePath, while keys 3 and 5 scan a storage
 * directory newest first and compare the result against a snapshot list set earlier with
 * setCacheApkFiles or setDownloadFiles. findExistingApkFile keeps a found file only if the package
 * manager can read a package name from it, and installApk then opens the system installer. The
 * singleton also holds per-task state, cancel and finish flags and a package name, which reset
 * clears.
 */
package com.example.caption.ad2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.example.caption.App;
import com.example.caption.ad.sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ApkInstaller {

    private int state;
    private String packageName;
    private boolean cancelled = false;
    private boolean finished = false;
    /**
     * Paths registered by addFilePath, in insertion order without duplicate paths; reset does not
     * clear this list.
     */
    private List<File> pendingFiles;
    /**
     * Snapshot of known files for key 3, compared against a fresh scan in findDownloadFile; while
     * null, the newest scanned file always counts as new.
     */
    private List<File> cacheApkFiles;
    /**
     * Snapshot of known files for key 5, used the same way as cacheApkFiles.
     */
    private List<File> downloadFiles;

    public static String externalApkDir;
    public static String internalApkDir;
    public static String externalDownloadDir;
    public static String internalDownloadDir;
    public static String byteDownloadDir;
    private static volatile ApkInstaller instance;

    static {
        // Resolved once, when the class loads, from the application context; the external paths
        // come from getExternalFilesDir and getExternalCacheDir, and the internal ones are built
        // from the app's data directory.
        Context context = App.getInstance().getApplicationContext();
        externalDownloadDir = context.getExternalFilesDir("ksadsdk/Download/").getAbsolutePath();
        internalDownloadDir = context.getFilesDir().getParentFile().getAbsolutePath() + "/files/ksadsdk/Download/";
        externalApkDir = context.getExternalCacheDir().getAbsolutePath() + "/com_qq_e_download/apk/";
        internalApkDir = context.getFilesDir().getParentFile().getAbsolutePath() + "/cache/com_qq_e_download/apk/";
        context.getExternalFilesDir("Download/pangle_com.byted.pangle/").getAbsolutePath();
        byteDownloadDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/ByteDownload/";
    }

    // latestFiles is sorted newest first: prefer its newest entry unless it is already known
    private File pickNewFile(List<File> existingFiles, List<File> latestFiles) {
        // With no snapshot, the newest scanned file is new: existing null and latest [c, a] gives
        // c.
        if ((existingFiles == null || existingFiles.size() == 0) && latestFiles != null && latestFiles.size() > 0) {
            return latestFiles.get(0);
        }
        if (existingFiles != null && latestFiles != null && latestFiles.size() > 0) {
            Iterator<File> it = latestFiles.iterator();
            if (!it.hasNext()) {
                return null;
            }
            File file = it.next();
            // Files match by File.equals, which compares paths. If the newest is already known,
            // there is no new file: existing [a] and latest [a, c] gives null.
            if (!existingFiles.contains(file)) {
                return file;
            }
            return null;
        }
        return null;
    }

    public static ApkInstaller getInstance() {
        if (instance == null) {
            synchronized (ApkInstaller.class) {
                if (instance == null) {
                    instance = new ApkInstaller();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the most recently added path, since addFilePath appends at the end; null for a null
     * or empty list.
     */
    private File getLastFile(List<File> pendingFiles) {
        if (pendingFiles == null || pendingFiles.size() <= 0) {
            return null;
        }
        return pendingFiles.get(pendingFiles.size() - 1);
    }

    /**
     * Before API 24 a plain file URI is used; from 24 on, a content URI from the FileProvider
     * whose authority is the package name plus .TTFileProvider, which the manifest must declare.
     */
    private Uri buildApkUri(Context context, Intent intent, File file) {
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(file);
        }
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".TTFileProvider", file);
        // Lets the installer read the content URI. This flag is set on the caller's intent, so call
        // this before startActivity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return fileUri;
    }

    /**
     * Ignores null or empty paths and paths already present; the whole list is scanned even after
     * a match.
     */
    public void addFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        boolean isContains = false;
        if (pendingFiles == null) {
            pendingFiles = new ArrayList<>();
        }
        for (int i = 0; i < pendingFiles.size(); i++) {
            // Compares each stored absolute path with the argument as given, so only an absolute
            // argument can match an entry.
            if (pendingFiles.get(i).getAbsolutePath().equals(filePath)) {
                isContains = true;
            }
        }
        Logger.log("TaskManager", "addFilePath-->filePath:" + filePath + "isContains:" + isContains);
        if (!isContains) {
            pendingFiles.add(new File(filePath));
        }
    }

    /**
     * Key 1 returns the last registered path without touching disk; keys 3 and 5 rescan their
     * directory and return its newest file only if the snapshot lacks it; any other key, including
     * null, gives null.
     */
    public File findDownloadFile(String adSource) {
        if ("1".equals(adSource)) {
            File newFile = getLastFile(pendingFiles);
            Logger.log("TaskManager", "checkDownLoadFiles-->files:" + null + ",newFile:" + newFile + ",adSource:" + adSource);
            return newFile;
        } else if ("3".equals(adSource)) {
            List<File> files = listSortedFiles(externalApkDir, adSource);
            File newFile = pickNewFile(cacheApkFiles, files);
            Logger.log("TaskManager", "checkDownLoadFiles-->files:" + files + ",newFile:" + newFile + ",adSource:" + adSource);
            return newFile;
        } else if ("5".equals(adSource)) {
            List<File> files = listSortedFiles(externalDownloadDir, adSource);
            File newFile =  pickNewFile(downloadFiles, files);
            Logger.log("TaskManager", "checkDownLoadFiles-->files:" + files + ",newFile:" + newFile + ",adSource:" + adSource);
            return newFile;
        } else {
            return null;
        }
    }

    /**
     * Returns null when no file is found or when no package name can be read from it;
     * readApkPackageName itself handles a null file.
     */
    public File findExistingApkFile(String adSource) {
        File file = findDownloadFile(adSource);
        Logger.log("TaskManager", "existApkFile-->file:" + file);
        String filePackageName = readApkPackageName(file) ;
        Logger.log("TaskManager", "existApkFile-->filePackageName:" + filePackageName);
        return TextUtils.isEmpty(filePackageName) ? null : file;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Walks the directory tree depth first, appending every regular file to the given list and
     * returning that same list.
     */
    public List<File> collectFiles(String downloadDir, String adSource, List<File> files) {
        File dir = new File(downloadDir);
        // A missing directory falls back by key: 5 to the internal download dir, 3 to the internal
        // APK dir, 1 to the ByteDownload dir; other keys keep the missing dir and add nothing.
        if (!dir.exists()) {
            if ("5".equals(adSource)) {
                dir = new File(internalDownloadDir);
            } else if ("3".equals(adSource)) {
                dir = new File(internalApkDir);
            } else if ("1".equals(adSource)) {
                dir = new File(byteDownloadDir);
            }
        }
        Logger.log("TaskManager", "getFilesye-->exists:" + dir.exists() + ",getAbsolutePath:" + dir.getAbsolutePath() + ",list:" + dir.listFiles() + ",isDirectory:" + dir.isDirectory());
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // listFiles returns null on an I/O error or without permission, and then nothing is
            // added.
            if (children != null) {
                for (File f : children) {
                    if (f.isDirectory()) {
                        // Subdirectories passed here exist, so the fallback above applies only at
                        // the top level.
                        collectFiles(f.getAbsolutePath(), adSource, files);
                    } else {
                        files.add(f);
                    }
                }
            }
        }
        return files;
    }

    /**
     * Parses the archive without installing it; an archive the package manager cannot parse ends
     * in the catch, so the result is null.
     */
    public String readApkPackageName(File file) {
        String packageName = null;
        if (file != null && file.exists() && file.isFile()) {
            String filePath = file.getAbsolutePath();
            try {
                PackageInfo packageInfo = App.getInstance().getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                packageName = packageInfo.packageName;
                Log.i("mumu", "packageName : " + packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("mumu", "packageName2 : " + packageName);
        return packageName;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns true once the installer activity has been started, not once the app is installed;
     * false for a null context, a missing file, or any exception from building the URI or starting
     * the activity.
     */
    public boolean installApk(Context context, File apkFile) {
        if (context != null) {
            if (apkFile == null || !apkFile.exists()) {
                return false;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Needed because the context may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(buildApkUri(context, intent, apkFile), "application/vnd.android.package-archive");
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Looks the package up in the package manager; NameNotFoundException means not installed, and
     * any other failure also reports false.
     */
    public boolean isInstalled(Context context, String packageName) {
        Logger.log("TaskManager", "isInstallApk-->packageName:" + packageName);
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sorts by lastModified descending so index 0 is the newest; files with equal times keep the
     * order collectFiles produced, since Collections.sort is stable.
     */
    public List<File> listSortedFiles(String downloadDir, String adSource) {
        List<File> files = new ArrayList<>();
        collectFiles(downloadDir, adSource, files);
        if (files.size() > 0) {
            // newest first
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Returning 1 when o1 is older places it after o2: times 100 and 200 sort as
                    // [200, 100].
                    if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    }
                    return o1.lastModified() == o2.lastModified() ? 0 : -1;
                }
            });
        }
        return files;
    }

    // Maps a network id to the source key used by findDownloadFile
    public String toAdSourceKey(int networkFirmId) {
        Logger.log("TaskManager", "adSource:" + networkFirmId);
        // 15 becomes "1", 28 becomes "5" and 8 becomes "3"; any other id is returned as its own
        // decimal string, so 6 gives "6", which findDownloadFile treats as unknown.
        if (15 == networkFirmId) {
            networkFirmId = 1;
        } else if (28 == networkFirmId) {
            networkFirmId = 5;
        } else if (8 == networkFirmId) {
            networkFirmId = 3;
        }
        return String.valueOf(networkFirmId);
    }

    /**
     * Clears per-task state and both snapshots, so the next scan for keys 3 and 5 treats the
     * newest file as new; pendingFiles is kept.
     */
    public void reset() {
        state = 0;
        cacheApkFiles = null;
        downloadFiles = null;
        packageName = null;
        setCancelled(false);
        setFinished(false);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setCacheApkFiles(List<File> cacheApkFiles) {
        this.cacheApkFiles = cacheApkFiles;
    }

    public void setDownloadFiles(List<File> downloadFiles) {
        this.downloadFiles = downloadFiles;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns true only if the package exists and has a launch intent that was started; a missing
     * package throws NameNotFoundException, which is caught, so the result is false.
     */
    public boolean launchApp(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            if (context.getPackageManager().getPackageInfo(packageName, 0) == null) {
                return false;
            }
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces the flags that came with the launch intent by
                // reset-task-if-needed, then NEW_TASK is added for a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
