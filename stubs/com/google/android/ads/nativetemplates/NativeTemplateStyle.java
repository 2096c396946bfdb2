package com.google.android.ads.nativetemplates;

/** Stand-in for the AdMob native-templates style (ads are not served in this build). */
public class NativeTemplateStyle {
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
