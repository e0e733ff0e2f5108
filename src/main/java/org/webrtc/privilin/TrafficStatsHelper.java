/*
 * Attributes the calling thread's network traffic, and individual sockets, to a chosen uid
 * together with a fixed tag. executeCommand stores a preferred uid or package name in static
 * fields. getUid resolves and caches a package uid, and setTraffic then picks the first non-zero
 * of the preferred uid, the cached uid and a caller-supplied native uid; clearTraffic undoes this.
 * Android P and later use public TrafficStats calls, while older releases reach the same
 * operations through reflection. createFd and destroyFd wrap a native descriptor so that startTag
 * and endTag can tag and untag it.
 */
package org.webrtc.privilin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.webrtc.Logging;

public class TrafficStatsHelper {
    private static final String TAG = "traffic";

    /**
     * This tag is applied together with the uid in setTraffic. On releases before P, clearTraffic
     * resets it to -1.
     */
    private static final int kVIVO_TAG = 0x0FFFFF01;
    /**
     * These static fields are shared by all callers and threads without synchronization. Zero or
     * null means the value is unset.
     */
    private static String mPreferPackageName = null;
    private static int mPreferUid = 0;
    /**
     * Written only by getUid and read by setTraffic, so getUid must run first for a package uid to
     * take part in the choice.
     */
    private static int mJavaPackageUid = 0;
    /**
     * Accepts two text commands. "setUid:1234" stores 1234 and returns true. A non-numeric suffix
     * leaves the stored uid as it was and returns false, while "setUid:0" or a negative number is
     * stored but returns false. "setPackageName:com.example" stores the remainder, which may be
     * empty, and returns true. Any other string returns false.
     */
    public static boolean executeCommand(String commandStr) {
        if (commandStr == null) {
            return false;
        }
        Logging.i(TAG, "executeCommand:" + commandStr);
        if (commandStr.startsWith("setUid:")) {
            int uid = 0;
            try {
                uid = Integer.parseInt(commandStr.replace("setUid:", ""));
                mPreferUid = uid;
            } catch (Exception e) {
                Logging.i(TAG, "executeCommand:"+commandStr);
            }
            return uid > 0;
        } else if (commandStr.startsWith("setPackageName:")) {
            try {
                String packageName = commandStr.replace("setPackageName:", "");
                mPreferPackageName = packageName;
                return true;
            } catch (Exception e) {
                Logging.i(TAG, "executeCommand:"+commandStr);
            }
            return false;
        }
        return false;
    }
    /**
     * Tries the preferred package name first. If that name is unset or empty, or its lookup
     * returns 0, it falls back to the app's own package. The result is cached even when it is 0.
     * If an exception is thrown, the previously cached value is returned.
     */
    public static int getUid(Context context){
        int result = 0;
        try {
            String packageName = mPreferPackageName;
            if (packageName != null && packageName.length() > 0) {
                result = PackageUtils.getUid(context, packageName);
                Logging.i(TAG, "getUid packageName:" + packageName + ",uid:" + result);
            }
            if (result == 0) {
                Logging.i(TAG, "getUid packageName:self");
                packageName = PackageUtils.getPackageName(context);
                result = PackageUtils.getUid(context, packageName);
            }
            mJavaPackageUid = result;
            Logging.i(TAG, "getUid java uid:" + mJavaPackageUid);
        } catch (Exception e) {
            Logging.i(TAG, "getUid java ex:" + e.toString());
        }
        return mJavaPackageUid;
    }
    /**
     * Returns false if the platform call or a reflective lookup throws. In that case the uid may
     * already be set if only the tag call failed.
     */
    public static boolean setTraffic(int nativeUid){
        // Prefer the configured uid, then the package uid, then the native one.
        int targetUid = mPreferUid;
        // Example: with a preferred uid of 0, a cached uid of 10123 and a native uid of 10050, the
        // choice is 10123.
        if (targetUid == 0) {
            targetUid = mJavaPackageUid;
            if (targetUid == 0) {
                targetUid = nativeUid;
            }
        }
        Logging.i(TAG, "setTraffic uid:"+targetUid+",preferUid:"+mPreferUid+",PackageUid:"+mJavaPackageUid+",nativeUid:"+nativeUid);
        try {
            // Both settings apply only to the calling thread, so clearTraffic must run on that
            // same thread to undo them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Logging.i(TAG, "setThreadStatsUid uid:"+targetUid);
                TrafficStats.setThreadStatsUid(targetUid);
                TrafficStats.setThreadStatsTag(kVIVO_TAG);
            } else {
                Logging.i(TAG, "setThreadSocketStatsUid uid:"+targetUid);
                // Before P, the same two settings are made through static methods found by name
                // via reflection. A missing class or method throws, and the call is reported as
                // false.
                Class<?> managementSocketTaggerClass = Class.forName("com.android.server.NetworkManagementSocketTagger");
                Method methodSetUid = managementSocketTaggerClass.getMethod("setThreadSocketStatsUid", int.class);
                methodSetUid.invoke(null, targetUid);
                Method methodSetTag = managementSocketTaggerClass.getMethod("setThreadSocketStatsTag", int.class);
                methodSetTag.invoke(null, kVIVO_TAG);
            }
            return true;
        }
        catch (Exception e) {
            Logging.w(TAG, "setTraffic ex:" + e.toString());
            return false;
        }
    }
    /**
     * Failures are only logged and nothing is returned, so callers cannot tell whether clearing
     * worked.
     */
    public static void clearTraffic(){
        Logging.i(TAG, "clearTraffic");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TrafficStats.clearThreadStatsUid();
                TrafficStats.clearThreadStatsTag();
            } else {
                Class<?> managementSocketTaggerClass = Class.forName("com.android.server.NetworkManagementSocketTagger");
                Method methodSetUid = managementSocketTaggerClass.getMethod("setThreadSocketStatsUid", int.class);
                // -1 is passed as the cleared value for both the uid and the tag.
                methodSetUid.invoke(null, -1);
                Method methodSetTag = managementSocketTaggerClass.getMethod("setThreadSocketStatsTag", int.class);
                methodSetTag.invoke(null, -1);
            }
        }
        catch (Exception e) {
            Logging.w(TAG, "clearTraffic ex:" + e.toString());
        }
    }

    /**
     * Tags the socket behind the descriptor with the uid and tag currently active on the calling
     * thread, so setTraffic normally runs first. A null descriptor returns false without logging a
     * failure.
     */
    public static boolean startTag(ParcelFileDescriptor parcelFileDescriptor){
        Logging.i(TAG, "startTag ");
        if (parcelFileDescriptor == null) {
            return false;
        }
        try {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TrafficStats.tagFileDescriptor(fileDescriptor);
            }
            else {
                // The pre-P path reads a static field of the tagger class, bypassing its access
                // checks, and calls tag on the object that field holds.
                Class<?> clazz = Class.forName("com.android.server.NetworkManagementSocketTagger");
                Field fieldTag = clazz.getDeclaredField("tagger");
                fieldTag.setAccessible(true);
                Object objTag = fieldTag.get(null);
                Method methodTag = objTag.getClass().getMethod("tag", FileDescriptor.class);
                methodTag.invoke(objTag, fileDescriptor);
            }
            return true;
        }
        catch (Exception e) {
            Logging.w(TAG, "startTag ex:" + e.toString());
            return false;
        }
    }
    /**
     * Mirrors startTag: removes the socket's tag, by the same public-API or reflective route, and
     * returns false on a null descriptor or any thrown exception.
     */
    public static boolean endTag(ParcelFileDescriptor parcelFileDescriptor){
        Logging.i(TAG, "endTag ");
        if (parcelFileDescriptor == null) {
            return false;
        }
        try {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TrafficStats.untagFileDescriptor(fileDescriptor);
            }
            else {
                Class<?> clazz = Class.forName("com.android.server.NetworkManagementSocketTagger");
                Field fieldTag = clazz.getDeclaredField("tagger");
                fieldTag.setAccessible(true);
                Object objTag = fieldTag.get(null);

                Method methodTag = objTag.getClass().getMethod("untag", FileDescriptor.class);
                methodTag.invoke(objTag, fileDescriptor);
            }
            return true;
        }
        catch (Exception e) {
            Logging.w(TAG, "endTag ex:" + e.toString());
            return false;
        }
    }

    /**
     * Returns null when wrapping fails. fromFd duplicates the native descriptor, so the result
     * must be closed through destroyFd, and nativeFd itself stays open for its owner.
     */
    public static ParcelFileDescriptor createFd(int nativeFd) {
        ParcelFileDescriptor fileDescriptor = null;
        try{
            Logging.i(TAG, "createFd fd:" + nativeFd);
            fileDescriptor = ParcelFileDescriptor.fromFd(nativeFd);
        }catch (Exception e) {
            Logging.i(TAG, "createFd ex:" + e.toString());
        }
        return fileDescriptor;
    }

    /**
     * Null is accepted and ignored. Errors from close are only logged.
     */
    public static void destroyFd(ParcelFileDescriptor fileDescriptor) {
        try{
            Logging.i(TAG, "destroyFd ");
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        }catch (Exception e) {
            Logging.i(TAG, "destroyFd ex:" + e.toString());
        }
    }

    private static class PackageUtils {
        public static String getPackageName(Context context) {
            return context.getPackageName();
        }
        /**
         * Returns 0 when the package is not installed or the lookup fails, and getUid treats 0 as
         * not found.
         */
        public static int getUid(Context context, String packageName) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                return applicationInfo.uid;
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
