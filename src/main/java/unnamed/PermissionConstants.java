/*
 * Holds the string names of custom permissions as constants in a nested Permissions class. Most
 * names carry the app's package prefix, so they stay distinct from permissions declared by other
 * apps.
 */
package unnamed;

public final class PermissionConstants {

    /**
     * This class holds only constants, so callers refer to each one as Permissions.NAME.
     */
    public static final class Permissions {

        public static final String PUSH_MESSAGE = "com.example.dialer.push.permission.MESSAGE";

        public static final String C2D_MESSAGE = "com.example.dialer.permission.C2D_MESSAGE";

        public static final String MIPUSH_RECEIVE = "com.example.dialer.permission.MIPUSH_RECEIVE";

        public static final String PROCESS_PUSH_MSG = "com.example.dialer.permission.PROCESS_PUSH_MSG";

        public static final String PUSH_PROVIDER = "com.example.dialer.permission.PUSH_PROVIDER";

        public static final String PUSH_WRITE_PROVIDER = "com.example.dialer.permission.PUSH_WRITE_PROVIDER";

        public static final String KW_SDK_BROADCAST = "com.example.dialer.permission.KW_SDK_BROADCAST";

        /**
         * Unlike the others, this value has no package part and simply repeats the constant's
         * name.
         */
        public static final String DAEMON_INTERNAL_BROADCAST_PERMISSIONS = "DAEMON_INTERNAL_BROADCAST_PERMISSIONS";

        /**
         * Here the package name comes at the end of the string rather than the start.
         */
        public static final String GETUI_SERVICE = "getui.permission.GetuiService.com.example.dialer";

        public static final String TT_PANGOLIN = "com.example.dialer.openadsdk.permission.TT_PANGOLIN";

    }

}
