package com.cloud.www;

/** Stand-in for the GL water-effect library's native side (the renderer is not in this build): no-op. */
public class GL2JNILib {
    public static void free() {
    }
}
