/*
 * Attributes network traffic to a uid and tag for Android's traffic accounting, per thread and per
 * socket descriptor. From API 28 it calls the public TrafficStats methods; earlier it reaches
 * NetworkManagementSocketTagger through reflection. setThreadStats sets the thread's uid and tag
 * and clearThreadStats resets them, while tagSocket and untagSocket apply or remove tagging on a
 * raw descriptor. Failures are swallowed, and callers learn the outcome only from the boolean
 * results.
 */
package com.draletro.core.utils;

import android.net.TrafficStats;
import android.os.Build;

import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TrafficStatsUtils {

    /**
     * Both branches restore the thread's defaults, -1 on the older path; any reflection or
     * platform exception is ignored, so the method never throws.
     */
    public static void clearThreadStats() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TrafficStats.clearThreadStatsUid();
                TrafficStats.clearThreadStatsTag();
            } else {
                /*
                  get class NetworkManagementSocketTagger and set thread configs
                 */
                Class<?> cls = Class.forName("com.android.server.NetworkManagementSocketTagger");
                Method setThreadSocketStatsUid = cls.getMethod("setThreadSocketStatsUid", int.class);

                //set uid and tag with default values
                setThreadSocketStatsUid.invoke(null, -1);
                Method setThreadSocketStatsTag = cls.getMethod("setThreadSocketStatsTag", int.class);
                setThreadSocketStatsTag.invoke(null, -1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * untag socket, stop stats
     *
     * @param fd
     * @return
     */
    public static boolean untagSocket(int fd) {
        // The private int constructor wraps the raw descriptor without opening or closing it, so
        // the caller keeps ownership of the fd. The method returns true only when untagging
        // completes, and false on any exception.
        try {
            Constructor<FileDescriptor> fileDescriptorConstructor = FileDescriptor.class.getDeclaredConstructor(int.class);
            fileDescriptorConstructor.setAccessible(true);
            FileDescriptor fileDescriptor = fileDescriptorConstructor.newInstance(fd);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TrafficStats.untagFileDescriptor(fileDescriptor);
            } else {
                Class<?> ourTaggerClazz = Class.forName("com.android.server.NetworkManagementSocketTagger");
                Field ourTaggerField = ourTaggerClazz.getDeclaredField("tagger");
                ourTaggerField.setAccessible(true);

                Object ourTaggerObject = ourTaggerField.get(null);

                Method untagMethod = ourTaggerObject.getClass().getMethod("untag", FileDescriptor.class);
                //untag fd, thread
                untagMethod.invoke(ourTaggerObject, fileDescriptor);
            }
            return true;
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * start tracking the current thread
     *
     * @param uid
     * @return flag of whether success or not
     */
    public static boolean setThreadStats(int uid) {
        // A uid of 0 is rejected up front and gives false without touching thread state.
        if (0 == uid) {
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TrafficStats.setThreadStatsUid(uid);
                // The same fixed tag is applied on both paths, so traffic is grouped the same way
                // on every API level.
                TrafficStats.setThreadStatsTag(0x0FFFFF01);
            } else {
                /*
                 get class NetworkManagementSocketTagger and set thread configs
                 */
                Class<?> cls = Class.forName("com.android.server.NetworkManagementSocketTagger");
                Method setThreadSocketStatsUid = cls.getMethod("setThreadSocketStatsUid", int.class);

                //set uid and tag with values
                setThreadSocketStatsUid.invoke(null, uid);
                Method setThreadSocketStatsTag = cls.getMethod("setThreadSocketStatsTag", int.class);
                setThreadSocketStatsTag.invoke(null, 0x0FFFFF01);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * tag socket fd, start tracking the socket
     *
     * @param fd
     * @return
     */
    public static boolean tagSocket(int fd) {
        // Wraps the raw descriptor the same way as untagSocket; on the older path the static
        // "tagger" field supplies the instance whose tag method is invoked. The result is true on
        // success and false on any exception.
        try {
            Constructor<FileDescriptor> fileDescriptorConstructor = FileDescriptor.class.getDeclaredConstructor(int.class);
            fileDescriptorConstructor.setAccessible(true);
            FileDescriptor fileDescriptor = fileDescriptorConstructor.newInstance(fd);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TrafficStats.tagFileDescriptor(fileDescriptor);
            } else {
                Class<?> ourTaggerClazz = Class.forName("com.android.server.NetworkManagementSocketTagger");
                Field ourTaggerField = ourTaggerClazz.getDeclaredField("tagger");
                ourTaggerField.setAccessible(true);

                Object ourTaggerObject = ourTaggerField.get(null);

                Method tagMethod = ourTaggerObject.getClass().getMethod("tag", FileDescriptor.class);
                tagMethod.invoke(ourTaggerObject, fileDescriptor);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

}
