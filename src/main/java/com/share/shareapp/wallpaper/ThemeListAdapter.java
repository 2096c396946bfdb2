/*
 * Fills a grid of theme, ringtone and notification-sound cells from Category2 items. Each cell's
 * title comes from the '#'-separated category name, and its thumbnail is loaded from the category
 * image folder. Featured cells can also show a Facebook native ad taken from ThemeStoreActivity's
 * shared queue. When controls are shown, tapping a cell plays the sound, and the download and set
 * buttons first pass through the activity's storage-permission request. Each action stores the
 * view, file name and path in shared fields; the worker threads copy those fields when constructed
 * and then call the MusicPlayer.
 */
package com.share.shareapp.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music2.MusicPlayer;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThemeListAdapter extends ArrayAdapter<Category2> {

    private Activity activity;

    /**
     * Set from outside. While it is false, no cell takes an ad and featured cells are bound like
     * ordinary ones.
     */
    public boolean showAds = false;
    private List<Category2> items;
    private int itemWidth;
    /**
     * Created only when AppConfig.hasBought is false. Every read below comes after a hasBought
     * short-circuit, so it is never touched when the flag is set.
     */
    private SettingsManager accessManager;

    private boolean showControls = true;
    /**
     * Item of the most recent getView call. The click listeners use final locals copied from it
     * during the bind, because this field changes with every later bind.
     */
    private Category2 currentItem;

    private MusicPlayer musicPlayer;

    private AlertDialog dialog = null;

    /**
     * imageView, fileName, filePath and ringFlag hold the most recent request. setWallpaper,
     * downloadWallpaper and applyRingtone write them; the worker threads and applyImage() read
     * them.
     */
    private ImageView imageView;
    private String fileName;
    private String filePath;

    private boolean ringFlag;

    /**
     * Stored as the row's tag so a recycled row keeps its ad state. adLoaded and nativeAd survive
     * recycling, while premium and controlsVisible are recomputed on every bind.
     */
    public class ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public FrameLayout adContainer;
        public RelativeLayout controlButtons;

        public boolean adLoaded = false;
        public boolean premium = false;
        public boolean controlsVisible = false;
        public NativeAd nativeAd = null;
    }

    /**
     * itemWidth is the cell width in pixels; the thumbnail, ad container and control overlay are
     * all sized to it by 1.2 times it.
     */
    public ThemeListAdapter(Activity activity, int resource, List<Category2> objects, int itemWidth, boolean showControls, MusicPlayer musicPlayer) {
        super(activity, resource, objects);
        this.activity = activity;
        this.itemWidth = itemWidth;
        // The same list is handed to ArrayAdapter, so getView reads exactly what the base adapter
        // counts.
        this.items = objects;
        this.showControls = showControls;
        this.musicPlayer = musicPlayer;

        if (!AppConfig.hasBought) {
            accessManager = SettingsManager.getInstance(activity.getApplicationContext());
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder viewHolder;
         if (rowView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.lsv_item_gridwallpapertheme, null);

            viewHolder = new ViewHolder();
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

         // Reset before the range check so a recycled holder never keeps the flags of its previous
         // position.
         viewHolder.premium = false;
         viewHolder.controlsVisible = false;

        // A position past the end returns the row without binding it; for example, position 5 on a
        // 5-item list.
        if (items == null || position + 1 > items.size()) {
            return rowView;
        }

         final int selectedindx = position;
        currentItem = this.items.get(position);

         // Featured items may show a native ad in their cell
         if (items != null && selectedindx < items.size() && items.get(selectedindx) != null && items.get(selectedindx).isFeatured()) {
             viewHolder.premium = true;
         } else {
             viewHolder.premium = false;
         }
         
         // Controls are shown only when the adapter was built with showControls set to false.
         if (!showControls) {
            viewHolder.controlsVisible = true;
        } else {
            viewHolder.controlsVisible = false;
        }

        viewHolder.title = rowView.findViewById(R.id.name);
        viewHolder.title.setVisibility(View.VISIBLE);
        viewHolder.title.setText("");

        viewHolder.thumbnail = rowView.findViewById(R.id.item);
        viewHolder.thumbnail.setVisibility(View.VISIBLE);
        viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);


        // Title by prefix: 'Theme#Name' shows field 1, while 'newTheme', 'ring' and 'notification'
        // show field 2, and the last two turn underscores into spaces. For example,
        // 'ring#7#My_Song#pkg#true' shows 'My Song'. With too few fields, the whole name is shown.
        // 'newTheme' never matches the 'Theme' test, because the prefixes differ.
        if (currentItem.getCatName().toString().startsWith("Theme")) {
            String[] filechunks = currentItem.getCatName().toString().split("#");
            if (filechunks != null && filechunks.length >= 2 && filechunks[1] != null) {
                viewHolder.title.setText(filechunks[1]);
            } else {
                viewHolder.title.setText(currentItem.getCatName().toString());
            }
        } else if (currentItem.getCatName().toString().startsWith("newTheme")) {
            String[] filechunks = currentItem.getCatName().toString().split("#");
            if (filechunks != null && filechunks.length >= 3 && filechunks[2] != null) {
                viewHolder.title.setText(filechunks[2]);
            } else {
                viewHolder.title.setText(currentItem.getCatName().toString());
            }
        } else if (currentItem.getCatName().toString().startsWith("ring")) {
            String[] filechunks = currentItem.getCatName().toString().split("#");
            if (filechunks != null && filechunks.length >= 3 && filechunks[2] != null) {
                viewHolder.title.setText(filechunks[2].replace("_", " "));
            } else {
                viewHolder.title.setText(currentItem.getCatName().toString().replace("_", " "));
            }
        } else if (currentItem.getCatName().toString().startsWith("notification")) {
            String[] filechunks = currentItem.getCatName().toString().split("#");
            if (filechunks != null && filechunks.length >= 3 && filechunks[2] != null) {
                viewHolder.title.setText(filechunks[2].replace("_", " "));
            } else {
                viewHolder.title.setText(currentItem.getCatName().toString().replace("_", " "));
            }
        } else {
            viewHolder.title.setText(currentItem.getCatName().toString());
        }

        // Calculate and apply layout params for main image or whole cell view area.
        FrameLayout.LayoutParams thumbnailParams = new FrameLayout.LayoutParams(itemWidth, (int) (itemWidth * 1.2f));

        viewHolder.thumbnail.setLayoutParams(thumbnailParams);

         ImageLoader.getInstance().load(JniUtils.getSERVERIMAGEUPFOLDERCATEGORY()+currentItem.getCatImage().toString(), viewHolder.thumbnail);
        // Facebook native ad in the grid cell
         if (viewHolder.premium && showAds) {
             // A holder that already bound an ad keeps that ad. Only the title changes, to the
             // ad's call to action, and nothing new is taken from the queue.
             if (viewHolder.adContainer != null && viewHolder.adLoaded) {
                 try {
                     if (viewHolder.nativeAd != null) {
                         viewHolder.title.setText(viewHolder.nativeAd.getAdCallToAction());
                     }
                 } catch (Exception ex) {
                     EventReporter.reportError(ex);
                 }
             } else {
                 // Take the next queued native ad from the activity
                 viewHolder.adContainer = rowView.findViewById(R.id.advert_container_theme);
                 viewHolder.adContainer.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, (int) (itemWidth * 1.2f)));
                 // Emptied before binding so a recycled container never holds two ad views.
                 viewHolder.adContainer.removeAllViews();
                try {
                    FrameLayout frameLayout = viewHolder.adContainer;
                    try {
                        if (activity instanceof ThemeStoreActivity) {
                            // The queue is locked while it is checked and polled, so two cells
                            // cannot take the same ad. If it is empty, the activity is asked to
                            // load more, and this cell stays without an ad until it is bound
                            // again.
                            synchronized (((ThemeStoreActivity) activity).nativeAds) {
                                if (!((ThemeStoreActivity) activity).nativeAds.isEmpty()) {
                                    NativeAd nativeAd = ((ThemeStoreActivity) activity).nativeAds.poll();
                                    if (nativeAd != null) {
                                        bindNativeAd(frameLayout, activity, nativeAd, viewHolder.title, JniUtils.getSERVERIMAGEUPFOLDERCATEGORY()+currentItem.getCatImage().toString());
                                        viewHolder.adLoaded = true;
                                        viewHolder.nativeAd = nativeAd;
                                    }
                                } else {
                                    ((ThemeStoreActivity) activity).loadAds();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        EventReporter.reportError(ex);
                    }
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
            }
        } else {
            viewHolder.adContainer = rowView.findViewById(R.id.advert_container_theme);
            viewHolder.adContainer.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, (int) (itemWidth * 1.2f)));
            viewHolder.adContainer.removeAllViews();
            // Nulling adContainer means the next featured bind of this row looks the container up
            // again and takes a fresh ad, because reuse needs both adContainer and adLoaded.
            viewHolder.adContainer = null;
        }

         if (viewHolder.controlsVisible) {
             try {
                 viewHolder.controlButtons = rowView.findViewById(R.id.control_buttons);
                 viewHolder.controlButtons.setVisibility(View.VISIBLE);
                 viewHolder.controlButtons.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, (int) (itemWidth * 1.2f)));

                 // Ring and notification names are '#'-separated: field 3 is the package id, field 4 a flag
                 String packageId = "";
                 String imagename = currentItem.getCatName().toString();
                 boolean intentFlag = true;
                 if (imagename != null && imagename.startsWith("ring")) {
                     String[] filechunks = imagename.split("#");
                     // A fifth field that parseBoolean reads as true makes intentPaid false; a
                     // missing field leaves it true. For example, 'ring#7#Song#pkg#true' gives
                     // packageId 'pkg' and intentPaid false. Names with other prefixes keep an
                     // empty packageId.
                     if (filechunks != null && filechunks.length >= 5 && filechunks[4] != null) {
                         intentFlag = !Boolean.parseBoolean(filechunks[4]);
                     } else {
                         intentFlag = true;
                     }

                     if (filechunks != null && filechunks.length >= 4 && filechunks[3] != null) {
                         packageId = filechunks[3];
                     }
                 }

                 if (imagename != null && imagename.startsWith("notification")) {
                     String[] filechunks = imagename.split("#");
                     if (filechunks != null && filechunks.length >= 5 && filechunks[4] != null) {
                         intentFlag = !Boolean.parseBoolean(filechunks[4]);
                     }

                     if (filechunks != null && filechunks.length >= 4 && filechunks[3] != null) {
                         packageId = filechunks[3];
                     }
                 }

                 // Copied into finals because the listeners below run after this bind and must act
                 // on this item's values.
                 final String intentPackageName = packageId;
                 final boolean intentPaid = intentFlag;

                 String durldata = JniUtils.getSERVERIMAGEUPFOLDERCATEGORY() + currentItem.getCatName().toString() + ".mp3";
                 // '#' is percent-encoded as %23 in both the URL and the file name, because a raw
                 // '#' in a URL starts the fragment. For example, 'ring#7#Song' becomes
                 // '<folder>ring%237%23Song.mp3'.
                 final String finalurl = durldata.replace("#", "%23");
                 final String titlestring = currentItem.getCatName().toString() + ".mp3";
                 final String title = titlestring.replace("#", "%23");

                 final ImageView playIcon = rowView.findViewById(R.id.iv_play);

                 final RelativeLayout setlayout = rowView.findViewById(R.id.set_rl);
                 final RelativeLayout downlayout = rowView.findViewById(R.id.down_rl);

                 // setOnClickListener replaces any listener from the row's earlier position, so a
                 // tap always acts on the current item.
                 rowView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         // accessManager is only created when AppConfig.hasBought is false. The
                         // short-circuit means it is never read when the flag is set. Playing is
                         // always allowed; the access result is only passed on to the player.
                         boolean isEnabled = AppConfig.hasBought || accessManager.isEnabled(intentPackageName, intentPaid);
                                 applyRingtone(playIcon, title, finalurl, isEnabled);
                     }
                 });

                 downlayout.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         // When the app isn't bought and the package is neither enabled nor
                         // unlocked, the tap is ignored with no feedback.
                         if (!AppConfig.hasBought && (!accessManager.isEnabled(intentPackageName, intentPaid) && !accessManager.isUnlocked(intentPackageName))) {
                             return;
                         }

                         requestDownloadWallpaper(playIcon, title, finalurl);
                     }
                 });

                 setlayout.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         // Same access gate as the download button.
                         if (!AppConfig.hasBought && (!accessManager.isEnabled(intentPackageName, intentPaid) && !accessManager.isUnlocked(intentPackageName))) {
                             return;
                         }

                         requestSetWallpaper(playIcon, title, finalurl);
                     }
                 });

             } catch (Exception ex) {
                 EventReporter.reportError(ex);
             }
         }
        return rowView;
    }

    // Asks the activity to reload its ads
    public void reloadAds() {
        // getContext() returns the activity given to the constructor, so this acts only when that
        // activity is a ThemeStoreActivity.
        if (getContext() instanceof ThemeStoreActivity) {
            ((ThemeStoreActivity) getContext()).reloadAds();
        }
    }

    /**
     * Inflates the ad layout into containerView and fills it from nativeAd. Any exception hides
     * the container so no half-built ad is left visible.
     */
    public void bindNativeAd(FrameLayout containerView, final Context context, NativeAd nativeAd, TextView textView, String url) {
        try {
            containerView.setVisibility(View.VISIBLE);
            // Detaches the ad from any view it was registered with before, so it can be registered
            // with the new layout at the end.
            nativeAd.unregisterView();
            // Inflated without attaching, then added with full-width, centered params.
            LinearLayout adView = (LinearLayout) LayoutInflater.from(context)
                    .inflate(com.myfacebook.advertlib.R.layout.fb_native_layout_theme_list, containerView, false);

            FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            adViewParams.gravity = Gravity.CENTER;
            containerView.addView(adView, adViewParams);
            LinearLayout adChoicesContainer = adView.findViewById(com.myfacebook.advertlib.R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            adChoicesContainer.addView(adChoicesView, 0);
            AdIconView nativeAdIcon = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_call_to_action);
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space when the ad has no call to
            // action.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? Button.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdSocialContext);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdIcon);

            // The ad SDK handles taps on the six views listed above.
            nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception ex) {
            containerView.setVisibility(View.GONE);
            EventReporter.reportError(ex);
        }
    }

    /**
     * The activity must be a ThemeStoreActivity, or the cast throws. The first callback sets the
     * sound through setWallpaperNow; the other two call empty methods.
     */
    public void requestSetWallpaper(ImageView view, String name, String path) {
        ((ThemeStoreActivity) activity).requestStoragePermission(
                new Runnable() {
                    @Override
                    public void run() {
                        setWallpaperNow(view, name, path);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        onRequestDenied();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        onRingDenied();
                    }
                },
                false,
                true
        );
    }

    private static void onRequestDenied() {
    }

    private static void onRingDenied() {
    }

    private void setWallpaperNow(ImageView view, String name, String path) {
        setWallpaper(view, name, path);
    }

    // Needs the write-settings permission before the ringtone dialog is shown.
    public void setWallpaper(ImageView view, String name, String path) {
        // On API 23 and up without the permission, the system settings screen opens with request
        // code 1234 and nothing is stored, so the user must tap again after granting it. Older
        // versions go straight to the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(getContext());
            if (!settingsCanWrite) {
                // If do not have write settings permission then open the Can modify system settings panel.
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    activity.startActivityForResult(intent, 1234);
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                return;
            }
        }
        // Stored before the dialog so the ringtone threads started by its buttons copy this file's
        // name and path.
        imageView = view;
        fileName = name;
        filePath = path;
        showRingDialog(name, path);
    }

    /**
     * Same permission flow as requestSetWallpaper. Its first callback downloads, and the other two
     * call empty methods.
     */
    public void requestDownloadWallpaper(ImageView view, String name, String path) {
        ((ThemeStoreActivity) activity).requestStoragePermission(
                new Runnable() {
                    @Override
                    public void run() {
                        downloadWallpaperNow(view, name, path);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        onDownloadDenied();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        onSetDenied();
                    }
                },
                false,
                true
        );
    }

    private static void onDownloadDenied() {
    }

    private static void onSetDenied() {
    }

    private void downloadWallpaperNow(ImageView view, String name, String path) {
        downloadWallpaper(view, name, path);
    }

    public void downloadWallpaper(ImageView view, String name, String path) {
        imageView = view;
        fileName = name;
        filePath = path;
        // The thread copies the stored fields in its constructor. reloadAds runs right after start
        // and does not wait for the download.
        DownloadThread dThread = new DownloadThread(this);
        dThread.start();
        reloadAds();
    }

    /**
     * The worker thread copies these fields when it is created, so a later request does not change
     * the values of a thread that has already been started.
     */
    public void applyRingtone(ImageView view, String name, String path, boolean flag) {
        imageView = view;
        fileName = name;
        filePath = path;
        ringFlag = flag;
        WallpaperApplyThread wThread = new WallpaperApplyThread(this);
        wThread.start();
    }

    /**
     * filename is the %23-encoded name; the contact button uses it to build the local path.
     */
    public void showRingDialog(String filename, String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.set_ring_dialog, null);
        builder.setView(view);
        // A previous dialog that is still showing is dismissed before the field is replaced, so
        // only one ring dialog is open at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();

        // Not shown while the activity is finishing; the button listeners are still attached.
        if (!activity.isFinishing()) {
            dialog.show();
        }

        view.findViewById(R.id.alarm_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each type button starts a thread that copies fileName and filePath and passes
                // them to addRingtone with the chosen RingtoneManager type.
                RingtoneTypeThread aThread = new RingtoneTypeThread(ThemeListAdapter.this, RingtoneManager.TYPE_ALARM);
                aThread.start();
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                reloadAds();
            }
        });

        view.findViewById(R.id.notifcation_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingtoneTypeThread nThread = new RingtoneTypeThread(ThemeListAdapter.this, RingtoneManager.TYPE_NOTIFICATION);
                nThread.start();
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                reloadAds();
            }
        });

        view.findViewById(R.id.contact_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact flow passes the file's local path through
                // ThemeSelection.contactRingtonePath and starts the picker with request code 100. For
                // example, "ring%237%23Song.mp3" maps to ".../SmartMusic/ring+7+Song.mp3".
                ThemeSelection.contactRingtonePath = (MyApplication.getInstance().getFallbackDirectory().getAbsolutePath() + "/SmartMusic/" + filename).replace("%23", "+");
                Intent intent = new Intent(android.content.Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                try {
                    activity.startActivityForResult(intent, 100);
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }

                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
            }
        });

        view.findViewById(R.id.all_ring_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingtoneTypeThread rThread = new RingtoneTypeThread(ThemeListAdapter.this, RingtoneManager.TYPE_RINGTONE);
                rThread.start();
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                reloadAds();
            }
        });
    }

    /**
     * Replays the most recently stored request.
     */
    public void applyImage() {
        applyImage(imageView, fileName, filePath, ringFlag);
    }

    private void applyImage(ImageView view, String name, String path, boolean flag) {
        try {
            // If any argument is null the call does nothing, for example when the thumbnail has
            // already been cleared from the thread's weak reference.
            if (musicPlayer != null && view != null && name != null && path != null) {
                musicPlayer.play(view, name, path, flag);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Weak references let the adapter and the view be collected while the thread waits. If the
     * adapter is gone, run does nothing; if only the view is gone, applyImage skips the call.
     */
    public static class WallpaperApplyThread extends Thread {
        WeakReference<ThemeListAdapter> wpWeakReference;
        WeakReference<ImageView> viewWeakReference;
        String name;
        String path;
        boolean flag;

        public WallpaperApplyThread(ThemeListAdapter obj) {
            wpWeakReference = new WeakReference<>(obj);
            viewWeakReference = new WeakReference<>(obj.imageView);
            name = obj.fileName;
            path = obj.filePath;
            flag = obj.ringFlag;
        }

        public void run() {
            if (wpWeakReference == null)
                return;

            ThemeListAdapter mgr = wpWeakReference.get();
            if (mgr != null) {
                mgr.applyImage(viewWeakReference.get(), name, path, flag);
            }
        }
    }


    /**
     * Keeps only whether a view was present, not the view itself. If no view was present, run
     * skips the download.
     */
    public static class DownloadThread extends Thread {
        WeakReference<ThemeListAdapter> adapterWeakReference;
        boolean hasView;
        String name;
        String path;

        public DownloadThread(ThemeListAdapter obj) {
            adapterWeakReference = new WeakReference<ThemeListAdapter>(obj);
            hasView = obj.imageView != null;
            name = obj.fileName;
            path = obj.filePath;
        }

        public void run() {
            if (adapterWeakReference == null)
                return;

            ThemeListAdapter mgr = adapterWeakReference.get();
            if (mgr != null) {
                try {
                    if (mgr.musicPlayer != null && hasView && name != null && path != null) {
                        mgr.musicPlayer.playOrDownload(name, path, true);
                    }
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
            }
        }
    }

    public static class RingtoneTypeThread extends Thread {
        /**
         * Holds a RingtoneManager type constant passed to addRingtone; -1 is only the initial
         * value, and the constructor always replaces it.
         */
        int type = -1;
        WeakReference<ThemeListAdapter> adapterWeakReference;
        String name;
        String path;

        public RingtoneTypeThread(ThemeListAdapter obj, int type) {
            adapterWeakReference = new WeakReference<>(obj);
            this.type = type;
            name = obj.fileName;
            path = obj.filePath;
        }

        public void run() {
            if (adapterWeakReference == null)
                return;

            ThemeListAdapter mgr = adapterWeakReference.get();
            if (mgr != null) {
                try {
                    if (mgr.musicPlayer != null && name != null && path != null) {
                        mgr.musicPlayer.addRingtone(type, name, path);
                    }
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
            }
        }
    }

    /**
     * Clears the adapter's references and releases the player. The player is released only once,
     * because a second call finds it null. A worker thread that runs afterwards finds musicPlayer
     * null and skips its call.
     */
    public void release() {
        items = null;
        activity = null;
        currentItem = null;
        try {
            if(musicPlayer != null)
            {
                musicPlayer.release();
                musicPlayer = null;
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
        musicPlayer = null;
        dialog = null;
        accessManager = null;
        imageView = null;
    }
}
