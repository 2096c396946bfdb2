package com.share.shareapp.wallpaper;

/**
 * Where the theme store opens. Screens set these before starting ThemeStoreActivity or a theme
 * screen; NavigationDrawerFragment reads the open* flags once and clears them.
 */
public class ThemeSelection {
    /** Drawer page to open: wallpapers (0), themes (1, also from the edge), ringtones (2),
     * notification sounds (3), videos (4). */
    public static boolean openWallpapers;
    public static boolean openThemes;
    public static boolean openEdgeThemes;
    public static boolean openRingtones;
    public static boolean openNotificationSounds;
    public static boolean openVideos;
    /** First tab of the wallpaper pager (Activity_Latest_Category_Fragment). */
    public static int startTab;
    /** Theme shown by Activity_CategoryItem_Theme, and its name. */
    public static String currentTheme;
    public static String currentThemeName;
    /** Wallpaper category opened by Activity_Category. */
    public static String selectedCatId;
    public static String selectedCatName;
    /** Downloaded sound waiting to become a contact's ringtone. */
    public static String contactRingtonePath;
}
