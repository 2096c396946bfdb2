package com.share;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.share.data.contacts.Contact;
import com.smart.edge_screen_song.R;

/**
 * The app's static settings and helpers. Most fields mirror a preference of the "edge" prefs
 * (key named beside the field); the screens read the preference into the field and write the field
 * back. RemoteSettingLoader copies the remote flags into the fields of its block.
 */
public class AppConfig {

    // ---- Purchase, trial and rating ----
    /** The in-app product that removes ads and unlocks every slot and style. */
    public static String productId = "advanced";
    /** "have_buy_static": the product is bought. Every unlock and no-ad check reads this. */
    public static boolean hasBought = false;
    /** "check_buy_static" */
    public static boolean checkBuy = false;
    /** "day_in_preference_for_check_buy": day of month of the last purchase check. */
    public static int dayForCheckBuy = 0;
    /** Billing setup finished and the inventory was read. */
    public static boolean iabReady = false;
    /** "adv_success": a rewarded advert was watched. */
    public static boolean advSuccess = false;
    /** "is_first" */
    public static boolean isFirst = true;
    /** "is_first_for_wallpaper" */
    public static boolean isFirstForWallpaper = true;
    /** "start_time": first start, in ms. */
    public static long startTime = 0;
    /** "time_limit": trial length after the first start, in ms. */
    public static int timeLimit = 24 * 60 * 60 * 1000;
    /** "next_10_day_time_str" + package: end of the trial, yyyy-MM-dd. */
    public static String expirationDate = "";
    /** "new_versiontime_str": release date of this version, yyyy-MM-dd. */
    public static String releaseDate = "";
    /** "app_suggest_new_" + package: the app the trial dialog suggests. */
    public static String suggestedApp = "";
    /** "show_apprate_main": days before the rate prompt. */
    public static int showAppRateMain = 3;
    /** "show_ll_five_star" */
    public static boolean showFiveStar = true;
    public static boolean countLaunches = false;
    public static int launchCount = 0;
    public static int launchCycle = 3;

    // ---- Adverts ----
    public static boolean advertEnabled = true;
    public static int advertFrequency = 3;
    public static int resumeCount = 0;
    public static int advShowCount = 0;
    public static int advShowInterval = 3;
    public static int nativeAdvertCount = 0;
    public static int maxAdvClicks = 3;
    /** "today_adv_click_in_time" */
    public static int todayAdvClickCount = 0;
    /** "day_in_preference" */
    public static int dayInPreference = 0;
    /** "just_show_advert" */
    public static boolean justShowAdvert = false;
    /** "show_advert_even_buy" */
    public static boolean showAdvertEvenBuy = false;
    /** "show_advert_even_buy_from_activity": sources that show adverts even when bought. */
    public static String excludedActivityNames = "";
    /** "facebook_full_advert_begin": minutes after the start before the first full advert. */
    public static int fullAdvertBegin = 0;
    /** "facebook_full_advert_frequent" / "_little": hours between full adverts. */
    public static float fullAdvertFrequent = 1f;
    public static float fullAdvertFrequentLittle = 1f;
    /** "full_advert_showtime_every_time" */
    public static int fullAdvertShowTimes = 1;
    /** "full_advert_delay_time", ms. */
    public static int fullAdvertDelayTime = 0;
    /** "show_full_advert_frequent_main" */
    public static int fullAdvertFrequency = 3;
    /** "show_full_advert_frequent_edge_activity" */
    public static int edgeActivityFullAdvertFrequency = 3;
    /** "show_full_advert_frequent_clean_weather_music_activity" */
    public static int cleanWeatherMusicFullAdvertFrequency = 3;
    /** "show_facebook_advert" */
    public static boolean showFacebookAdvert = false;
    /** "show_native_admob" / "show_native_admob_feed" */
    public static boolean showNativeAdmob = false;
    public static boolean showNativeAdmobFeed = false;
    public static boolean showMenuNativeAdvert = false;
    /** "show_edge_panels_advert" */
    public static boolean showEdgePanelsAdvert = false;
    /** "show_edge_panels_gift_advert" / "_frequent" */
    public static boolean showEdgePanelsGiftAdvert = false;
    public static int edgePanelsGiftAdvertFrequency = 3;
    /** "show_activity_support_gift_advert" / "_frequent" */
    public static boolean showSupportGiftAdvert = false;
    public static int supportGiftAdvertFrequency = 3;
    /** "show_weather_gift_advert" / "_frequent" */
    public static boolean showWeatherGiftAdvert = false;
    public static int weatherGiftAdvertFrequency = 3;
    /** "show_theme_store_gift_advert" / "_frequent" */
    public static boolean showThemeStoreGiftAdvert = false;
    public static int themeStoreGiftAdvertFrequency = 3;
    /** "show_icon_setting_gift_advert" / "_frequent" */
    public static boolean showIconSettingGiftAdvert = false;
    public static int iconSettingGiftAdvertFrequency = 3;
    /** "show_main_activity_gift_advert" / "_frequent" */
    public static boolean showMainGiftAdvert = false;
    public static int mainGiftAdvertFrequency = 3;
    /** "show_star_suggest_advert_frequent" */
    public static int starSuggestAdvertFrequency = 3;
    /** "show_edge_activity_advert" */
    public static boolean showEdgeActivityAdvert = false;
    /** "show_clean_activity_advert" */
    public static boolean showCleanActivityAdvert = false;
    /** "show_wallpaper_slide_advert" */
    public static boolean showWallpaperSlideAdvert = false;
    /** "show_music_advert" / "show_music_list_advert_native" */
    public static boolean showMusicAdvert = false;
    public static boolean showMusicListAdvertNative = false;
    public static boolean showEffectSelectAdvert = false;
    public static boolean showEffectSelectAdvertNative = false;
    public static boolean showEdgeAdvertNative = false;
    public static boolean showCleanToastAdvertNative = false;
    public static boolean showIconSettingAdvert = false;
    public static boolean showIconSettingAdvertNative = false;
    public static boolean showLauncherMenuAdvertNative = false;
    public static boolean showSupportAdvertNative = false;
    public static boolean showEdgeAddPeopleAdvert = false;
    public static boolean showThemeDetailAdvert = false;
    public static boolean showThemeStoreAdvert = false;
    public static boolean showWeatherAdvert = false;
    public static boolean showOnlineIconFullAdvert = false;

    // ---- Other remote switches ----
    public static boolean openWaterSetting = false;
    /** "need_show_on_recent_task" */
    public static String showOnRecentTask = "";
    /** "show_live_wallpaper" */
    public static boolean showLiveWallpaper = false;
    public static boolean entertainmentEdgeOnline = false;
    public static boolean controlEdgeOnline = false;
    public static boolean weatherEdgeOnline = false;
    public static boolean musicPlayerOnline = false;
    public static boolean themeCleanIcon = false;
    public static boolean peopleEdge345 = false;
    /** "entertainment_wallpaper" */
    public static String wallpaperCategories = "";
    /** "show_app_screen_setting" */
    public static boolean showAppScreenSetting = false;
    public static boolean showEdgeLightingSetting = false;
    public static boolean showNewAppSuggestSetting = false;
    public static boolean showFontSelectDialog = false;
    public static boolean useJobOrDaemonService = false;
    /** "contact_app_show_dialog_when_adding" */
    public static boolean showContactDialog = false;
    /** "after_set_theme_change_wallpaper" */
    public static boolean changeWallpaperAfterTheme = false;
    /** "people_app_drag_view_longclick_dialog" */
    public static boolean showDragLongClickDialog = false;
    public static boolean blurUseLauncherPreview = false;
    /** "shuffle_from_server" */
    public static boolean shuffleFromServer = false;
    public static boolean useNewTouchListener = false;
    /** "use_context_menu" */
    public static boolean useContextMenu = false;
    /** "day_in_preference_for_check_need_get_remote" */
    public static int remoteCheckDay = 0;

    // ---- Screen ----
    public static int screenWidth = 720;
    public static int screenHeight = 1280;
    /** Height of the whole display, system bars included. */
    public static int realScreenHeight = 1280;
    /** The display is taller than the app area: layouts add the difference as bottom margin. */
    public static boolean hasNavigationBar = false;
    public static int navigationBarHeight = 0;

    // ---- Edge: contacts ----
    /** The people edge's contact slots, by slot number (Contact.line). */
    public static Contact[] appItems = new Contact[10];
    public static int contactCount = 0;
    public static boolean contactsLoaded = false;
    public static int contactReloadCount = 0;
    public static boolean contactLimitEnabled = false;
    public static int contactLimit = 100;
    /** "hide_attation_edge" */
    public static boolean hideAttationEdge = false;
    /** "show_name" */
    public static boolean showName = true;
    /** Hot channels: "phone_hot", "message_hot", "email_hot", "skype_hot", "whatsapp_hot", "viber_hot", "tele_hot". */
    public static boolean phoneHot = true;
    public static boolean messageHot = true;
    public static boolean emailHot = false;
    public static boolean skypeHot = false;
    public static boolean whatsappHot = false;
    public static boolean viberHot = false;
    public static boolean teleHot = false;

    // ---- Edge: handle and panels ----
    /** "right" */
    public static boolean edgeOnRight = true;
    /** "edge_type_is_circle" / "edge_type_is_pink_love" */
    public static boolean edgeTypeIsCircle = true;
    public static boolean edgeTypeIsPinkLove = false;
    /** "size_circle" / "size_edge" */
    public static float sizeCircle = 30f;
    public static float sizeEdge = 70f;
    /** "alpha_edge" */
    public static int alphaEdge = 255;
    /** "color_edge_position", "color_edge_position_for_edge", "color_edge_position_for_pink": index in colorPalette. */
    public static int colorEdgePosition = 0;
    public static int colorEdgePositionForEdge = 0;
    public static int colorEdgePositionForPink = 0;
    /** "color_notification_position" / "notifaction_width" */
    public static int colorNotificationPosition = 0;
    public static int notificationWidth = 0;
    /** "select_which_edge_icon" */
    public static int selectedEdgeIcon = 0;
    /** "support_alpha", "support_wave", "support_in_out" */
    public static boolean supportAlpha = true;
    public static boolean supportWave = true;
    public static boolean supportInOut = true;
    /** "support_3d_contact" */
    public static boolean support3dContact = true;
    /** "is_s6_effect" */
    public static boolean isS6Effect = true;
    public static int edgePanelCount = 8;
    public static int indicatorCount = 8;
    /** "support_*_edge" */
    public static boolean supportPeopleEdge = true;
    public static boolean supportAppEdge = true;
    public static boolean supportToolEdge = true;
    public static boolean supportWeatherEdge = true;
    public static boolean supportSplannerEdge = true;
    public static boolean supportMusicEdge = true;
    public static boolean supportEntertainmentEdge = true;
    public static boolean supportControlEdge = true;
    /** "power_saving_mode", "have_yinxiao", "have_edge_rocket", "rocket_is_open_or_not" */
    public static boolean powerSavingMode = false;
    public static boolean haveSoundEffect = true;
    public static boolean haveEdgeRocket = false;
    public static boolean rocketIsOpen = false;
    public static int appEdgeColumns = 5;
    public static boolean ellipsizeLabels = false;

    // ---- Theme, icons and wallpaper ----
    /** "type_icon": the icon style. */
    public static int iconType = 0;
    /** Icon types set aside (none: -1). */
    public static int defaultIconMode = -1;
    public static int noIconMapType = -1;
    public static int customSkinValue = -1;
    public static boolean effectSelectShown = false;
    /** "support_wallpaper", "wallpaper_id" (index in wallpaperIcons), "wallpaperWater" */
    public static boolean supportWallpaper = true;
    public static int wallpaperId = 0;
    public static boolean wallpaperWater = false;
    /** "local_wallpaper" / "local_wallpaper_enable" */
    public static String localWallpaper = "";
    public static boolean localWallpaperEnable = false;
    /** "edge_wallpaper_web" / "edge_wallpaper_web_enable" */
    public static String edgeWallpaperWeb = "";
    public static boolean edgeWallpaperWebEnable = false;
    public static int[] wallpaperIcons = {R.drawable.edge_wallpaper_s8, R.drawable.edge_wallpaper_1,
            R.drawable.edge_wallpaper_2, R.drawable.edge_wallpaper_3, R.drawable.edge_wallpaper_4,
            R.drawable.edge_wallpaper_5, R.drawable.edge_wallpaper_6, R.drawable.edge_wallpaper_7};
    /** The preset colours. Index 6 is white, which the pickers treat as "custom". */
    public static int[] colorPalette = {-955103, -1396735, -9392626, -16732001, -15750429, -971158,
            -1, -6543440, -12758069};
    public static int textColor = 0xFFFFFFFF;
    public static int labelTextColor = 0xFFFFFFFF;
    /**
     * Tool edge tiles (ToolEdgeView's order): {off, on} per tile; the sound tile is {normal,
     * silent, vibrate}.
     */
    public static int[][] statusBarToggleIcons = {
            {R.drawable.toggle_bluetooth_off, R.drawable.toggle_bluetooth_on},
            {R.drawable.toggle_wifi_off, R.drawable.toggle_wifi_on},
            {R.drawable.action_lock_rotate, R.drawable.action_rotate},
            {R.drawable.ic_brightness_0, R.drawable.ic_brightness},
            {R.drawable.toggle_sync_off, R.drawable.toggle_sync_on},
            {R.drawable.action_silent, R.drawable.action_silent_on, R.drawable.ic_vibrate},
            {R.drawable.toggle_home, R.drawable.toggle_home},
            {R.drawable.torch_normal, R.drawable.torch_select},
            {R.drawable.toggle_screenshot, R.drawable.toggle_screenshot},
            {R.drawable.toggle_lock, R.drawable.toggle_lock}};

    // ---- Weather and location ----
    /** The AccuWeather key. */
    public static String apiKey = "";
    /** "weather_refresh_time": hours between weather refreshes. */
    public static int weatherRefreshTime = 1;
    public static String latitude = "";
    public static String longitude = "";
    /** "local" / "admin": the located place's names. */
    public static String locationLabel = "";
    public static String fallbackLocationLabel = "";
    public static boolean hideHeart = false;
    public static boolean animationDisabled = false;
    public static boolean soundEnabled = true;

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Height of the whole display, system bars included. */
    public static int getRealScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** Decodes a drawable no larger than needed for the screen. */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /** Lets the media store index a saved file. */
    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * The weather key arrives transformed from the server. The transform is one of the app's hidden
     * strings, which this project does not decode: the key is handed back as it is given.
     */
    public static String reverseAlphabet(String text) {
        return text;
    }

    public static String getFacebookAdText(Context context) {
        return context.getString(R.string.advert_facebook_native);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A drawer icon's colour: one of the preset colours, chosen by the icon's resource id. */
    public static int getIconColor(int resId) {
        return colorPalette[(resId & 0x7FFFFFFF) % 6];
    }

    /** MULTIPLY tint: a white image shows the colour. */
    public static void tintImage(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public static void setImageAlpha(ImageView imageView, int alpha) {
        imageView.setImageAlpha(alpha);
    }

    /** Swatch {@code index} of the colour picker: a circle of that preset colour behind the view. */
    public static void loadContactIcon(Context context, ImageView view, int index) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(colorPalette[index % colorPalette.length]);
        view.setBackground(circle);
    }

    /**
     * A circle of preset colour {@code index} with {@code letter} in white, {@code size} px wide (the
     * view's width when 0), with the water highlight on top when {@code isTop}.
     */
    public static Drawable createColorDrawable(boolean isTop, int index, Context context, ImageView imageView,
                                               String letter, int size) {
        int width = size > 0 ? size : imageView.getWidth();
        if (width <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorPalette[index % colorPalette.length]);
        canvas.drawCircle(width / 2f, width / 2f, width / 2f, paint);
        if (letter != null && !letter.isEmpty()) {
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(width * 0.5f);
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(letter, width / 2f, width / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        if (isTop) {
            Bitmap overlay = decodeSampledBitmapFromResource(context.getResources(), R.drawable.taskmanager_water_top);
            if (overlay != null) {
                canvas.drawBitmap(overlay, new Rect(0, 0, overlay.getWidth(), overlay.getHeight()),
                        new RectF(0, 0, width, width), paint);
                overlay.recycle();
            }
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** A short jump: up 66 px, then back. */
    public static void animateTranslateY(View view) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -66).setDuration(155))
                .before(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0).setDuration(130));
        set.setInterpolator(new AccelerateInterpolator());
        set.start();
    }

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("AppConfig", "no app opens " + url, e);
        }
    }

    /**
     * Opens an app's store page: {@code app} is a package name or a full store/web address. The
     * store app is tried first, then the web page.
     */
    public static void openStorePage(Activity activity, String app) {
        if (app == null || app.isEmpty()) return;
        if (app.contains(":")) {
            openUrl(activity, app);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
        } catch (ActivityNotFoundException e) {
            openUrl(activity, "https://play.google.com/store/apps/details?id=" + app);
        }
    }

    /** This app's own store page (to rate it). */
    public static void openOwnStorePage(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    /** Asks for a rating; yes opens the app's store page. */
    public static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openOwnStorePage(activity);
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }
}
