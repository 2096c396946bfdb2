/*
 * Lets the user fill a fixed list of contact slots from the device contacts, give each slot a
 * color and a photo, and offers a purchase, an advert and a rating prompt when a locked empty slot
 * is tapped. Slot data lives in the shared AppConfig.appItems array: it is rebuilt from
 * PeopleProvider in onCreate and onResume and reloaded again on every adapter refresh, while each
 * slot's color choice lives in preferences keyed by the slot index. Contact, camera, gallery and
 * crop results all return through onActivityResult, which tells them apart by request-code ranges
 * built from the slot index. For this reason photoUri and photoPath must be set before the camera
 * or gallery step, and they survive recreation through onSaveInstanceState. Billing callbacks and
 * other notices reach the user through messageHandler, which shows messageText once and then
 * clears it.
 */
package com.share.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.iab.GoogleIABListener;
import com.nineoldandroids.view.ViewHelper;
import com.share.BaseActivity;
import com.share.data.app.MyApplication;
import com.share.shareapp.GoogleIabManager;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.font.ComplexTextUtils;
import com.smart.edge_screen_song.R;
import com.video.ui.VideoRingWallpaperTabActivity;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Settings screen for a fixed number of contact slots held in AppConfig.appItems. Each slot keeps
 * its row position in Contact.line, a color choice in preferences and an optional photo. Empty
 * slots show "+" and can be filled only when the app is bought or the slot is unlocked or free.
 */
@TargetApi(16)
public class ContactSettingActivity extends BaseActivity implements OnClickListener, GoogleIABListener
{
	/**
	 * Fifteen color values. They are indexed by a slot's stored color choice (0 to 5) or, in
	 * drawSimpleColorIcon, by the caller's index. Entries 6 to 11 repeat entries 0 to 5, so any
	 * index below 12 gives the same color as index % 6.
	 */
	private static int[] colorList = {
			-955103, -1396735, -9392626, -16732001, -15750429, -971158,
			-955103, -1396735, -9392626, -16732001, -15750429, -971158,
			-1, -6543440, -12758069
	};


	/**
	 * Shows one row per slot. fitListHeight gives it the full height of all rows.
	 */
	private ListView listView;
	/**
	 * Opened in onCreate and reopened in onResume and onBackPressed, each time closing the
	 * previous instance. onDestroy closes it and sets it to null, and loadContact recreates it if
	 * it is null.
	 */
	private com.share.data.contacts.PeopleProvider contactDb;
	public LinearLayout fiveStarLayout;
	public RelativeLayout edgeDialog;

	
	/**
	 * Camera, gallery and crop requests add the slot index to these bases, while a plain contact
	 * pick uses the slot index alone. onActivityResult then tests the ranges from the highest base
	 * down. A slot index of 100 or more would land in the next range.
	 */
	private final int cameraRequestBase = 100;
	private final int pickRequestBase = 200;
	private final int cropRequestBase = 300;

	/**
	 * Replaced by each bounce animation so that onDestroy ends the most recent one.
	 */
	AnimatorSet animatorSet = new AnimatorSet();
	/**
	 * Source image for the next crop. It is set before the camera is launched or after a gallery
	 * pick, and both it and photoPath are saved in onSaveInstanceState so a recreated activity can
	 * still crop.
	 */
	Uri photoUri;
	private String photoPath;
	ImageView advertImage;
	private TextView tipText;
	/**
	 * Full-screen advert used by the advert row and openWallpaperTab. It is created at the end of
	 * onCreate and destroyed first in onDestroy.
	 */
	private FullScreenAdvert adController;
	/**
	 * Loop counter shared by onCreate, onResume, hideAllOptions and the adapter's
	 * notifyDataSetChanged. A loop that called another user of this field would have its position
	 * overwritten.
	 */
	private int index;
	TextView gotoFiveStarText;
	public TextView fiveStarText;
	fr.nicolaspomepuy.discreetapprate.AppRate rateManager;
	/**
	 * Created in onCreate only when nothing has been bought. Every use in this class sits behind a
	 * hasBought check, either directly or through short-circuit evaluation.
	 */
	SettingsManager unlockCounter;
	LinearLayout advertLayout;
	LinearLayout gotoFiveStarLayout;
	private View timeLimitView;

	/**
	 * Runs flashRunnable, photoDialogRunnable and refreshRunnable after a delay. onDestroy clears
	 * all of its pending work.
	 */
	private final Handler handler = new Handler();
	/**
	 * The row view last bound for each slot by getView. The bounce runnables look rows up here by
	 * slot, and an entry stays null until its row is first bound.
	 */
	public View[] itemViews = new View[com.share.AppConfig.appItems.length];
	/**
	 * The slot whose photo URIs refreshRunnable rereads after a crop.
	 */
	public int pendingIndex = 0;
	private ScrollView scrollView;
	/**
	 * The slot passed in the "which" extra, or -1 when the extra is absent.
	 */
	public int selectedIndex = -1;
	/**
	 * The slot plus 666, taken from the "set_image" extra, or -1. When it is set, onCreate
	 * schedules the photo dialog for that slot. A back press or a finished photo refresh then
	 * closes the screen through sendShowEdgeAndFinish.
	 */
	public int setImageIndex = -1;
	/**
	 * Either -1, or the slot plus 666 that flashRunnable animates after a contact pick.
	 */
	private int flashIndex = -1;
	/**
	 * Loaded on the first call to showEdgeDialog that needs it, then reused.
	 */
	private Animation fadeAnimation;


	/**
	 * This is the same hop as photoDialogRunnable but with no follow-up dialog. flashIndex
	 * minus 666 must be a valid slot when it runs; loadContact sets it just before posting.
	 */
	private final Runnable flashRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// When the row has not been bound yet, its itemViews entry is null and the run does
			// nothing.
			if (itemViews != null && itemViews[flashIndex - 666] != null)
			{
				View row = itemViews[flashIndex - 666];
				if (row != null)
				{
					View image = row.findViewById(R.id.image);

					if (image != null)
					{
						// View.TRANSLATION_Y exists as an animator property only from API 14, so
						// older devices skip the bounce.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						{
							return;
						}

						//jump layout
						animatorSet = new AnimatorSet();
						// Moves the image 66 px up over 155 ms, then back to rest over 130 ms. The
						// accelerate curve set below applies to both halves.
						animatorSet.play(ObjectAnimator.ofFloat(image, View.TRANSLATION_Y, -66).setDuration(155))
								.before(ObjectAnimator.ofFloat(image, View.TRANSLATION_Y, 0).setDuration(130));

						animatorSet.setInterpolator(new AccelerateInterpolator());
						animatorSet.addListener(new Animator.AnimatorListener()
						{
							@Override
							public void onAnimationStart(Animator arg0)
							{
							}

							@Override
							public void onAnimationCancel(Animator animation)
							{
							}

							@Override
							public void onAnimationEnd(Animator animation)
							{
							}

							@Override
							public void onAnimationRepeat(Animator animation)
							{
							}
						});
						animatorSet.start();
					}
				}
			}
		}
	};

	/**
	 * Billing manager for the single product in productIds. It is created in onCreate but
	 * initialized only when the time-limit row is tapped.
	 */
	public GoogleIabManager iabManager = null;
	public ArrayList<String> productIds = null;
	/**
	 * Text for the next popup. Code sets it and then sends an empty Message to messageHandler,
	 * which shows the text and clears it.
	 */
	private String messageText;
	/**
	 * Shows messageText. It is created late in onCreate, so messageHandler checks it for null.
	 */
	private ToastHelper infoPopup;

	/**
	 * Back is taken first by rateManager while its bar is showing, then by hiding the edge dialog if
	 * it is showing. Only otherwise does the key reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				try {
					if (rateManager != null && rateManager.isShowing())
					{
						rateManager.hide();
						return true;
					}
				} catch (Exception e) {
					EventReporter.reportError(e);
				}

				if (hideEdgeDialog()) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);

	}


	/**
	 * Runs when the advert row is tapped while an ad is ready. Without a purchase it records one
	 * reward through unlockCounter. It persists adv_success the first time, then rereads
	 * just_show_advert. When that flag is true, the full-screen advert gets the first chance and
	 * the wallpaper screen opens only if showWithDelay returns false. Otherwise the wallpaper
	 * screen opens at once. Errors are reported rather than thrown.
	 */
	public void openWallpaperTab()
	{
		try {
			if(!com.share.AppConfig.hasBought){
				unlockCounter.markRewarded(1);
			}

			if(!com.share.AppConfig.advSuccess)
			{
				com.share.AppConfig.advSuccess = true;
				editor.putBoolean("adv_success", com.share.AppConfig.advSuccess);
				editor.commit();
			}
			com.share.AppConfig.justShowAdvert = preferences.getBoolean("just_show_advert", com.share.AppConfig.justShowAdvert);
			if (com.share.AppConfig.justShowAdvert) {
				try {
					if (!adController.showWithDelay()) {
						startActivity(new Intent(this, VideoRingWallpaperTabActivity.class));
					}
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			} else {
				startActivity(new Intent(this, VideoRingWallpaperTabActivity.class));
			}

		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	// broadcasts the request to show the edge, then closes this screen
	public void sendShowEdgeAndFinish() {
		// The runnable goes on delayHandler, and onDestroy clears that handler. If the screen is
		// destroyed within the 600 ms delay, no broadcast is sent.
		Runnable showEdgeRunnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.smart.show_edge");
				sendBroadcast(intent);
				finish();
			}
		};

		delayHandler.postDelayed(showEdgeRunnable, 600);
	}

	/**
	 * Paints a circle filled with colorList[index], with letter centered in white, into a new
	 * bitmap and sets it as the view background. A positive size gives a square of that size;
	 * otherwise the view's current width and height are used, which are 0 before layout, and
	 * nothing is drawn. Both sides are doubled, so size 48 gives a 96×96 bitmap with radius 48 and
	 * text size 48.
	 */
	public static void drawSimpleColorIcon(boolean isTop, int index, Context context, ImageView imageView, String letter, int size)
	{
		if(imageView == null)
		{
			return;
		}

		imageView.setScaleType(ScaleType.FIT_XY);
		int width = 0;
		int height = 0;
		if (size > 0) {
			width = size;
			height = size;
		} else {
			width = imageView.getWidth();
			height = imageView.getHeight();
		}

		width *= 2;
		height *= 2;


		// The text size is half of the longer doubled side.
		float textSize = width >= height ? width * 0.5f : height * 0.5f;

		// Zero or negative sides skip all drawing and leave the view as it was.
		if (width > 0 && height > 0)
		{
			Bitmap iconBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			iconBitmap.eraseColor(0);
			Canvas canvasTemp = new Canvas(iconBitmap);
			Paint p = new Paint();
			p.setAntiAlias(true);


			// index must be in 0..14, the bounds of colorList.
			p.setColor(colorList[index]);

			// Index 12 is drawn as a ring: a disc in colorList[2] first, then the index-12 color
			// drawn 4 px smaller on top of it.
			if(index == 12){
				Paint pp = new Paint();
				pp.setAntiAlias(true);
				pp.setColor(colorList[2]);
				canvasTemp.drawCircle(width/2, height/2, width/2, pp);
				canvasTemp.drawCircle(width/2, height/2, width/2-4, p);
			}else {
				canvasTemp.drawCircle(width / 2, height / 2, width / 2, p);
			}

			Paint textPaint = new Paint();
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);
			textPaint.setColor(0xffffffff);
			textPaint.setTextAlign(Paint.Align.CENTER);

			// Shifting the baseline by half of descent plus ascent centers the glyph box
			// vertically on the circle center.
			canvasTemp.drawText(letter, canvasTemp.getWidth() / 2, canvasTemp.getHeight() / 2 - (textPaint.descent()+textPaint.ascent())/2, textPaint);

			if(isTop)
			{
				// With isTop, the source region 0..200 of the overlay drawable is stretched over
				// the whole bitmap, and the decoded overlay is recycled right after it is drawn.
				Bitmap overlay = com.share.AppConfig.decodeSampledBitmapFromResource(context.getResources(), R.drawable.taskmanager_water_top);
				if(overlay != null)
				{
					canvasTemp.drawBitmap(overlay, new Rect(0, 0, 200, 200), new RectF(0, 0, width, height), textPaint);
					overlay.recycle();
				}
			}

			// The view receives a copy, so the working bitmap can be recycled below.
			Bitmap bitmap2 = iconBitmap.copy(Bitmap.Config.ARGB_8888, true);

			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap2));

			iconBitmap.recycle();
		}
	}

	/**
	 * Draws the same circle and letter as drawSimpleColorIcon, but sets the result as the view's
	 * image instead of its background. The color comes from the preference color_list_<index>,
	 * which defaults to index % 6; a stored 6 selects color_value_custom_<index> instead. For
	 * example, slot 8 with no stored choice gets choice 2 and is drawn in colorList[2].
	 */
	public static void drawColorIcon(boolean isTop, int index, Context context, ImageView imageView, String letter, int size) {
		if (imageView == null) return;
		SharedPreferences preferences = ((MyApplication) context.getApplicationContext()).preferences;
		Editor editor = ((MyApplication) context.getApplicationContext()).editor;
		int color = preferences.getInt("color_list_" + index, index % 6);
		// When the stored value equals the default, it is written back. After the first draw the
		// key therefore exists for every slot that has been drawn.
		if (color == index % 6) {
			editor.putInt("color_list_" + index, index % 6);
			editor.commit();
		}

		// The view is made visible even when the size checks below skip drawing.
		imageView.setVisibility(View.VISIBLE);

		imageView.setScaleType(ScaleType.FIT_XY);
		int width = 0;
		int height = 0;
		if (size > 0) {
			width = size;
			height = size;
		} else {
			width = imageView.getWidth();
			height = imageView.getHeight();
		}

		width *= 2;
		height *= 2;


		float textSize = width >= height ? width * 0.5f : height * 0.5f;

		if (width > 0 && height > 0) {
			Bitmap iconBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			iconBitmap.eraseColor(0);
			Canvas tempCanvas = new Canvas(iconBitmap);
			Paint p = new Paint();
			p.setAntiAlias(true);

			// Only choices 0 to 5 and 6 are written by this class, so colorList is read at 0..5
			// here.
			if (color != 6) {
				p.setColor(colorList[color]);
			} else {
				int customColor = preferences.getInt("color_value_custom_" + index, colorList[0]);
				p.setColor(customColor);
			}
			tempCanvas.drawCircle(width / 2, height / 2, width / 2, p);

			Paint textPaint = new Paint();
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);
			textPaint.setColor(0xffffffff);
			textPaint.setTextAlign(Paint.Align.CENTER);
			tempCanvas.drawText(letter, tempCanvas.getWidth() / 2, tempCanvas.getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

			if (isTop) {
				Bitmap overlay = com.share.AppConfig.decodeSampledBitmapFromResource(context.getResources(), R.drawable.taskmanager_water_top);
				if (overlay != null) {
					tempCanvas.drawBitmap(overlay, new Rect(0, 0, 200, 200), new RectF(0, 0, width, height), textPaint);
					overlay.recycle();
				}
			}

			Bitmap bitmap2 = iconBitmap.copy(Bitmap.Config.ARGB_8888, true);

			imageView.setImageBitmap(bitmap2);

			iconBitmap.recycle();
		}
	}


	/**
	 * Restores the pending crop source first, then builds the slot list. Every slot becomes an
	 * empty Contact carrying its line, stored contacts are placed at their line, and the list is
	 * sized to show all rows. After that it reads the launch extras, wires the edge dialog rows
	 * and creates the billing and advert helpers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photo_uri");
			photoPath = savedInstanceState.getString("photo_path");
		}
		setContentView(R.layout.contacts);

		View statusBar = findViewById(R.id.status_bar);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			statusBar.setVisibility(View.VISIBLE);
		}

		tipText = findViewById(R.id.attation_edge);
		String text = "<font color=\"#00bf12\">"
				+ "You can Change Colors At Will , ^ _ ^ " + "</font>"
				+ "";
		tipText.setText(Html.fromHtml(text));

		// The preference is still loaded into AppConfig.hideAttationEdge, and the next statement
		// after this block hides the tip in either case.
		com.share.AppConfig.hideAttationEdge = preferences.getBoolean("hide_attation_edge", com.share.AppConfig.hideAttationEdge);
		if (com.share.AppConfig.hideAttationEdge) {
			tipText.setVisibility(View.GONE);
		}
		tipText.setVisibility(View.GONE);

		LinearLayout rootLayout = findViewById(R.id.root);
		// With a navigation bar, the bottom margin is the real screen height minus the usable
		// display height. For example, 2340 minus 2200 gives 140 px, which keeps the content above
		// the bar.
		if(com.share.AppConfig.hasNavigationBar){
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)rootLayout.getLayoutParams();
			layoutParams.bottomMargin = com.share.AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;

			rootLayout.setLayoutParams(layoutParams);
		}
		listView = findViewById(R.id.listView1);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		// Every slot starts as an empty Contact whose line equals its index. Slots without a
		// stored contact therefore render as "+" rows.
		for (index = 0; index < com.share.AppConfig.appItems.length; index++) 
		{
			com.share.AppConfig.appItems[index] = new com.share.data.contacts.Contact();
			com.share.AppConfig.appItems[index].line = index;
		}

		contactDb = new com.share.data.contacts.PeopleProvider(getApplicationContext());
		ArrayList<com.share.data.contacts.Contact> cons = contactDb.getAllContacts();

		com.share.AppConfig.contactCount = cons.size();
		if(cons.size()!=0){
			for(index = 0; index < cons.size(); index++)
			{
				// Each stored contact is placed at its own line, which must be below
				// appItems.length. When two stored contacts share a line, the later one in the
				// list wins.
				com.share.AppConfig.appItems[cons.get(index).line] = cons.get(index);
			}

		}
		listView.setAdapter(new ContactAdapter());
		// Must run after setAdapter, because it measures rows through the adapter.
		fitListHeight(listView);

		scrollView = findViewById(R.id.scroll_view_contact);
		scrollView.smoothScrollTo(0, 20);
		listView.setOnItemClickListener(new ItemClickListener());

		Intent unlockOneIntent = getIntent();
		selectedIndex = unlockOneIntent.getIntExtra("which", -1);
		setImageIndex = unlockOneIntent.getIntExtra("set_image", -1);
		// The photo dialog is posted 600 ms later and replaces any earlier posting. It does
		// nothing if the target row has not yet been bound by getView.
		if (setImageIndex != -1) {
			handler.removeCallbacks(photoDialogRunnable);
			handler.postDelayed(photoDialogRunnable, 600);
		}

		if(!com.share.AppConfig.hasBought){
			unlockCounter = SettingsManager.getInstance(getApplicationContext()); 
		}
		
		try
		{
			EventReporter.logInfo( this.getLocalClassName() + " 2500");
		}
		catch (Exception e)
		{
			EventReporter.reportError(e);
		}

		edgeDialog = findViewById(R.id.edge_dialog_0321);
		timeLimitView = findViewById(R.id.time_limit_ll);
		TextView suggestTv = findViewById(R.id.suggest_tv);
		TextView suggestTvAdvert = findViewById(R.id.suggest_tv_advert);
		advertImage = findViewById(R.id.time_limit_iv_advert);
		advertLayout = findViewById(R.id.ll_advert);
		// A tap does nothing unless an advert is ready. When one is ready, the tap opens the
		// wallpaper flow and hides the dialog.
		advertLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					try{
					if(adController.isReady()){
						openWallpaperTab();
						hideEdgeDialog();
						}
					}catch (Exception e){
						EventReporter.reportError(e);
					}
				}

		});


		String middle = "  " + getString(R.string.more_settings_title) + " > 6 " + getString(R.string.settings_people_stripe);
		String bottom = "  " + getString(R.string.more_settings_title) + " > 10 " + getString(R.string.settings_apps_edge);
		String show = "<font color=\"#00bf12\"> " + middle + "       ^ _ ^" + "  <br/> " + bottom + "       ^ _ ^" + "  <br/>   Go to buy       ^ _ ^  " + "</font>";
		suggestTv.setText(Html.fromHtml(show));
		String sview = getString(R.string.sview_led_cover_caller_id_type_gift);
		String advert = "<font color=\"#00bf12\"> " + sview + "       ^ _ ^  " + "</font>";
		suggestTvAdvert.setText(Html.fromHtml(advert));

		try{
			// If creation throws, rateManager stays null. Every later use is either null-checked
			// or inside a try block.
			rateManager = fr.nicolaspomepuy.discreetapprate.AppRate.with(this);

		}catch (Exception e){
			EventReporter.reportError(e);
		}

		fiveStarLayout = findViewById(R.id.ll_five_star);
		fiveStarText = findViewById(R.id.tv_five_star);
		gotoFiveStarLayout = findViewById(R.id.goto_ll_five_star);
		gotoFiveStarText = findViewById(R.id.goto_tv_five_star);



		String five = "<font color=\"#00bf12\">" + "   "+"Rate 5 star,unlock all people edge" + "       ^ _ ^  " + "</font>";
		fiveStarText.setText(Html.fromHtml(five));

		// A high rating opens the store page and unlocks 6 slots. A low rating unlocks as many
		// slots as stars given, so 3 stars unlocks 3. Both unlocks apply only without a purchase.
		// The edge dialog is hidden as soon as the stars are shown, not after the user rates.
		fiveStarLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

									try{
									rateManager.showStars(true).setOnRatingListener(new fr.nicolaspomepuy.discreetapprate.AppRate.OnRatingListener() {
										@Override
										public void onRateHigh(int rate) {
											try {
												com.share.AppConfig.openOwnStorePage(ContactSettingActivity.this);
												Toast.makeText(ContactSettingActivity.this, "Thank you , all people edge unlocked , please rate the app on play store :)", Toast.LENGTH_SHORT).show();

												if(!com.share.AppConfig.hasBought){
													unlockCounter.unlockSlots(6);
												}

												try
												{
													EventReporter.logEventWithValue("Rate", "Up", "" + rate);
												}
												catch (Exception e)
												{
													EventReporter.reportError(e);
												}
											} catch (Exception e) {
												EventReporter.reportError(e);
											}
										}
										@Override
										public void onRateLow(int rate, fr.nicolaspomepuy.discreetapprate.AppRate rater) {
											try {
												Toast.makeText(ContactSettingActivity.this, "Thank you , " + rate + " people unlocked  :)", Toast.LENGTH_SHORT).show();
												rater.hide();

												if(!com.share.AppConfig.hasBought){
													unlockCounter.unlockSlots(rate);
												}
												try
												{
													EventReporter.logEventWithValue("Rate", "Low", "" + rate);
												}
												catch (Exception e)
												{
													EventReporter.reportError(e);
												}
											} catch (Exception e) {
												EventReporter.reportError(e);
											}
										}
									}).forceShow();
									} catch (Exception e) {
										EventReporter.reportError(e);
									}

								hideEdgeDialog();
								}


		});

		// Tapping the dialog's backdrop hides it.
		edgeDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEdgeDialog();
			}
		});

		// Billing is set up for exactly one product, AppConfig.productId.
		productIds = new ArrayList<String>();
		productIds.add(com.share.AppConfig.productId);
		iabManager = new GoogleIabManager(this, productIds);


		// Starts the purchase flow. iabReady is cleared and the manager is initialized with the
		// key string resource; results return through initIABCall and queryProductsCall, which
		// then launch the purchase if it is still needed.
		timeLimitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					EventReporter.logEventWithValue("Advance", "click",  "ContactSettingActivity");
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
				try {

					com.share.AppConfig.iabReady = false;
					iabManager.init(getString(R.string.key));
					hideEdgeDialog();
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}

		});

		infoPopup = new ToastHelper(this);
		// Created last, so listeners that use adController must not run before onCreate finishes.
		adController = new FullScreenAdvert(this, "AppSettingsActivity", 0.1f);

		}

	/**
	 * Rebuilds the whole slot array from storage each time the screen resumes, so changes stored
	 * while the screen was away are shown. The old provider is closed before a new one replaces
	 * it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		for (index = 0; index < com.share.AppConfig.appItems.length; index++)
		{
			com.share.AppConfig.appItems[index] = new com.share.data.contacts.Contact();
			com.share.AppConfig.appItems[index].line = index;
		}

		if (contactDb != null) {
			contactDb.close();
		}
		contactDb = new com.share.data.contacts.PeopleProvider(this);
		ArrayList<com.share.data.contacts.Contact> cons = contactDb.getAllContacts();

		com.share.AppConfig.contactCount = cons.size();
		if(cons.size()!=0){
			for(index = 0; index < cons.size(); index++)
			{
				com.share.AppConfig.appItems[cons.get(index).line] = cons.get(index);
			}

		}
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		listView.invalidate();
	}
	/**
	 * The preference contact_app_show_dialog_when_adding decides the outcome. When it is false,
	 * only a "please buy" popup is queued, and the dialog is returned untouched. Otherwise the
	 * dialog fades in from 0.3 to full opacity over 250 ms, and its rows are chosen by purchase
	 * state, advert readiness and rating state.
	 */
	public RelativeLayout showEdgeDialog() {
		com.share.AppConfig.showContactDialog = preferences.getBoolean("contact_app_show_dialog_when_adding", com.share.AppConfig.showContactDialog);
		if (!com.share.AppConfig.showContactDialog) {
			try {
				messageText = "Please buy "+ getString(R.string.allshare_category_advanced) + " version :）";
				messageText = "<font color=\"#00bf12\">" + messageText + "</font>";
				Message msg = Message.obtain();
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
			return edgeDialog;
		}
		// The dialog only animates in when it is currently gone, so repeated taps do not restart
		// the fade.
		if (edgeDialog != null && edgeDialog.getVisibility() == View.GONE) {
			edgeDialog.setVisibility(View.VISIBLE);
			try {
				AlphaAnimation alpha = new AlphaAnimation(.3f, 1.f);
				alpha.setDuration(250);
				edgeDialog.startAnimation(alpha);
			} catch (Exception e) {
				EventReporter.reportError(e);
			}


			try {
				// A bought app hides the whole purchase section. Otherwise that section is shown
				// with its pulsing image.
				if(com.share.AppConfig.hasBought){
					timeLimitView.setVisibility(View.GONE);
				}else{
					timeLimitView.setVisibility(View.VISIBLE);
					if (fadeAnimation == null) {
						fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.weather_grid_view_cell_scale);
					}

					if (fadeAnimation != null) {
						advertImage.startAnimation(fadeAnimation);
					}
					// The advert row is shown only while an ad is ready to play.
					if(adController.isReady()){
						advertLayout.setVisibility(View.VISIBLE);
					}else {
						advertLayout.setVisibility(View.GONE);
					}
					try {
						com.share.AppConfig.showFiveStar = preferences.getBoolean("show_ll_five_star", com.share.AppConfig.showFiveStar );
						// When the app is not rated and the five-star preference is on, the rating
						// row is shown and the advert row is hidden, so at most one of the two is
						// visible.
						if(rateManager.isRated() || !com.share.AppConfig.showFiveStar){
							fiveStarLayout.setVisibility(View.GONE);
						}else{
							fiveStarLayout.setVisibility(View.VISIBLE);
							advertLayout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}
		return edgeDialog;
	}
	/**
	 * Returns true only when it has started a 250 ms fade-out of a visible dialog. The view
	 * becomes GONE when that animation ends. The return value lets onKeyDown consume the back key.
	 */
	public boolean hideEdgeDialog() {
		if (edgeDialog != null) {
			try {
				if (edgeDialog.getVisibility() == View.VISIBLE) {
					AlphaAnimation alpha = new AlphaAnimation(1.f, 0.f);
					alpha.setDuration(250);
					edgeDialog.startAnimation(alpha);
					alpha.setAnimationListener(new AlphaAnimation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							edgeDialog.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					return true;
				}
			} catch (Exception e) {
				// If anything throws, the dialog is hidden at once without animation, and the
				// method returns false.
				edgeDialog.setVisibility(View.GONE);
				EventReporter.reportError(e);
			}
		}
		return false;
	}
	

	
    /**
     * Sizes the list so that every row is laid out at once. The result is one measured row height
     * times the row count, plus dividers.
     */
    public void fitListHeight(ListView listView) 
    {  
        ListAdapter listAdapter = listView.getAdapter();  
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0; 
        // Only the first row is measured, and every row is assumed to be that tall. Measuring with
        // spec 0 (UNSPECIFIED) gives the row's natural height.
        View listItem = listAdapter.getView(0, null, listView);  
        listItem.measure(0, 0);    
        totalHeight += listItem.getMeasuredHeight();    
  
        // For example, 60 px rows across 10 slots, with divider height 0 as set in onCreate, give
        // a height of 600 px.
        totalHeight *= listAdapter.getCount();  
        int dividers = listAdapter.getCount() - 1;  
        totalHeight += listView.getDividerHeight() * dividers;  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight;  
        listView.setLayoutParams(params);  
    }
    
    @Override
    protected void finalize() throws Throwable 
    {
    	super.finalize();
    	// Logs when the activity object is garbage-collected.
    	Log.d("cj0407", "====ContactSettingActivity has been recycled!");
	}


	/**
	 * Dispatches by request code. 10001 goes to billing. Otherwise, for results with RESULT_OK,
	 * codes from 300 are crops, codes from 200 are gallery picks, codes from 100 are camera shots,
	 * and anything lower is a contact pick for that slot.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 10001 is tested before the ranges, so these results never fall into the crop branch.
		// They go only to the billing helper, when one exists.
		if (requestCode == 10001) {
			try {
				if (iabManager == null || iabManager.getHelper() == null) {
					return;
				}
				iabManager.getHelper().handleActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		} else if (resultCode == RESULT_OK) {
			// The slot is the code modulo the crop base; for example, 303 % 300 gives slot 3.
			if (requestCode >= cropRequestBase) {
				try {
					Uri resultUri = UCrop.getOutput(data);
					if (resultUri != null) {
						Bitmap cropedBitmap = decodeBitmap(resultUri);

						int contactIndex = requestCode % cropRequestBase;
						// The slot's stored contact id is parsed as a long and mapped to its first
						// raw contact, whose display photo receives the cropped image. An empty id
						// or a null bitmap throws here, and the exception is caught below.
						savePhotoToContact(findRawContactId(Long.parseLong(com.share.AppConfig.appItems[contactIndex].id)), cropedBitmap);
						cropedBitmap.recycle();

						// refreshRunnable rereads this slot's photo URIs one second later. A newer
						// crop replaces any refresh still pending.
						pendingIndex = contactIndex;
						handler.removeCallbacks(refreshRunnable);
						handler.postDelayed(refreshRunnable, 1000);
					}

				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			} else if (requestCode >= pickRequestBase) {
				try {
					int contactIndex = requestCode % cameraRequestBase;

					if (data == null) {
						return;
					}

					Uri dataUri = data.getData();
					// The gallery URI is turned into a file path through the MediaStore DATA
					// column, because startCrop builds its output file next to the source file.
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor actualImageCursor = getContentResolver().query(dataUri, proj, null, null, null);
					if (actualImageCursor == null) {
						return;
					}

					try {
						actualImageCursor.moveToFirst();
						photoPath = actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]));
					} finally {
						actualImageCursor.close();
					}

					try {
						if (photoPath != null && !photoPath.isEmpty()) {
							photoUri = Uri.fromFile(new File(photoPath));
						}
					} catch (Exception e) {
						EventReporter.reportError(e);
					}

					try {
						startCrop(contactIndex);
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			} else if (requestCode >= cameraRequestBase) {
				int contactIndex = requestCode % cameraRequestBase;
				try {
					startCrop(contactIndex);
				} catch (Exception e) {
					EventReporter.reportError(e);
				}

			} else if(data != null){
				try{
					Uri uriContact = data.getData();
					Cursor cursor = null;
					if (uriContact != null) {
						// The contact row is read in place, and loadContact fills and stores the
						// slot before the list is refreshed.
						cursor = managedQuery(uriContact, null, null, null, null);
						if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 ) {
							cursor.moveToFirst();
							loadContact(cursor, requestCode);
							((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
							listView.invalidate();
							if(com.share.AppConfig.contactLimitEnabled && !com.share.AppConfig.hasBought){
								int contactIndex = requestCode % com.share.AppConfig.contactLimit;
							}
						}
					}
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
		}
	}

	/**
	 * Crops photoUri into a sibling file named "tmp_" plus the source name; for example,
	 * /x/upload/tmp.jpeg gives /x/upload/tmp_tmp.jpeg. photoPath must be non-null and have a
	 * parent directory, or this throws to the caller, which reports it.
	 */
	private void startCrop(int contactIndex) {
		Uri origUri = photoUri;
		File orig_file = new File(photoPath);
		String croppedFileName = "tmp" + "_" + orig_file.getName();
		File croppedFileParentFile = orig_file.getParentFile();
		String croppedFileAbsPath = croppedFileParentFile.getAbsolutePath() + "/" + croppedFileName;
		Uri destUri = Uri.fromFile(new File(croppedFileAbsPath));

		UCrop uCrop = UCrop.of(origUri, destUri);
		UCrop.Options options = new UCrop.Options();

		options.setAllowedGestures(1, 2, 3); //所有的手指动作
		options.setToolbarColor(ActivityCompat.getColor(this, com.solderia.lib_base.R.color.colorPrimary));
		options.setStatusBarColor(ActivityCompat.getColor(this, com.solderia.lib_base.R.color.colorPrimary));
		options.setFreeStyleCropEnabled(false);


		// The crop is square, capped at 600×600, and its request code is 300 plus the slot.
		uCrop.withOptions(options).withAspectRatio(1, 1);
		uCrop.withMaxResultSize(600, 600);
		uCrop.start(ContactSettingActivity.this, contactIndex + cropRequestBase);
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
		outState.putString("photo_path", photoPath);
	}

	@Override
	public void onClick(View v)
	{
		v.getId();

	}

	/**
	 * Tears down in order. First the advert, then all three handlers so that no delayed runnable
	 * touches the provider, then the provider itself and the running animation. Billing is
	 * released after super.onDestroy.
	 */
	@Override
	protected void onDestroy()
	{
		try {
			adController.destroy();
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
		try {
			// refreshRunnable and the contact load use contactDb, which is closed and nulled just
			// below. Removing the pending callbacks first keeps them from running afterwards.
			handler.removeCallbacksAndMessages(null);
			delayHandler.removeCallbacksAndMessages(null);
			messageHandler.removeCallbacksAndMessages(null);
			contactDb.close();
			contactDb = null;

			animatorSet.end();
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
		super.onDestroy();

		try {
			if(iabManager != null) {
				iabManager.destroy();
				iabManager = null;
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}
	/**
	 * Returns false when there is no manager or when the query throws.
	 */
	public boolean isProductBought(String productId) {
		try {
			if (iabManager != null) {
				return iabManager.isPurchased(productId);
			}
			return false;
		} catch (Exception e) {
			EventReporter.reportError(e);
			return false;
		}
	}
	/**
	 * A failed setup only queues the Google Play notice. A successful setup does nothing here.
	 */
	@Override
	public void initIABCall(boolean success)
	{
		if(!success)
		{
			messageText = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>" + " and connect network ,  ^ _ ^";
			Message msg = Message.obtain();
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * On success it records the purchase state from the query, persists it as have_buy_static, and
	 * hides the dialog if the product is bought. If setup is done and the product is still not
	 * bought, it starts the purchase for the single product id. Every failure path clears or
	 * leaves iabReady false and queues the Google Play notice.
	 */
	@Override
	public void queryProductsCall(boolean success, String productId)
	{	
		try
		{
			if(success)
			{
				com.share.AppConfig.iabReady = true;

				com.share.AppConfig.hasBought = isProductBought(com.share.AppConfig.productId);
				editor.putBoolean("have_buy_static", com.share.AppConfig.hasBought);
				editor.commit();
				if (com.share.AppConfig.hasBought) {
					hideEdgeDialog();
				}
				if (iabManager != null )
				{
					if(iabManager.isSetupDone() && com.share.AppConfig.iabReady)
					{
						if(!isProductBought(com.share.AppConfig.productId)){
							iabManager.buyProduct(com.share.AppConfig.productId);
						}
					}else
					{
						messageText = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>" + " and connect network, ^ _ ^";
						Message msg = Message.obtain();
						messageHandler.sendMessage(msg);
					}
				}else
				{
					messageText = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>" + " and connect network ,  ^ _ ^";
					Message msg = Message.obtain();
					messageHandler.sendMessage(msg);
				}
			}else
			{
				com.share.AppConfig.iabReady = false;
				messageText = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>" + " and connect network ,  ^ _ ^";
				Message msg = Message.obtain();
				messageHandler.sendMessage(msg);
			}		
		}catch (Exception e) 
		{
			EventReporter.reportError(e);
			com.share.AppConfig.iabReady = false;
		}
	}

	/**
	 * Both outcomes persist have_buy_static. A failed purchase also sets hasBought to false, then
	 * a popup reports the result.
	 */
	@Override
	public void buyProductCall(boolean success, String productId)
	{
		try
		{
			if(success)
			{
				com.share.AppConfig.hasBought = true;
				editor.putBoolean("have_buy_static", com.share.AppConfig.hasBought);
				editor.commit();
				messageText = "<font color=\"#00bf12\">" + "Buy Success" + "</font>" + "  ,  ^ _ ^";
				Message msg = Message.obtain();
				messageHandler.sendMessage(msg);
				try
				{
					EventReporter.logEventWithValue("Advance", "success",  "ContactSettingActivity");
				}
				catch (Exception e)
				{
					EventReporter.reportError(e);
				}
			}else
			{
				com.share.AppConfig.hasBought = false;
				editor.putBoolean("have_buy_static", com.share.AppConfig.hasBought);
				editor.commit();
				messageText = "<font color=\"#00bf12\">" + "Buy Fail,please try again" + "</font>" + "  ,  ^ _ ^";
				Message msg = Message.obtain();
				messageHandler.sendMessage(msg);
			}
		}
		catch (Exception e) 
		{
			EventReporter.reportError(e);
		}
	}

	/**
	 * A successful order removal clears the purchase flag, and persists it when the editor is
	 * available.
	 */
	@Override
	public void destroyOrderCall(boolean success, String productId) {
		if (success) {
			com.share.AppConfig.hasBought = false;
			if (editor != null) {
				editor.putBoolean("have_buy_static", com.share.AppConfig.hasBought);
				editor.commit();
			}
		}
	}

	/**
	 * Returns null when the stream cannot be opened or decoded. Errors are reported, not thrown.
	 */
	private Bitmap decodeBitmap(Uri croppedImageUri) {
		Bitmap ret = null;

		try {
			ContentResolver resolver = getContentResolver();
			InputStream in = resolver.openInputStream(croppedImageUri);
			ret = BitmapFactory.decodeStream(in);
			if (in != null) {
				in.close();
			}

		} catch (Exception e) {
			EventReporter.reportError(e);
		}
		return ret;
	}

	/**
	 * Runs the delayed show-edge broadcast. onDestroy clears it.
	 */
	private Handler delayHandler = new Handler();

	/**
	 * When the screen was opened with set_image, storage is reloaded. If any contact is stored,
	 * the screen broadcasts the show-edge request and closes 600 ms later instead of taking the
	 * normal back path. Otherwise, or when no contact is stored, the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (setImageIndex != -1) {
				if (contactDb != null) {
					contactDb.close();
				}
				contactDb = new com.share.data.contacts.PeopleProvider(this);
				ArrayList<com.share.data.contacts.Contact> cons = contactDb.getAllContacts();

				com.share.AppConfig.contactCount = cons.size();
				if (com.share.AppConfig.contactCount != 0) {
					sendShowEdgeAndFinish();
					return;
				}
			}
			super.onBackPressed();
			finish();
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * Fills slot "no" from the picked contact row. A contact without a phone number leaves name
	 * and numbers empty, which ends in the "no phone number" toast. Otherwise it stores the first
	 * number as the default for every channel, every number as type&number joined by '#', the last
	 * email row, the contact photo and its URIs, then saves the slot and bounces its row.
	 */
	private void loadContact(Cursor cursor, int no)
	{
		String id = "";
		String name = "";
		String photoPath = "";
		String thumbPath = "";
		String sb = "";
		String forText = "";
		String emailText = "";
		Bitmap contactPhoto = null;
		// id and every lookup below depend on this flag; without it the slot is left unchanged.
		int hasPhoneNum = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

		Cursor phones = null;
		Uri contactUri = null;
		if (hasPhoneNum > 0)
		{
			id = cursor.getString(cursor.getColumnIndex("_id"));
			// Each query selects by the picked contact's _id, so the phones, photo URIs and emails
			// all belong to that contact.
			phones = getContentResolver().query(Phone.CONTENT_URI, null, 
					Phone.CONTACT_ID + " = " + id, null, null); 

			Cursor c = getContentResolver().query(Contacts.CONTENT_URI, new String[]{"_id", "photo_uri", "photo_thumb_uri"},
					"_id = " + id, null, null);
			// photo_uri is the full-size photo and photo_thumb_uri the thumbnail. Either may be
			// null.
			if(c != null && c.moveToFirst())
			{
				photoPath = c.getString(1);
				thumbPath = c.getString(2);
			}

			c.close();

			Cursor emails = getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, null,
					CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);

			// Each email row whose value is null or non-empty overwrites emailText, so the last
			// such row wins.
			while (emails != null && emails.moveToNext())
			{
				String email = emails.getString(emails.getColumnIndex(CommonDataKinds.Email.DATA));
				if (email == null || !TextUtils.isEmpty(email))
				{
					emailText = email;
				}
			}
			emails.close();


			if (phones.moveToFirst())
			{


				// name is taken from every phone row, so the last row's display name is kept.
				while (!phones.isAfterLast())
				{
					name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
					int number = phones.getColumnIndex( //联系人电话号码的索引值
							Phone.DATA);
					int number2 = phones.getColumnIndex( //获得电话的类型
							Phone.TYPE);

					int type = phones.getInt(number2);
					String nums = phones.getString(number);

					// forText keeps only the first number and becomes the default for calls and
					// every messaging channel.
					if(forText != null && forText.isEmpty()){
						forText = nums;
					}
					// Builds entries of the form type&number joined by '#'. For example, a mobile
					// number 555 and a work number 777 give "2&555#3&777", the Android type codes
					// being 2 for mobile and 3 for work.
					if(sb != null && sb.isEmpty()){
						sb = sb + type + "&" + nums;
					}else if(sb != null){
						sb = sb + "#" + type + "&" + nums;
					}

					Long contactID = phones.getLong(phones.getColumnIndex("contact_id"));

					// 获得联系人的general头像 //
					contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactID);
					// The contact photo is decoded again for each phone row, and the last decode
					// is kept. It is null when the contact has no photo.
					InputStream input = Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);


					try{
						contactPhoto = BitmapFactory.decodeStream(input);
						if (input != null) {
							input.close();
						}
					}catch (Exception e){
						EventReporter.reportError(e);
					}
					phones.moveToNext();

				}
			}
			if(!phones.isClosed()){
				phones.close();
			}
		}



		// contactDb is null after onDestroy, so a result arriving then gets a fresh provider.
		if(contactDb == null){
			contactDb = new com.share.data.contacts.PeopleProvider(this);
		}

		if (com.share.AppConfig.appItems[no] == null){
			com.share.AppConfig.appItems[no] = new com.share.data.contacts.Contact();
		}


		// Only a contact with both a name and at least one number fills the slot. This is the same
		// test hasContact applies.
		if(name != null && !name.isEmpty() && sb != null && !sb.isEmpty()){
			com.share.AppConfig.appItems[no].id = id;
			com.share.AppConfig.appItems[no].line = no;
			com.share.AppConfig.appItems[no].name = name;
			com.share.AppConfig.appItems[no].email = emailText;
			com.share.AppConfig.appItems[no].number = forText;
			com.share.AppConfig.appItems[no].numMessage = forText;
			com.share.AppConfig.appItems[no].numWhatsapp = forText;
			com.share.AppConfig.appItems[no].numViber = forText;
			com.share.AppConfig.appItems[no].numTele = forText;
			com.share.AppConfig.appItems[no].numberAlls = sb;
			// More than one number means sb contains '#', so the user picks the default number.
			// The chooser saves the slot again with that choice.
			if(sb.contains("#")){
				showPhoneChooser(no, sb);
			}
			com.share.AppConfig.appItems[no].photo = contactPhoto;
			if(contactPhoto != null){
				Log.i("0802", "photo size " + contactPhoto.getWidth());
			}
			com.share.AppConfig.appItems[no].photoUri = contactUri;

			// photoLargerUri prefers the full-size photo and falls back to the thumbnail. It is
			// left unchanged when both are empty.
			if (photoPath != null && !photoPath.isEmpty()) {
				com.share.AppConfig.appItems[no].photoLargerUri = Uri.parse(photoPath);
			} else if (thumbPath != null && !thumbPath.isEmpty()) {
				com.share.AppConfig.appItems[no].photoLargerUri = Uri.parse(thumbPath);
			}
			com.share.AppConfig.contactCount++;
			contactDb.saveContact(com.share.AppConfig.appItems[no]);

			// Without a contact photo, a toast asks the user to set one; the row then falls back
			// to a letter icon.
			if (contactPhoto == null) {
				Toast.makeText(this, R.string.set_photo, Toast.LENGTH_SHORT).show();
			}

			// The 666 offset matches the offset flashRunnable subtracts. The bounce runs 800 ms
			// later, after the list refresh in onActivityResult.
			flashIndex = no + 666;
			if (flashIndex != -1) {
				handler.removeCallbacks(flashRunnable);
				handler.postDelayed(flashRunnable, 800);
			}

		} else {
			Toast.makeText(this, R.string.have_not_phone_number, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs on the thread that created the activity, so billing callbacks can post here. A message
	 * without text, or one sent before infoPopup exists, shows nothing. Clearing messageText after
	 * display means each text is shown once.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try {
				if (messageText != null && infoPopup != null && !TextUtils.isEmpty(messageText)) {
					infoPopup.showToast(messageText);
					messageText = "";
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
		}
	};
	/**
	 * Turns the '#'-joined type&number list into labelled choices. Type 1 is shown as Home, 2 as
	 * Mobile, 3 as Work and any other type as Other; an entry that does not split into two parts
	 * is shown as it is. For example, "2&555#3&777" gives "Mobile 555" and "Work 777".
	 */
	public void showPhoneChooser(final int no,String phoneList ) {
		String[] phoneCollect = phoneList.split("#");
		final String[] phones = new String[phoneCollect.length];
		int c = 0;
		for (String phone :phoneCollect){
			String[] map = phone.split("&");
			if(map.length == 2){
				if(map[0].equals("1")){
					phones[c] = "Home           " + map[1];
				}else if(map[0].equals("2")){
					phones[c] = "Mobile         " + map[1];
				}else if(map[0].equals("3")){
					phones[c] = "Work            " + map[1];
				}else{
					phones[c] = "Other           " + map[1];
				}
				c++;
			}else{
				phones[c] = phone ;
				c++;
			}

		}

		// Item positions match phoneCollect positions, so whichButton indexes both arrays.
		AlertDialog phoneChooser = new AlertDialog.Builder(this)
				.setTitle("Select Default Phone")
				.setIcon(R.drawable.ic_launcher1)
				.setItems(phones, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							Toast.makeText(ContactSettingActivity.this, phones[whichButton], Toast.LENGTH_SHORT).show();

							// The chosen number replaces the default for calls and every messaging
							// channel, then the slot is saved again.
							if(phoneCollect[whichButton].contains("&")){
								com.share.AppConfig.appItems[no].numMessage = phoneCollect[whichButton].split("&")[1];
								com.share.AppConfig.appItems[no].numWhatsapp = phoneCollect[whichButton].split("&")[1];
								com.share.AppConfig.appItems[no].numViber = phoneCollect[whichButton].split("&")[1];
								com.share.AppConfig.appItems[no].numTele = phoneCollect[whichButton].split("&")[1];
								com.share.AppConfig.appItems[no].number = phoneCollect[whichButton].split("&")[1];
							}else{
								com.share.AppConfig.appItems[no].number = phoneCollect[whichButton];
								com.share.AppConfig.appItems[no].numMessage = phoneCollect[whichButton];
								com.share.AppConfig.appItems[no].numWhatsapp = phoneCollect[whichButton];
								com.share.AppConfig.appItems[no].numViber = phoneCollect[whichButton];
								com.share.AppConfig.appItems[no].numTele = phoneCollect[whichButton];
							}

							contactDb.saveContact(com.share.AppConfig.appItems[no]);
						} catch (Exception e) {
							EventReporter.reportError(e);
						}

					}})
				.create();
		// The dialog cannot be dismissed without a choice. Back does nothing and the search key is
		// swallowed, so the slot always ends with an explicit default number.
		phoneChooser.setCancelable(false);
		phoneChooser.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true; //Do nothing
				} else {
					return false;  //Let the system handle the key
				}
			}
		});
		// The dialog is not shown once the activity is finishing.
		if (!isFinishing()) {
			phoneChooser.show();
		}
	}
	/**
	 * Returns the _ID of the first raw contact belonging to contactId, or -1 when there is none or
	 * the query returns no cursor.
	 */
	private long findRawContactId(long contactId) {
		long rawId = -1;
		Cursor c = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
				ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				rawId = c.getLong(0);
			}
			c.close();
		}
		return rawId;
	}

	/**
	 * Writes the bitmap as PNG bytes into the raw contact's display photo through a read-write
	 * file descriptor. Returns false when opening or writing throws IOException.
	 */
	public boolean savePhotoToContact(long contactRawId, Bitmap bitmapImage){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmapImage.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, baos);
		byte[] data =  baos.toByteArray();
		Uri contactPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactRawId),
				ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
		Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactRawId), ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
		try {
			AssetFileDescriptor fd = this.getContentResolver().openAssetFileDescriptor(contactPhotoUri, "rw");
			OutputStream os = fd.createOutputStream();
			os.write(data);
			os.close();
			fd.close();
		} catch (IOException e) {
			EventReporter.reportError(e);
			return false;
		}
		return true;
	}


	/**
	 * Rereads the photo_uri and photo_thumb_uri of the contact in pendingIndex and stores them in
	 * the slot, preferring the full photo. It then saves the slot and refreshes the list. The
	 * slot's id must parse as a long. When the screen was opened with set_image, the run ends by
	 * closing the screen.
	 */
	private final Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			String stringRawUri = null;
			String stringUri = null;
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
					Long.parseLong(com.share.AppConfig.appItems[pendingIndex].id));
			Cursor c = getContentResolver().query(Contacts.CONTENT_URI,  new String[]{"_id", "photo_uri", "photo_thumb_uri"},
					"_id = " + com.share.AppConfig.appItems[pendingIndex].id, null, null);
			if (c != null && c.moveToFirst()) {
				stringUri = c.getString(1);
				stringRawUri = c.getString(2);
			}
			c.close();
			com.share.AppConfig.appItems[pendingIndex].photoUri = uri;

			if (stringUri != null && !stringUri.isEmpty()) {
				com.share.AppConfig.appItems[pendingIndex].photoLargerUri = Uri.parse(stringUri);
			} else if (stringRawUri != null && !stringRawUri.isEmpty()) {
				com.share.AppConfig.appItems[pendingIndex].photoLargerUri = Uri.parse(stringRawUri);
			}
			contactDb.saveContact(com.share.AppConfig.appItems[pendingIndex]);
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
			listView.invalidate();

			if (setImageIndex != -1) {
				sendShowEdgeAndFinish();
			}

		}
	};


	/**
	 * Bounces the image of the slot given by setImageIndex minus 666. When the bounce ends, it
	 * offers the take-photo and choose-photo dialog, but only when that slot holds a contact.
	 */
	private final Runnable photoDialogRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (itemViews != null && itemViews[setImageIndex - 666] != null)
			{
				View row = itemViews[setImageIndex - 666];
				if (row != null)
				{
					final View image = row.findViewById(R.id.image);

					if (image != null)
					{
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						{
							return;
						}

						//jump layout
						animatorSet = new AnimatorSet();
						animatorSet.play(ObjectAnimator.ofFloat(image, View.TRANSLATION_Y, -66).setDuration(155))
								.before(ObjectAnimator.ofFloat(image, View.TRANSLATION_Y, 0).setDuration(130));

						animatorSet.setInterpolator(new AccelerateInterpolator());
						animatorSet.addListener(new Animator.AnimatorListener()
						{

							@Override
							public void onAnimationEnd(Animator animation)
							{
								try {
									// The dialog is offered only for a slot that hasContact would
									// accept. Empty slots just bounce.
									if (com.share.AppConfig.appItems[setImageIndex - 666].name != null
											&& !com.share.AppConfig.appItems[setImageIndex - 666].name.isEmpty()
											&& com.share.AppConfig.appItems[setImageIndex - 666].number != null
											&& !com.share.AppConfig.appItems[setImageIndex - 666].number.isEmpty()) {

										final int no = setImageIndex - 666;
										final CharSequence[] items = {getText(R.string.user_image_take_photo), getText(R.string.user_image_choose_photo)};
										AlertDialog dlg = new AlertDialog.Builder(ContactSettingActivity.this)
												.setTitle(R.string.user_image_photo_selector)
												.setItems(items, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int item) {
														if (item == 0) {
															// Without a storage directory, the camera option
															// does nothing.
															if (MyApplication.getInstance().getStorageDirectory() == null) return;
															File parentFile = new File(MyApplication.getInstance().getStorageDirectory(), "/upload");

															if (!parentFile.exists()) {
																parentFile.mkdirs();
															}
															// upload/tmp.jpeg is recreated empty on each choice,
															// so the camera writes into a fresh file. photoUri
															// and photoPath point at it for the crop.
															File uploadFile = new File(parentFile, "tmp.jpeg");

															if (!uploadFile.exists()) {
																try {
																	uploadFile.createNewFile();
																} catch (IOException e) {
																	EventReporter.reportError(e);
																}
															} else {
																uploadFile.delete();
																try {
																	uploadFile.createNewFile();
																} catch (IOException e) {
																	EventReporter.reportError(e);
																}
															}
															photoUri = Uri.fromFile(uploadFile);
															photoPath = uploadFile.getAbsolutePath();
															// Contact, storage and camera permissions are
															// requested in that order, each helper receiving the
															// next step as a Runnable. The camera starts only at
															// the end of the chain.
															gotoRequestContactPermission(new Runnable() {
																@Override
																public void run() {
																	requestStoragePermission(new Runnable() {
																		@Override
																		public void run() {
																			requestCameraPermission(new Runnable() {
																				@Override
																				public void run() {
																					try {
																						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
																						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
																						// The camera request code is 100 plus the slot, and
																						// onActivityResult crops the file on success.
																						startActivityForResult(intent, cameraRequestBase + no);
																					} catch (Exception e) {
																						EventReporter.reportError(e);
																					}
																				}
																			}, false, true);
																		}
																	}, false, true);
																}
															}, false, true);

														} else if (item == 1) {
															// The gallery needs only the contact and storage
															// permissions. Its request code is 200 plus the
															// slot.
															gotoRequestContactPermission(new Runnable() {
																@Override
																public void run() {
																	requestStoragePermission(new Runnable() {
																		@Override
																		public void run() {
																			Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
																			try{
																				startActivityForResult(pickIntent, pickRequestBase + no);
																			}catch (Exception e){
																				EventReporter.reportError(e);
																			}
																		}
																	}, false, true);
																}
															}, false, true);
														}
													}
												}).create();

										if (!isFinishing()) {
											dlg.show();
										}
									}
								}catch (Exception e){
									EventReporter.reportError(e);
								}
							}

							@Override
							public void onAnimationStart(Animator animation)
							{
							}

							@Override
							public void onAnimationCancel(Animator animation)
							{
							}

							@Override
							public void onAnimationRepeat(Animator animation)
							{
							}
						});
						animatorSet.start();
					}
				}
			}
		}
	};

	/**
	 * One row per slot. Items are the shared appItems entries, and item ids are positions.
	 */
	public class ContactAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return com.share.AppConfig.appItems.length;
		}
		@Override
		public Object getItem(int position)
		{
			return com.share.AppConfig.appItems[position];
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reloads stored contacts over appItems before every refresh. Slots that are not stored
		 * keep their in-memory values, so a deleted slot keeps the empty name and number set by
		 * the delete handler.
		 */
		@Override
		public void notifyDataSetChanged() {
			ArrayList<com.share.data.contacts.Contact> cons = contactDb.getAllContacts();
			if(cons.size()!=0){
				for(index = 0; index < cons.size(); index++)
				{
					com.share.AppConfig.appItems[cons.get(index).line] = cons.get(index);
				}

			}
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.contacts_row, parent, false);
			}
			bindContactRow(row, position);
			// The row is recorded per slot for the bounce runnables.
			itemViews[position] = row;
			return row;
		}

	}
	
	/**
	 * Binds the recycled or new row for slot "a". It resets the option panel, draws the color
	 * button and tints the edge, wires the click and touch handlers, then shows either an empty
	 * "+" slot or the contact's name and avatar.
	 */
	private void bindContactRow(View row, final int a)
	{
		SharedPreferences preferences2 = preferences;
		// This writes the same default color back to preferences as drawColorIcon does.
		int colorValue2 = preferences2.getInt("color_list_"+a, a%6);
		int color2 = a%6;
		if(colorValue2 == color2){
			Editor edit3 = editor;
			edit3.putInt("color_list_"+a, a%6);
			edit3.commit();
		}

		final ImageView image = row.findViewById(R.id.image);
		final TextView nameText = row.findViewById(R.id.str);
		final ImageButton delete_btn = row.findViewById(R.id.delete_btn_green);
		final ImageButton morel_btn = row.findViewById(R.id.more_btn);
		final ImageButton add_btn = row.findViewById(R.id.item_btn_blue);
		final FrameLayout all_layer = row.findViewById(R.id.edge_layout);
		final ImageView edge = row.findViewById(R.id.edge);
		final LinearLayout folder_option_view = row.findViewById(R.id.folder_option_view);
		final ImageView color_btn = row.findViewById(R.id.color_btn);

		// Rows are recycled, so a panel left open by another slot is closed, and the name is shown
		// again before binding.
		if(folder_option_view.getVisibility() == View.VISIBLE){
			folder_option_view.setVisibility(View.GONE);
		}
		if(nameText.getVisibility() == View.GONE){
			nameText.setVisibility(View.VISIBLE);
		}
		folder_option_view.setVisibility(View.GONE);
		// Tapping the avatar always bounces it. The photo dialog opens only for a filled slot.
		image.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				com.share.AppConfig.animateTranslateY(image);
				if (com.share.AppConfig.appItems[a].name == null
						|| com.share.AppConfig.appItems[a].name.isEmpty()
						|| com.share.AppConfig.appItems[a].number == null
						|| com.share.AppConfig.appItems[a].number.isEmpty()) {
					return;
				}
				CharSequence[] items = {getText(R.string.user_image_take_photo), getText(R.string.user_image_choose_photo)};
				AlertDialog dlg = new AlertDialog.Builder(ContactSettingActivity.this)
						.setTitle(R.string.user_image_photo_selector)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									if (MyApplication.getInstance().getStorageDirectory() == null) return;

									File parentFile = new File(MyApplication.getInstance().getStorageDirectory(), "/upload");

									if (!parentFile.exists()) {
										parentFile.mkdirs();
									}
									File uploadFile = new File(parentFile, "tmp.jpeg");

									if (!uploadFile.exists()) {
										try {
											uploadFile.createNewFile();
										} catch (IOException e) {
											EventReporter.reportError(e);
										}
									} else {
										uploadFile.delete();
										try {
											uploadFile.createNewFile();
										} catch (IOException e) {
											EventReporter.reportError(e);
										}
									}
									photoUri = Uri.fromFile(uploadFile);
									photoPath = uploadFile.getAbsolutePath();
									gotoRequestContactPermission(new Runnable() {
										@Override
										public void run() {
											requestStoragePermission(new Runnable() {
												@Override
												public void run() {
													requestCameraPermission(new Runnable() {
														@Override
														public void run() {
															try {
																Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
																intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
																// The camera request code is 100 plus the slot.
																// photoUri was set just above to the fresh tmp.jpeg
																// file.
																startActivityForResult(intent, cameraRequestBase + a);
															} catch (Exception e) {
																EventReporter.reportError(e);
															}
														}
													}, false, true);
												}
											}, false, true);
										}
									}, false, true);
								} else if (item == 1) {
									gotoRequestContactPermission(new Runnable() {
										@Override
										public void run() {
											requestStoragePermission(new Runnable() {
												@Override
												public void run() {
													Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
													try{
														startActivityForResult(pickIntent, pickRequestBase + a);
													}catch (Exception e){
														EventReporter.reportError(e);
													}
												}
											}, false, true);
										}
									}, false, true);
								}
							}
						}).create();

				if (!isFinishing()) {
					dlg.show();
				}
			}
		});

		SharedPreferences preferences = ((MyApplication)getApplicationContext()).preferences;
		Editor editor = ((MyApplication)getApplicationContext()).editor;
		int colorValue = preferences.getInt("color_list_"+a, a%6);
		int color = a%6;
		if(colorValue == color){
			Editor edit3 = ContactSettingActivity.this.editor;
			edit3.putInt("color_list_"+a, a%6);
			edit3.commit();
		}

		int size = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
		// The color button shows the slot's color with no letter.
		drawColorIcon(true, a, getApplicationContext(), color_btn, "", size);

		color_btn.setVisibility(View.VISIBLE);
		folder_option_view.setOnClickListener(null);
		edge.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer));
		// The edge image is tinted with the slot's preset color, or with its stored custom color
		// when the choice is 6.
		if(colorValue != 6){
			com.share.AppConfig.tintImage(edge, colorList[colorValue]);
		}else{
			int customcolor = this.preferences.getInt("color_value_custom_"+a, colorList[0]);
			com.share.AppConfig.tintImage(edge, customcolor);
		}

		// Both the edge area and the color button fill the swatch panel for this slot first, then
		// toggle it open or closed.
		all_layer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindColorPicker(folder_option_view, a);
				toggleOptions(color_btn, nameText, delete_btn, morel_btn, folder_option_view, a);

				com.share.AppConfig.hideAttationEdge = true;
				ContactSettingActivity.this.editor.putBoolean("hide_attation_edge", com.share.AppConfig.hideAttationEdge);
				if (tipText.getVisibility() == View.VISIBLE) {
					dismiss(tipText);
				}
			}
		});
		color_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindColorPicker(folder_option_view, a);
				toggleOptions(color_btn, nameText, delete_btn, morel_btn, folder_option_view, a);

				com.share.AppConfig.hideAttationEdge = true;
				ContactSettingActivity.this.editor.putBoolean("hide_attation_edge", com.share.AppConfig.hideAttationEdge);
				if (tipText.getVisibility() == View.VISIBLE) {
					dismiss(tipText);
				}
			}
		});

		// The touch handlers only dim views to half opacity on press and restore them on up or
		// cancel. They return false, so the click handlers still fire.
		all_layer.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				switch (action)
				{
				case MotionEvent.ACTION_DOWN:
				{
					if(edge!=null){
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							edge.setAlpha(0.5f);
						}
					}

					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					break;
				}
				default:
				{
					if(edge!=null){
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							edge.setAlpha(1.0f);
						}
					}
				}
				}

				return false;
			}
		});
		edge.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				switch (action)
				{
				case MotionEvent.ACTION_DOWN:
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						image.setAlpha(0.5f);
						nameText.setAlpha(0.5f);
						v.setAlpha(0.5f);
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					break;
				}
				default:
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						image.setAlpha(1.0f);
						nameText.setAlpha(1.0f);
						v.setAlpha(1.0f);
					}

				}
				}

				return false;
			}
		});

		add_btn.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				switch (action)
				{
				case MotionEvent.ACTION_DOWN:
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						v.setAlpha(0.5f);
					}

					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					break;
				}
				default:
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						v.setAlpha(1.0f);
					}

				}
				}

				return false;
			}
		});


			// A filled slot opens the detail screen, with the avatar as the shared element named
			// big_img on Lollipop and later. An empty slot is picked only when the app is bought
			// or the slot is unlocked or free; otherwise the purchase dialog opens.
			add_btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideAllOptions();

						if (com.share.AppConfig.appItems[a].name != null
								&& !com.share.AppConfig.appItems[a].name.isEmpty()
								&& com.share.AppConfig.appItems[a].number != null
								&& !com.share.AppConfig.appItems[a].number.isEmpty()) {
							Intent i = new Intent(ContactSettingActivity.this, ContactDetailSetting.class);
							i.putExtra("which_persion", a);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								Transition changeImageTransform = new ChangeImageTransform();
								changeImageTransform.setDuration(2000);
								ContactSettingActivity.this.getWindow().setExitTransition(changeImageTransform);
								ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ContactSettingActivity.this,
										Pair.create((View) image, "big_img"));
								com.share.activity.ContactDetailSetting.startActivityWithPermission(ContactSettingActivity.this, i, options.toBundle());
							} else {
								com.share.activity.ContactDetailSetting.startActivityWithPermission(ContactSettingActivity.this, i, null);
							}

						} else {
							// hasBought is tested first, so unlockCounter is consulted only in the
							// not-bought case, where onCreate created it.
							if(com.share.AppConfig.hasBought || unlockCounter.isUnlocked(a) || unlockCounter.isFree(a)){
								hideEdgeDialog();
								pickContact(a);
							}else{
								showEdgeDialog();
							}
						}

				}
			});


		// An empty slot shows the "set contact" text, a "+" icon in the slot color, and no delete
		// or more buttons.
		if (com.share.AppConfig.appItems == null || com.share.AppConfig.appItems[a].name == null
				|| com.share.AppConfig.appItems[a].name.isEmpty() || com.share.AppConfig.appItems[a].number == null
				|| com.share.AppConfig.appItems[a].number.isEmpty()) 
		{
			nameText.setText(R.string.settings_set_contact);
			int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
			drawColorIcon(true, a, ContactSettingActivity.this, image, "+", size2);
			delete_btn.setVisibility(View.GONE);
			morel_btn.setVisibility(View.GONE);
		}else 
		{
			delete_btn.setVisibility(View.VISIBLE);
			morel_btn.setVisibility(View.VISIBLE);
			delete_btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideAllOptions();
					// Removes the slot from storage and clears its name and number. That makes
					// hasContact false, so the refreshed row renders as empty. contactCount is
					// decremented to match.
					contactDb.deleteContact(a);
					com.share.AppConfig.contactCount--;
					com.share.AppConfig.appItems[a].name = "";
					com.share.AppConfig.appItems[a].number = "";
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					listView.invalidate();

				}
			});

			morel_btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideAllOptions();
					Intent i = new Intent(ContactSettingActivity.this, ContactDetailSetting.class);
					i.putExtra("which_persion", a);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Transition changeImageTransform = new ChangeImageTransform();
						changeImageTransform.setDuration(2000);
						ContactSettingActivity.this.getWindow().setExitTransition(changeImageTransform);
						ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ContactSettingActivity.this,
								Pair.create((View) image, "big_img"));
						com.share.activity.ContactDetailSetting.startActivityWithPermission(ContactSettingActivity.this, i, options.toBundle());
					} else {
						com.share.activity.ContactDetailSetting.startActivityWithPermission(ContactSettingActivity.this, i, null);
					}
				}
			});

			nameText.setText(com.share.AppConfig.appItems[a].name);

			// A photo is clipped to a circle on a bitmap the size of the photo, with radius equal
			// to half the width. For example, a 96×128 photo gives a circle of radius 48 around
			// (48, 48), covering its upper part.
			if(com.share.AppConfig.appItems[a].photo != null){
				Bitmap bitmap = Bitmap.createBitmap ( com.share.AppConfig.appItems[a].photo .getWidth(),
						com.share.AppConfig.appItems[a].photo .getHeight(),Bitmap.Config.ARGB_4444 );

				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.TRANSPARENT);
				int radius = bitmap .getWidth() / 2;
				BitmapShader shader = new BitmapShader(com.share.AppConfig.appItems[a].photo , Shader.TileMode.REPEAT,
						Shader.TileMode.REPEAT);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setShader(shader);
				canvas.drawCircle(radius, radius, radius, paint);
				image.setImageBitmap(bitmap);

			}else if (com.share.AppConfig.appItems[a].name != null && !TextUtils.isEmpty(com.share.AppConfig.appItems[a].name)) {
				// When the name starts with a letter, the first glyph from ComplexTextUtils is
				// used, falling back to the first char. Otherwise the first char is used directly.
				// The chosen text is upper-cased.
				char c = com.share.AppConfig.appItems[a].name.charAt(0);
				if (Character.isLetter(c)) {
					String firstGlyph = ComplexTextUtils.firstGlyph(com.share.AppConfig.appItems[a].name);
					if (firstGlyph == null) {
						firstGlyph = com.share.AppConfig.appItems[a].name.substring(0, 1);
					}
					int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
					drawColorIcon(true, a, ContactSettingActivity.this, image, firstGlyph.toUpperCase(), size2);
				}else{
					String letter = com.share.AppConfig.appItems[a].name.substring(0,1);
					int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
					drawColorIcon(true, a, ContactSettingActivity.this, image, letter.toUpperCase(), size2);
				}

			}else if(com.share.AppConfig.appItems[a].name != null){
				String letter = com.share.AppConfig.appItems[a].name.substring(0,1);
				int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
				drawColorIcon(true, a, ContactSettingActivity.this, image, letter.toUpperCase(), size2);
			}else {
				int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
				drawColorIcon(true, a, ContactSettingActivity.this, image, "+", size2);
			}
			
		}
	}

	/**
	 * Swaps slot a between its swatch panel and its name, color button and, for a filled slot, its
	 * delete and more buttons. It then closes any open panel on the other rows.
	 */
	private void toggleOptions(ImageView colorButton, TextView nameText, ImageButton deleteButton, ImageButton moreButton, LinearLayout folderOptionView, int a){
		if (folderOptionView.getVisibility() == View.VISIBLE) {
			dismiss(folderOptionView);
			appear(nameText);
			appear(colorButton);
			if (hasContact(a)) {
				appear(deleteButton);
				appear(moreButton);
			}
		} else {
			appear(folderOptionView);
			dismiss(nameText);
			dismiss(colorButton);
			if (hasContact(a)) {
				dismiss(deleteButton);
				dismiss(moreButton);
			}
		}
		// close the option panels of all other rows
		try
		{
			// listView.getChildAt(i) is treated as the row of slot i.
			for (int i = 0; i < com.share.AppConfig.appItems.length; i++) {
				if (a != i && null != listView) {
					View listItem = listView.getChildAt(i);
					if (listItem != null) {
						View folder_option_view2 = listItem.findViewById(R.id.folder_option_view);
						View nameText2 = listItem.findViewById(R.id.str);
						View delete_btn2 = listItem.findViewById(R.id.delete_btn_green);
						View more_btn = listItem.findViewById(R.id.more_btn);
						View color_btn2 = listItem.findViewById(R.id.color_btn);


						if (null != folder_option_view2 && folder_option_view2.getVisibility() == View.VISIBLE) {
							dismiss(folder_option_view2);
							appear(nameText2);
							appear(color_btn2);
							if (hasContact(i))
							{
								appear(delete_btn2);
								appear(more_btn);
							}
						}
					}
				}
			}
		}catch (Exception e){
			EventReporter.reportError(e);
		}
	}
	/**
	 * Visibility changes at once; the animation only plays over the view.
	 */
	public void appear(View v) {
		if(null != v) {
			v.setVisibility(View.VISIBLE);
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.color_picker_appear));
		}
	}

	/**
	 * Closes every open swatch panel and brings back each row's name, color button and, for filled
	 * slots, its delete and more buttons. It uses the shared index field as its loop counter.
	 */
	public void hideAllOptions() {
		try
		{
			for (index = 0; index < com.share.AppConfig.appItems.length; index++) {
				if(null != listView) {
					View listItem = listView.getChildAt(index);
					if (listItem != null) {
						View folder_option_view2 = listItem.findViewById(R.id.folder_option_view);
						View nameText2 = listItem.findViewById(R.id.str);
						View delete_btn2 = listItem.findViewById(R.id.delete_btn_green);
						View more_btn = listItem.findViewById(R.id.more_btn);
						View color_btn2 = listItem.findViewById(R.id.color_btn);


						if (null != folder_option_view2) {
							if(folder_option_view2.getVisibility() == View.VISIBLE){
								dismiss(folder_option_view2);
								appear(nameText2);
								appear(color_btn2);
								if (hasContact(index))
								{
									appear(delete_btn2);
									appear(more_btn);

								}
							}
						}
					}
				}
			}
		}catch (Exception e){
			EventReporter.reportError(e);
		}
	}

	/**
	 * The view stays visible during the animation and becomes GONE when the animation ends.
	 */
	public void dismiss(final View v) {
		if(v!=null){
		final Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.color_picker_dismiss);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});
		v.startAnimation(anim);
	}
	}
	/**
	 * Wires the seven swatches in a row's panel. Swatches 0 to 5 are the preset colors and swatch
	 * 6 opens the custom picker. A preset tap stores the choice, redraws the color button, edge
	 * and avatar, and closes the panel.
	 */
	void bindColorPicker(View row, final int a) {
		final ImageView[] cvs = new ImageView[7];

		cvs[0] = row.findViewById(R.id.color_0);
		cvs[1] = row.findViewById(R.id.color_1);
		cvs[2] = row.findViewById(R.id.color_2);
		cvs[3] = row.findViewById(R.id.color_3);
		cvs[4] = row.findViewById(R.id.color_4);
		cvs[5] = row.findViewById(R.id.color_5);
		cvs[6] = row.findViewById(R.id.color_6);


		// Captured at bind time, so the custom swatch decides its starting color from the choice
		// stored when the panel was filled.
		final int color = preferences.getInt("color_list_" + a, a % 6);
		cvs[6].setOnClickListener(new OnClickListener() { //custom color
			@Override
			public void onClick(View view) {
				if (color < 6) {
					showColorPickerDialog(cvs, a, colorList[0]);
				} else {
					//has choosed from colorpicker color
					int colorChoosed = preferences.getInt("color_value_custom_" + a, colorList[0]);
					showColorPickerDialog(cvs, a, colorChoosed);
				}
			}
		});
		// Only the six preset swatches are drawn and marked here. The custom swatch keeps its own
		// image.
		for (int i = 0; i < cvs.length - 1; i++) {
			cvs[i].setVisibility(View.VISIBLE);
			com.share.AppConfig.loadContactIcon(getApplicationContext(), cvs[i], i);

			if (i == color) {
				cvs[i].setImageResource(R.drawable.color_view_select);
			} else if (i != 6) {
				cvs[i].setImageDrawable(null);
			}

			final int b = i;
			cvs[i].setOnClickListener(new OnClickListener() {


				@Override
				public void onClick(View v) {
					//delete last select mark
					int last = preferences.getInt("color_list_" + a, a % 6);
					if (last != 6) {
						cvs[last].setImageDrawable(null);
					}

					// b is 0..5, so b % 6 stores b itself as the slot's choice.
					editor.putInt("color_list_" + a, b % 6);
					editor.commit();

					if(listView!=null){
						View row = listView.getChildAt(a);
						if(row != null){

							//更新对应联系人行
							final View folder_option_view = row.findViewById(R.id.folder_option_view);
							final View nameText = row.findViewById(R.id.str);
							final View delete_btn = row.findViewById(R.id.delete_btn_green);
							final View morel_btn = row.findViewById(R.id.more_btn);
							final ImageView color_btn = row.findViewById(R.id.color_btn);

							SharedPreferences preferences = ((MyApplication)getApplicationContext()).preferences;
							Editor editor = ((MyApplication)getApplicationContext()).editor;
							int colorValue = preferences.getInt("color_list_"+a, a%6);
							int color = a%6;
							if(colorValue == color){
								Editor edit3 = ContactSettingActivity.this.editor;
								edit3.putInt("color_list_"+a, a%6);
								edit3.commit();
							}
							int size = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
							drawColorIcon(true, a, getApplicationContext(), color_btn, "", size);

							if(folder_option_view != null && folder_option_view.getVisibility() == View.VISIBLE){
								dismiss(folder_option_view);
								appear(nameText);
								appear(color_btn);
								if (hasContact(a))
								{
									appear(delete_btn);
									appear(morel_btn);

								}
							}
							final ImageView edge = row.findViewById(R.id.edge);
							edge.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer));

							// The edge is tinted directly with the preset color, without rereading
							// preferences.
							com.share.AppConfig.tintImage(edge, colorList[b]);

							ImageView image = row.findViewById(R.id.image);

							if(image != null){
								if (com.share.AppConfig.appItems[a].name == null
										|| com.share.AppConfig.appItems[a].name.isEmpty()
										|| com.share.AppConfig.appItems[a].number == null
										|| com.share.AppConfig.appItems[a].number.isEmpty()) {
									int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
									drawColorIcon(true, a, ContactSettingActivity.this, image, "+", size2);
								} else if(com.share.AppConfig.appItems[a].photo != null){

									Bitmap bitmap = Bitmap.createBitmap (com.share.AppConfig.appItems[a].photo.getWidth(),
											com.share.AppConfig.appItems[a].photo .getHeight(),Bitmap.Config.ARGB_4444 );

									Canvas canvas = new Canvas(bitmap);
									canvas.drawColor(Color.TRANSPARENT);
									int radius = bitmap .getWidth() / 2;
									BitmapShader shader = new BitmapShader(com.share.AppConfig.appItems[a].photo , Shader.TileMode.REPEAT,
											Shader.TileMode.REPEAT);
									Paint paint = new Paint();
									paint.setAntiAlias(true);
									paint.setShader(shader);
									canvas.drawCircle(radius, radius, radius, paint);
									image.setImageBitmap(bitmap);


								}else if (com.share.AppConfig.appItems[a].name != null && !TextUtils.isEmpty(com.share.AppConfig.appItems[a].name)) {
									char c = com.share.AppConfig.appItems[a].name.charAt(0);
									if (Character.isLetter(c)) {
										String firstGlyph = ComplexTextUtils.firstGlyph(com.share.AppConfig.appItems[a].name);
										if (firstGlyph == null) {
											firstGlyph = com.share.AppConfig.appItems[a].name.substring(0, 1);
										}

										int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
										drawColorIcon(true, a, ContactSettingActivity.this, image, firstGlyph.toUpperCase(), size2);
									}else{
										String letter = com.share.AppConfig.appItems[a].name.substring(0,1);
										int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
										drawColorIcon(true, a, ContactSettingActivity.this, image, letter.toUpperCase(), size2);
									}

								}else if(com.share.AppConfig.appItems[a].name != null){
									String letter = com.share.AppConfig.appItems[a].name.substring(0,1);
									int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
									drawColorIcon(true, a, ContactSettingActivity.this, image, letter.toUpperCase(), size2);
								}else {
									int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
									drawColorIcon(true, a, ContactSettingActivity.this, image, "+", size2);
								}
							}
						}
					}
					// The mark moves to the tapped swatch after the row is redrawn.
					cvs[b].setImageResource(R.drawable.color_view_select);
				}
			});
			cvs[i].setOnTouchListener(new OnTouchListener() {


				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();

					switch (action) {
						case MotionEvent.ACTION_DOWN: {
							if (cvs[b] != null) {

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									cvs[b].setAlpha(0.5f);
								} else {
									ViewHelper.setAlpha(cvs[b], 0.5f);
								}
							}

							break;
						}
						case MotionEvent.ACTION_MOVE: {
							break;
						}
						default: {
							if (cvs[b] != null) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									cvs[b].setAlpha(1.0f);
								} else {
									ViewHelper.setAlpha(cvs[b], 1.0f);
								}
							}

						}
					}
					return false;
				}
			});

		}
	}
	/**
	 * The picker starts on initialColor. Picking a color stores color index 6 and the chosen value
	 * under color_value_custom_<slot>, then redraws the row.
	 */
	private void showColorPickerDialog(final ImageView[] cvs, final int a, int initialColor) {
		try {
			androidx.appcompat.app.AlertDialog dialog = com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(
					this).setTitle(R.string.color_title)
				.initialColor(initialColor)
					.wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
				.showAlphaSlider(false)
					.density(10)
				.setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
							@Override
							public void onColorSelected(int selectedColor) {
								try {
									// The mark is cleared from the preset swatch that was chosen
									// before, unless the slot was already custom.
									int last = preferences.getInt("color_list_" + a, a % 6);
									if (last != 6) {
										cvs[last].setImageDrawable(null);
									}
									// Choice 6 and the custom value are both stored. drawColorIcon
									// and bindContactRow read them back when the row is redrawn.
									editor.putInt("color_list_" + a, 6);
									editor.commit();
									editor.putInt("color_value_custom_"+a, selectedColor);  //自定义颜色值
									editor.commit();

									if(listView!=null){
										View row = listView.getChildAt(a);
										if(row != null){

											//更新对应联系人行
											final View folder_option_view = row.findViewById(R.id.folder_option_view);
											final View nameText = row.findViewById(R.id.str);
											final View delete_btn = row.findViewById(R.id.delete_btn_green);
											final View morel_btn = row.findViewById(R.id.more_btn);
											final ImageView color_btn = row.findViewById(R.id.color_btn);
											int size = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
											drawColorIcon(true, a, getApplicationContext(), color_btn, "", size);

											if(folder_option_view != null && folder_option_view.getVisibility() == View.VISIBLE){
												dismiss(folder_option_view);
												appear(nameText);
												appear(color_btn);
												if (hasContact(a))
												{
													appear(delete_btn);
													appear(morel_btn);
												}
											}
											final ImageView edge = row.findViewById(R.id.edge);
											edge.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer));
											// The edge is tinted with the chosen color directly.
											com.share.AppConfig.tintImage(edge, selectedColor);

											ImageView image = row.findViewById(R.id.image);

											if(image != null){
												if (com.share.AppConfig.appItems[a].name == null
														|| com.share.AppConfig.appItems[a].name.isEmpty()
														|| com.share.AppConfig.appItems[a].number == null
														|| com.share.AppConfig.appItems[a].number.isEmpty()) {
													int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
													drawColorIcon(true, a, ContactSettingActivity.this, image, "+", size2);
												} else if(com.share.AppConfig.appItems[a].photo != null){

													Bitmap bitmap = Bitmap.createBitmap (com.share.AppConfig.appItems[a].photo.getWidth(),
															com.share.AppConfig.appItems[a].photo .getHeight(),Bitmap.Config.ARGB_4444 );

													Canvas canvas = new Canvas(bitmap);
													canvas.drawColor(Color.TRANSPARENT);
													int radius = bitmap .getWidth() / 2;
													BitmapShader shader = new BitmapShader(com.share.AppConfig.appItems[a].photo , Shader.TileMode.REPEAT,
															Shader.TileMode.REPEAT);
													Paint paint = new Paint();
													paint.setAntiAlias(true);
													paint.setShader(shader);
													canvas.drawCircle(radius, radius, radius, paint);
													image.setImageBitmap(bitmap);


												}else if (com.share.AppConfig.appItems[a].name != null && !TextUtils.isEmpty(com.share.AppConfig.appItems[a].name)) {
													char first = com.share.AppConfig.appItems[a].name.charAt(0);
													if (Character.isLetter(first)) {
														String firstGlyph = ComplexTextUtils.firstGlyph(com.share.AppConfig.appItems[a].name);
														if (firstGlyph == null) {
															firstGlyph = com.share.AppConfig.appItems[a].name.substring(0, 1);
														}

														int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
														drawColorIcon(true, a, ContactSettingActivity.this, image, firstGlyph.toUpperCase(), size2);
													}else{
														String letter = com.share.AppConfig.appItems[a].name.substring(0,1);
														int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
														drawColorIcon(true, a, ContactSettingActivity.this, image, letter.toUpperCase(), size2);
													}

												}else if(com.share.AppConfig.appItems[a].name != null){
													String letter = com.share.AppConfig.appItems[a].name.substring(0,1);
													int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
													drawColorIcon(true, a, ContactSettingActivity.this, image, letter.toUpperCase(), size2);
												}else {
													int size2 = getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size);
													drawColorIcon(true, a, ContactSettingActivity.this, image, "+", size2);
												}
											}
										}
									}

								}catch (Exception e) {
									EventReporter.reportError(e);
								}

							}
						}).setPositiveButton(R.string.done, new com.flask.colorpicker.builder.ColorPickerClickListener() {



			// Changes apply as soon as a color is selected, so Done and Cancel only close the
			// dialog.
			@Override
			public void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors) {
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.my_people_color_cancel, new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
						}
				}).build();
			if (!isFinishing()) {
				dialog.show();
			}
		}catch (Exception e){
			EventReporter.reportError(e);
		}
	}

	/**
	 * A slot counts as filled only when both name and number are non-null and non-empty.
	 */
	boolean hasContact(int a) {
		return com.share.AppConfig.appItems[a].name != null && !com.share.AppConfig.appItems[a].name.isEmpty()
				&& com.share.AppConfig.appItems[a].number != null && !com.share.AppConfig.appItems[a].number.isEmpty();
	}

	/**
	 * A tap on a filled row opens the detail screen, with the whole list as the shared element. A
	 * tap on an empty row follows the same unlock rule as the add button.
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (com.share.AppConfig.appItems[position].name != null
					&& !com.share.AppConfig.appItems[position].name.isEmpty()
					&& com.share.AppConfig.appItems[position].number != null
					&& !com.share.AppConfig.appItems[position].number.isEmpty()) {
				Intent i = new Intent(ContactSettingActivity.this, com.share.activity.ContactDetailSetting.class);
				i.putExtra("which_persion", position);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Transition changeImageTransform = new ChangeImageTransform();
					changeImageTransform.setDuration(2000);
					ContactSettingActivity.this.getWindow().setExitTransition(changeImageTransform);
					ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ContactSettingActivity.this,
							Pair.create((View) parent, "big_img"));
					com.share.activity.ContactDetailSetting.startActivityWithPermission(ContactSettingActivity.this, i, options.toBundle());
				} else {
					com.share.activity.ContactDetailSetting.startActivityWithPermission(ContactSettingActivity.this, i, null);
				}

			} else {
				if (com.share.AppConfig.hasBought || unlockCounter.isUnlocked(position) || unlockCounter.isFree(position)) {
					hideEdgeDialog();
					// Counts taps on empty unlocked rows in contact_item_touch_time, stopping at
					// 3.
					int clk = preferences.getInt("contact_item_touch_time", 0);

					if (clk < 3) {
						editor.putInt("contact_item_touch_time", clk + 1);
						editor.commit();
					}

					pickContact(position);
				} else {
					showEdgeDialog();
				}


			}

		}
	}

	/**
	 * After the contact permission is granted, opens the contacts picker with the slot itself as
	 * request code. The result fills that slot through loadContact.
	 */
	public void pickContact(final int a)
	{
			gotoRequestContactPermission(new Runnable() {
				@Override
				public void run() {
					Intent pickIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
					try{
						startActivityForResult(pickIntent, a);
					}catch (Exception e){
						EventReporter.reportError(e);
					}
				}
			}, false, true);
	}
}
