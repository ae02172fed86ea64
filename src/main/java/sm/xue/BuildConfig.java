package sm.xue;

// Automatically generated file. DO NOT MODIFY
/**
 * 
 * @类描述：auto-generated
 * @包名：sm.xue
 * @类名称：BuildConfig.java
 */
public final class BuildConfig {
        public final static boolean DEBUG = false;
}
