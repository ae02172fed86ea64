/*
 * Holds permission name strings as constants, so code refers to a field instead of repeating the
 * literal.
 */
package sm.xue;

/**
 * 
 * @类描述：AndroidManifiest.xml的信息
 * @包名：sm.xue
 * @类名称：Manifest.java
 */
public final class Manifest {
        /**
         * Fields are read as Manifest.permission.NAME, with no instance needed.
         */
        public static final class permission {
                public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
                public static final String All = "com.teltetro.permission.All";
                public static final String xue = "getui.permission.GetuiService.sm.xue";
        }
}
