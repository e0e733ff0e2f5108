/*
 * Builds and recognizes string commands for the traffic parameter module. Module names are
 * compared case-insensitively, and each command is a fixed key such as setUid: followed by its
 * argument.
 */
package org.webrtc.privilin;

public class HmRtcParameterHelper {
    public static class TrafficStats {
        private static final String kModuleTraffic = "traffic";

        public final static String kSetUid = "setUid:";
        public final static String kSetPackageName = "setPackageName:";

        public static boolean IsMatched(String module) {
            if( module != null && module.equalsIgnoreCase(kModuleTraffic)) {
                return true;
            }
            return false;
        }

        /**
         * For example, uid 1000 gives "setUid:1000".
         */
        public static String preferUid(int uid) {
            return kSetUid + uid;
        }

        public static String preferPackeageName(String packageName ) {
            // A null name becomes empty, so the result is just "setPackageName:" rather than
            // ending in the text "null".
            if(packageName == null) {
                packageName = "";
            }
            return kSetPackageName + packageName;
        }

        public static String getModuleName() {
            return kModuleTraffic;
        }
    }

}
