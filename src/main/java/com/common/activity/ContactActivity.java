/*
 * Shows a fixed set of contact slots held in AppConfig.contacts. The user can fill a slot from the
 * phone's contacts, pick a color for the slot's edge strip and avatar, and give the contact a
 * photo from the camera or the gallery, cropped square. Slots are loaded from ContactDatabase in
 * onCreate and onResume and redrawn through ContactListAdapter, whose getView hands each row to
 * bindContactRow to wire its listeners and paint its avatar and edge. onActivityResult tells the
 * child activities apart by request code: below 100 is a contact pick for that slot, 100s camera,
 * 200s gallery, 300s crop and 10001 billing. Slot colors live in shared preferences under
 * color_list_<slot>, where 0–5 pick a palette entry and 6 means the custom value in
 * color_value_custom_<slot>. Empty slots open only when the product is bought or the slot is free
 * or unlocked; otherwise an overlay offers rating, an ad or an in-app purchase, whose results
 * return through the GoogleIABListener callbacks.
 */
package com.common.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.iab.GoogleIABListener;
import com.common.AppConfig;
import com.common.BaseActivity;
import com.common.data.app.EasyController;
import com.common.data.contact.ContactDatabase;
import com.common.data.contact.ContactInfo;
import com.common.tool.BillingHelper;
import com.common.tool.ads.AdManager;
import com.common.tool.analytics.ActionLogger;
import com.common.tool.facebook.FacebookAdHelper;
import com.common.tool.gift.MainActivityGift;
import com.common.tool.message.HtmlMessageSender;
import com.common.tool.pinyin.PinyinHelper;
import com.common.util.StorageUtil;
import com.flask.colorpicker.e_2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smart.edge_screen_song.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The row count comes from AppConfig.contacts.length throughout: itemViews, the adapter count and
 * every refresh loop. Request-code decoding in onActivityResult assumes that count stays below
 * 100, so that row plus base never crosses into the next range.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ContactActivity extends BaseActivity implements OnClickListener, GoogleIABListener {
	/**
	 * Color ints passed straight to Paint.setColor and AppConfig.setEdgeColor. Preset choices 0 to
	 * 5 index this array directly. Entries 6 to 11 repeat 0 to 5, and setCircleBackground uses
	 * entry 2 as the outer ring when index is 12.
	 */
	private static int[] colorPalette = { -955103, -1396735, -9392626, -16732001, -15750429, -971158, -955103, -1396735,
			-9392626, -16732001, -15750429, -971158, -1, -6543440, -12758069 };
	/**
	 * Request codes are a base plus the row index. For row 4 the camera, gallery and crop codes
	 * are 104, 204 and 304. onActivityResult tests the highest base first and gets the row back
	 * with a modulo.
	 */
	private final int cameraRequestCode = 100;
	private final int galleryRequestCode = 200;
	private final int cropRequestCode = 300;
	/**
	 * Runs the delayed pickPhotoRunnable, bounceRunnable and loadContactRunnable. onDestroy clears
	 * its queue so none of them runs after the activity is gone.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Sized once when the activity is constructed. getView stores the last view bound for each row
	 * here so the runnables can find a row's avatar by index.
	 */
	public View itemViews[] = new View[AppConfig.contacts.length];
	/**
	 * The row whose photo was just cropped and saved. onActivityResult sets it before posting
	 * loadContactRunnable, which reads it.
	 */
	public int selectedIndex = 0;
	/**
	 * Read from the launching intent's "which" extra, with -1 when the extra is absent.
	 */
	public int whichIndex = -1;
	/**
	 * Either -1, or a row index plus 666. saveContact writes which + 666, and the runnables
	 * subtract 666, so row 2 is stored as 668. A value passed in through the "set_image" extra
	 * must use the same offset.
	 */
	public int setImageIndex = -1;
	/**
	 * Bounces the avatar of row setImageIndex - 666 once, after a contact has been saved into that
	 * row, so the user sees which slot was filled.
	 */
	private final Runnable bounceRunnable = new Runnable() {
		@Override
		public void run() {
			// Precondition: setImageIndex is at least 666. A value of -1 would index itemViews at
			// -667 and throw, and nothing here catches it.
			if (itemViews == null || itemViews[setImageIndex - 666] == null)
				return;
			View cellLayout = itemViews[setImageIndex - 666];
			if (cellLayout == null)
				return;
			View imageView = cellLayout.findViewById(com.facebook.R.id.image);
			if (imageView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				animatorSet = new AnimatorSet();
				// Moves the avatar 66 px up over 155 ms, then back to 0 over 130 ms. The result is
				// stored in the animatorSet field so onDestroy can end it.
				animatorSet.play(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, -66).setDuration(155))
						.before(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, 0).setDuration(130));
				animatorSet.setInterpolator(new AccelerateInterpolator());
				animatorSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				animatorSet.start();
			}
		}
	};

	/**
	 * Draws a filled circle in colorPalette[index] with whichInfo centred in white, optionally
	 * stamps a watermark over it, and sets the result as the view's background. Unlike
	 * setCircleImage, it ignores the stored color preference.
	 */
	public static void setCircleBackground(boolean advert, int index, final Context mContext, ImageView bitmap, String whichInfo, int commToolContainerSize) {
		if (bitmap != null) {
			bitmap.setScaleType(ImageView.ScaleType.FIT_XY);
			float width = 0f, height = 0f;
			// The bitmap is drawn at twice the target size. Example: with commToolContainerSize 40
			// the bitmap is 80×80, the font is 40 (half the larger side) and the circle radius is
			// 40. With a size of 0 or less, the view's current width and height are used instead.
			if (commToolContainerSize <= 0) {
				width = bitmap.getWidth() * 2f;
			} else {
				width = commToolContainerSize * 2f;
			}

			if (commToolContainerSize <= 0) {
				height = bitmap.getHeight() * 2f;
			} else {
				height = commToolContainerSize * 2f;
			}
			float fontSize = 0f;
			if (width >= height) {
				fontSize = width * 0.5f;
			} else {
				fontSize = height * 0.5f;
			}
			// Leaves the view untouched when it has not been measured yet and no container size
			// was given, because a zero-size bitmap cannot be created.
			if (width <= 0 || height <= 0) {
				return;
			}
			Bitmap targetBitmap = Bitmap.createBitmap((int) width, (int) height, Config.ARGB_8888);
			targetBitmap.eraseColor(0x00000000);
			Canvas targetCanvas = new Canvas(targetBitmap);

			Paint mPaintChat = new Paint();
			mPaintChat.setAntiAlias(true);
			mPaintChat.setColor(colorPalette[index]);
			// Index 12 gets a ring. A circle in palette entry 2 is drawn first, then a circle in
			// palette entry 12 whose radius is 4 px smaller, leaving a 4 px border.
			if (index == 12) {
				Paint mPaintChat2 = new Paint();
				mPaintChat2.setAntiAlias(true);
				mPaintChat2.setColor(colorPalette[2]);
				targetCanvas.drawCircle(width / 2, height / 2, width / 2, mPaintChat2);
				targetCanvas.drawCircle(width / 2, height / 2, width / 2 - 4, mPaintChat);
			} else {
				targetCanvas.drawCircle(width / 2, height / 2, width / 2, mPaintChat);
			}
			// textpaint
			Paint textpaint = new Paint();
			textpaint.setTextSize(fontSize);
			textpaint.setAntiAlias(true);
			textpaint.setColor(Color.WHITE);
			textpaint.setTextAlign(Align.CENTER);
			float xPos = targetCanvas.getWidth() / 2f;
			// ascent is negative, so subtracting half of (descent + ascent) moves the baseline
			// down and centres the glyphs vertically. Example: ascent -37 and descent 9 give yPos
			// = 40 + 14 = 54 on an 80 px canvas.
			float yPos = targetCanvas.getHeight() / 2f - (textpaint.descent() + textpaint.ascent()) / 2f;
			targetCanvas.drawText(whichInfo, xPos, yPos, textpaint);

			// watermark
			if (advert) {
				// The source rect takes the drawable's top-left 200×200 pixels and scales them
				// over the whole bitmap, whatever its size.
				Bitmap watermarkBitmap = AppConfig.decodeResource(mContext.getResources(), R.drawable.taskmanager_water_top);
				if (watermarkBitmap != null) {
					targetCanvas.drawBitmap(watermarkBitmap, new Rect(0, 0, 200, 200),
							new RectF(0, 0, (float) targetBitmap.getWidth(), (float) targetBitmap.getHeight()), textpaint);
					watermarkBitmap.recycle();
				}
			}

			// The view keeps a mutable copy, so the working bitmap can be recycled on the next
			// line without affecting what is displayed.
			bitmap.setBackgroundDrawable(new BitmapDrawable(targetBitmap.copy(Bitmap.Config.ARGB_8888, true)));
			targetBitmap.recycle();
		}
	}

	/**
	 * Same drawing as setCircleBackground, but the fill color comes from the row's stored color
	 * choice and the result is set as the image content. Precondition: the application context is
	 * an EasyController, because its preferences and editor are cast and used directly.
	 */
	public static void setCircleImage(boolean advert, int index, final Context mContext, ImageView bitmap, String whichInfo, int commToolContainerSize) {
		if (bitmap != null) {
			SharedPreferences sharedPreferences = ((EasyController) mContext.getApplicationContext()).preferences;
			Editor editor = ((EasyController) mContext.getApplicationContext()).editor;
			// With no stored value, the default is row % 6, so row 8 defaults to palette entry 2.
			// When the stored value equals that default, it is written back explicitly; other
			// choices, including 6, are left as they are.
			int oldValue = sharedPreferences.getInt("color_list_" + index, index % 6);
			if (oldValue == index % 6) {
				editor.putInt("color_list_" + index, index % 6);
				editor.commit();
			}
			bitmap.setVisibility(View.VISIBLE);
			bitmap.setScaleType(ImageView.ScaleType.FIT_XY);

			float width = 0f, height = 0f;
			if (commToolContainerSize <= 0) {
				width = bitmap.getWidth() * 2f;
			} else {
				width = commToolContainerSize * 2f;
			}

			if (commToolContainerSize <= 0) {
				height = bitmap.getHeight() * 2f;
			} else {
				height = commToolContainerSize * 2f;
			}
			float fontSize = 0f;
			if (width >= height) {
				fontSize = width * 0.5f;
			} else {
				fontSize = height * 0.5f;
			}
			if (width <= 0 || height <= 0) {
				return;
			}
			Bitmap targetBitmap = Bitmap.createBitmap((int) width, (int) height, Config.ARGB_8888);
			targetBitmap.eraseColor(0x00000000);
			Canvas targetCanvas = new Canvas(targetBitmap);

			Paint mPaintChat = new Paint();
			mPaintChat.setAntiAlias(true);
			// Values 0–5 index the palette. Value 6 reads the custom color, falling back to
			// colorPalette[0] if none was saved.
			if (oldValue != 6) {
				mPaintChat.setColor(colorPalette[oldValue]);
			} else {
				mPaintChat.setColor(sharedPreferences.getInt("color_value_custom_" + index, colorPalette[0]));
			}
			targetCanvas.drawCircle(width / 2, height / 2, width / 2, mPaintChat);
			// textpaint
			Paint textpaint = new Paint();
			textpaint.setTextSize(fontSize);
			textpaint.setAntiAlias(true);
			textpaint.setColor(Color.WHITE);
			textpaint.setTextAlign(Align.CENTER);
			float xPos = targetCanvas.getWidth() / 2f;
			float yPos = targetCanvas.getHeight() / 2f - (textpaint.descent() + textpaint.ascent()) / 2f;
			targetCanvas.drawText(whichInfo, xPos, yPos, textpaint);

			// watermark
			if (advert) {
				Bitmap watermarkBitmap = AppConfig.decodeResource(mContext.getResources(), R.drawable.taskmanager_water_top);
				if (watermarkBitmap != null) {
					targetCanvas.drawBitmap(watermarkBitmap, new Rect(0, 0, 200, 200),
							new RectF(0, 0, (float) targetBitmap.getWidth(), (float) targetBitmap.getHeight()), textpaint);
					watermarkBitmap.recycle();
				}
			}

			// This method sets the image, while setCircleBackground sets the background. That lets
			// callers put a colored circle behind a separate image.
			bitmap.setImageBitmap(targetBitmap.copy(Bitmap.Config.ARGB_8888, true));
			targetBitmap.recycle();
		}
	}

	/**
	 * Back-key handling. The rate helper and the overlay get the first chance to consume a back
	 * press before the default back behaviour runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// 4 is KeyEvent.KEYCODE_BACK and action 0 is ACTION_DOWN. Key-up events and other keys go
		// straight to the superclass.
		if (keyCode == 4) {
			if (event.getAction() == 0) {

				try {
					// When the rate helper's flag b is set, its d() is called and the key is
					// consumed. An exception here is logged, and handling falls through to the
					// overlay check.
					if (rateHelper != null && rateHelper.b) {
						rateHelper.d();
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// hideDialog returns true only when it started fading out a visible overlay. In
				// that case the press is consumed; otherwise default back handling runs.
				if (!hideDialog()) {
					result = super.onKeyDown(keyCode, event);
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Rewards the user for watching an ad, or opens the gift screen when the "just_show_advert"
	 * preference is off.
	 */
	public void showAdOrGift() {
		try {
			// The preference overrides the static flag each time, so a changed setting takes
			// effect on the next call.
			AppConfig.justShowAdvert = preferences.getBoolean("just_show_advert", AppConfig.justShowAdvert);
			if (AppConfig.justShowAdvert) {
				if (!AppConfig.haveBuy) {
					// adCounter is created only when the product has not been bought, so this
					// guard also keeps the call off a null counter.
					adCounter.addAdvertCount(1);
				}

				if (!AppConfig.advSuccess) {
					AppConfig.advSuccess = true;
					editor.putBoolean("adv_success", AppConfig.advSuccess);
					editor.commit();
				}

				try {
					// The Facebook ad is tried first. The AdMob interstitial is shown only when
					// showAd() reports false and an interstitial has finished loading.
					if (!facebookHelper.showAd()) {
						if (interstitialAd != null && interstitialAd.isLoaded()) {
							interstitialAd.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The "contactOrApp" extra is set to true before the gift activity starts.
				Intent intent = new Intent(ContactActivity.this, MainActivityGift.class);
				intent.putExtra("contactOrApp", true);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Last request passed to loadAd. It is kept as a field so onDestroy can drop it.
	 */
	AdRequest adRequest;

	/**
	 * Called once in onCreate and again from onAdClosed, so a fresh interstitial is loading after
	 * each one is dismissed.
	 */
	public void loadInterstitialAd() {
		try {
			adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After 600 ms, broadcasts "com.smart.show_edge" and finishes this activity. It runs on
	 * mHandler, whose queue onDestroy clears.
	 */
	public void sendShowEdgeAndFinish() {
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Intent broadCastIntent = new Intent("com.smart.show_edge");
				ContactActivity.this.sendBroadcast(broadCastIntent);
				finish();
			}
		};
		mHandler.postDelayed(runnable, 600);
	}

	/**
	 * Builds the screen, loads slots from the database, starts ad loading and wires the overlay's
	 * rating, advert and purchase options. The photo flow starts when the intent carries a
	 * "set_image" value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);
		View statusBar = (View) findViewById(R.id.status_bar);
		// The status bar spacer is shown only on API 19 and up.
		if (Build.VERSION.SDK_INT >= 19) {
			statusBar.setVisibility(View.VISIBLE);
		}
		attentionText = (TextView) findViewById(R.id.attation_edge);
		String whichInfo = "<font color=\"#00bf12\">" + "You can Change Colors At Will , ^ _ ^ "
				+ "</font>" + "";
		attentionText.setText(Html.fromHtml(whichInfo));
		AppConfig.hideAttentionEdge = preferences.getBoolean("hide_attation_edge", AppConfig.hideAttentionEdge);
		if (AppConfig.hideAttentionEdge) {
			attentionText.setVisibility(View.GONE);
		}
		attentionText.setVisibility(View.GONE);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.root);
		if (AppConfig.adjustForNavigationBar) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
			// The bottom margin equals the real screen height minus the usable display height.
			// Example: 1920 real and 1794 usable pixels give a 126 px margin, which keeps the list
			// above the navigation bar.
			layoutParams.bottomMargin = AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;
			linearLayout.setLayoutParams(layoutParams);
		}
		contactList = (ListView) findViewById(R.id.listView1);

		// hide divider line
		contactList.setDividerHeight(0);
		contactList.setDivider(null);
		// Every slot is first reset to an empty ContactInfo with its own index, so slots missing
		// from the database show as empty rows.
		for (rowIndex = 0; rowIndex < AppConfig.contacts.length; rowIndex++) {
			AppConfig.contacts[rowIndex] = new ContactInfo();
			AppConfig.contacts[rowIndex].index = rowIndex;
		}

		contactStore = new ContactDatabase(getApplicationContext());
		ArrayList<ContactInfo> cursor = contactStore.getAll();
		AppConfig.contactCount = cursor.size();
		// Each stored record is placed at its own index, not at its position in the query result.
		// Precondition: every stored index is below AppConfig.contacts.length.
		if (cursor.size() != 0) {
			for (rowIndex = 0; rowIndex < cursor.size(); rowIndex++) {
				AppConfig.contacts[cursor.get(rowIndex).index] = cursor.get(rowIndex);
			}
		}

		contactList.setAdapter(new ContactListAdapter());
		// fitListHeight runs after the adapter is set because it measures a row from that adapter.
		// The list then takes the full height of its rows, and scrolling goes through scrollView.
		fitListHeight(contactList);
		scrollView = (ScrollView) findViewById(R.id.scroll_view_contact);
		scrollView.smoothScrollTo(0, 20);

		// list item touch handle
		contactList.setOnItemClickListener(new ContactItemClickListener());
		Intent intent = getIntent();
		whichIndex = intent.getIntExtra("which", -1);
		setImageIndex = intent.getIntExtra("set_image", -1);
		// A "set_image" value starts the photo flow 600 ms later. Any pending copy is removed
		// first, so only one runs.
		if (setImageIndex != -1) {

			mainHandler.removeCallbacks(pickPhotoRunnable);
			mainHandler.postDelayed(pickPhotoRunnable, 600);

		}
		// When the product is bought, adCounter stays null. Every later use is guarded by
		// !AppConfig.haveBuy or sits behind an earlier haveBuy check.
		if (!AppConfig.haveBuy) {
			adCounter = AdManager.getInstance(getApplicationContext());
		}

		interstitialAd = new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id_contact_app));
		loadInterstitialAd();

		// onAdClosed reloads so the next ad is ready. Leaving the app through an ad unlocks 5
		// people and records advSuccess in preferences.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
			}

			@Override
			public void onAdLeftApplication() {
				if (!AppConfig.haveBuy) {
					adCounter.unlockPeople(5);
				}
				if (!AppConfig.advSuccess) {
					AppConfig.advSuccess = true;
					editor.putBoolean("adv_success", AppConfig.advSuccess);
					editor.commit();
				}
			}
		});

		try {
			// Screen view is logged under the class name with " 2500" appended. A logging failure
			// is caught so it cannot stop setup.
			ActionLogger.logScreen(getLocalClassName() + " 2500");
		} catch (Exception e) {
			e.printStackTrace();
		}

		edgeDialogLayout = (RelativeLayout) findViewById(R.id.edge_dialog_0321);
		timeLimitLayout = findViewById(R.id.time_limit_ll);
		TextView suggestTextView = (TextView) findViewById(R.id.suggest_tv);
		TextView suggestTextViewAdvert = (TextView) findViewById(R.id.suggest_tv_advert);
		advertImage = (ImageView) findViewById(R.id.time_limit_iv_advert);
		advertLayout = (LinearLayout) findViewById(R.id.ll_advert);

		// The advert row does anything only when a Facebook ad or an interstitial is loaded. It
		// then shows it and closes the overlay.
		advertLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if ((facebookHelper != null && facebookHelper.isAdLoaded())
							|| ((interstitialAd != null && interstitialAd.isLoaded()))) {

						showAdOrGift();
						hideDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Both hint lines are built from string resources with the counts 6 and 10 written in,
		// then rendered as green HTML.
		String whichProduct = "  " + getString(R.string.more_settings_title) + " > " + 6 + " " + getString(R.string.settings_people_stripe);
		String whichProduct2 = "  " + getString(R.string.more_settings_title) + " > " + 10 + " " + getString(R.string.settings_apps_edge);
		suggestTextView.setText(Html.fromHtml("<font color=\"#00bf12\"> " + whichProduct + "       ^ _ ^ " + " <br/> "
				+ whichProduct2 + "       ^ _ ^ " + " <br/> " + "  Remove Advert ,  " + "Go to buy" + "       ^ _ ^  " + "</font>"));
		suggestTextViewAdvert.setText(Html.fromHtml("<font color=\"#00bf12\"> " + getString(R.string.sview_led_cover_caller_id_type_gift)
				+ "       ^ _ ^  " + "</font>"));
		try {
			// Construction failure is only logged, which leaves rateHelper null. Later calls on it
			// sit inside try blocks.
			rateHelper = fr.nicolaspomepuy.discreetapprate.a_2.a(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		fiveStarLayout = (LinearLayout) findViewById(R.id.ll_five_star);
		fiveStarText = (TextView) findViewById(R.id.tv_five_star);
		gotoFiveStarLayout = (LinearLayout) findViewById(R.id.goto_ll_five_star);
		gotoFiveStarText = (TextView) findViewById(R.id.goto_tv_five_star);
		String text = "<font color=\"#00bf12\">" + "   " + "Rate 5 star,unlock all people edge" + "       ^ _ ^  "
				+ "</font>";
		fiveStarText.setText(Html.fromHtml(text));

		// Starts the rating flow and closes the overlay at once. Both rating callbacks run later,
		// and both are wrapped so a failure only logs.
		fiveStarLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					rateHelper.a(true).a(new fr.nicolaspomepuy.discreetapprate.a_2.b_2() {

						@Override
						public void a(int bottomyOffset) {
							try {
								AppConfig.unlockAllPeople(ContactActivity.this);
								Toast.makeText(ContactActivity.this,
										"Thank you , all people edge unlocked , please rate the app on play store :)",
										Toast.LENGTH_SHORT).show();
								if (!AppConfig.haveBuy) {
									adCounter.unlockPeople(6);
								}

								try {
									ActionLogger.logEvent("Rate", "Up", "" + bottomyOffset);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void a(int bottomyOffset, fr.nicolaspomepuy.discreetapprate.a_2 helper) {
							try {
								Toast.makeText(ContactActivity.this, "Thank you , " + bottomyOffset + " people unlocked  :)",
										Toast.LENGTH_SHORT).show();
								helper.d();
								if (!AppConfig.haveBuy) {
									adCounter.unlockPeople(bottomyOffset);
								}

								try {
									ActionLogger.logEvent("Rate", "Low", "" + bottomyOffset);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).c();
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideDialog();
			}
		});
		// Tapping the overlay's background closes it.
		edgeDialogLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});

		// IAP billing
		productIds = new ArrayList<String>();
		productIds.add(AppConfig.productId);

		billingHelper = new BillingHelper(this, productIds);
		// iabReady is cleared before setup so that queryProductsCall, not stale state, decides
		// whether a purchase can start.
		timeLimitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					ActionLogger.logEvent("Advance", "Contact", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					AppConfig.iabReady = false;
					billingHelper.startSetup(getString(R.string.key));
					hideDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// tipHelper displays the HTML messages that toastHandler takes from pendingMessage.
		// facebookHelper is created last and is checked for null where it is used.
		tipHelper = new HtmlMessageSender(ContactActivity.this);
		facebookHelper = new FacebookAdHelper(this, true);

	}

	/**
	 * Reloads every slot from the database on return from other screens, such as the detail
	 * settings screen, so edits made there appear.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// refresh contact info from database
		for (rowIndex = 0; rowIndex < AppConfig.contacts.length; rowIndex++) {
			AppConfig.contacts[rowIndex] = new ContactInfo();
			AppConfig.contacts[rowIndex].index = rowIndex;
		}
		if (contactStore == null) {
			contactStore = new ContactDatabase(this);
		}
		ArrayList<ContactInfo> cursor = contactStore.getAll();
		AppConfig.contactCount = cursor.size();
		if (cursor.size() != 0) {
			for (rowIndex = 0; rowIndex < cursor.size(); rowIndex++) {
				AppConfig.contacts[cursor.get(rowIndex).index] = cursor.get(rowIndex);
			}
		}

		((BaseAdapter) contactList.getAdapter()).notifyDataSetChanged();
		contactList.invalidate();

	}

	/**
	 * Shows the unlock overlay when the "contact_app_show_dialog_when_adding" preference is on;
	 * otherwise it queues a "please buy" message. Returns the overlay layout, which may be null.
	 */
	public RelativeLayout showAddDialog() {
		AppConfig.showDialogWhenAdding = preferences.getBoolean("contact_app_show_dialog_when_adding", AppConfig.showDialogWhenAdding);
		if (AppConfig.showDialogWhenAdding) {
			// Works only when the overlay is currently GONE, so repeated taps do not restart its
			// fade-in.
			if (edgeDialogLayout != null && edgeDialogLayout.getVisibility() == View.GONE) {
				edgeDialogLayout.setVisibility(View.VISIBLE);

				try {
					// Fades in from 0.3 to full opacity over 250 ms.
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
					alphaAnimation.setDuration(250);
					edgeDialogLayout.startAnimation(alphaAnimation);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Buyers do not see the purchase option. For everyone else it is shown with a
					// looping scale animation on its image.
					if (AppConfig.haveBuy) {
						timeLimitLayout.setVisibility(View.GONE);
					} else {
						timeLimitLayout.setVisibility(View.VISIBLE);

						if (scaleAnimation == null) {
							scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.weather_grid_view_cell_scale);
						}
						if (scaleAnimation != null) {
							advertImage.startAnimation(scaleAnimation);
						}

						// The advert option appears only when one of the two ad sources has an ad
						// loaded.
						if ((facebookHelper != null && facebookHelper.isAdLoaded())
								|| ((interstitialAd != null && interstitialAd.isLoaded()))) {
							advertLayout.setVisibility(View.VISIBLE);

						} else {
							advertLayout.setVisibility(View.GONE);
						}
						try {
							AppConfig.showFiveStar = preferences.getBoolean("show_ll_five_star", AppConfig.showFiveStar);
							// When the rate helper's b() is false and the five-star option is
							// enabled, the rating row is shown and replaces the advert row.
							if (!rateHelper.b() && (AppConfig.showFiveStar)) {
								fiveStarLayout.setVisibility(View.VISIBLE);
								advertLayout.setVisibility(View.GONE);

							} else {
								fiveStarLayout.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// With the overlay disabled, the message goes through toastHandler, which reads
			// pendingMessage, so the field is set before the message is sent.
			try {
				String whichProduct = "Please buy " + getString(R.string.allshare_category_advanced)
						+ " version :）";
				pendingMessage = "<font color=\"#00bf12\">" + whichProduct + "</font>";
				Message message = Message.obtain();
				toastHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return edgeDialogLayout;
	}

	/**
	 * Fades the overlay out over 250 ms and sets it GONE when the fade ends. Returns true only
	 * when a visible overlay was found; onKeyDown relies on that.
	 */
	public boolean hideDialog() {
		if (edgeDialogLayout != null) {
			try {
				if (edgeDialogLayout.getVisibility() == View.VISIBLE) {
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
					alphaAnimation.setDuration(250);
					edgeDialogLayout.startAnimation(alphaAnimation);
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							edgeDialogLayout.setVisibility(View.GONE);
						}
					});
					return true;
				}
			} catch (Exception e) {
				// If starting the animation throws, the overlay is hidden at once and the method
				// returns false.
				edgeDialogLayout.setVisibility(View.GONE);
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Sets the list height to fit every row without internal scrolling, assuming all rows are as
	 * tall as row 0.
	 */
	public void fitListHeight(ListView view) {
		ListAdapter mAdapter = view.getAdapter();
		if (null == mAdapter)
			return;
		int numItems = mAdapter.getCount();
		int height = 0;
		View item = mAdapter.getView(0, null, view);
		// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height. Example:
		// 12 rows of 90 px with divider 0 give 1080 px, since (12 - 1) × 0 adds nothing.
		item.measure(0, 0);
		height += item.getMeasuredHeight() * numItems;

		ViewGroup.LayoutParams params = view.getLayoutParams();
		height += (numItems - 1) * view.getDividerHeight();
		params.height = height;
		view.setLayoutParams(params);
	}

	/**
	 * Handles taps on a list row.
	 */
	public class ContactItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
			// A slot counts as filled only when both name and phone are non-empty. The detail
			// screen receives the row in the "which_persion" extra.
			if (AppConfig.contacts[i].name != null && !AppConfig.contacts[i].name.isEmpty() && AppConfig.contacts[i].phone != null
					&& !AppConfig.contacts[i].phone.isEmpty()) {
				Intent intent = new Intent(ContactActivity.this, PeopleDetailSetting.class);
				intent.putExtra("which_persion", i);
				// On Lollipop and later the exit uses a 2-second ChangeImageTransform and a
				// shared-element pair named "big_img" on the list view.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Transition transition = new ChangeImageTransform();
					transition.setDuration(2000);
					getWindow().setExitTransition(transition);
					Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(ContactActivity.this, Pair.create((View) parent, "big_img"))
							.toBundle();
					PeopleDetailSetting.launch(ContactActivity.this, intent, bundle);
				} else {
					PeopleDetailSetting.launch(ContactActivity.this, intent, null);
				}
			} else {
				// The check short-circuits, so adCounter is not touched when the product is
				// bought.
				if (AppConfig.haveBuy
						|| adCounter.isUnlocked(i)
						|| adCounter.isFree(i)) {
					hideDialog();
					// The touch counter stops growing once it reaches 3.
					int contactItemTouchTime = preferences.getInt("contact_item_touch_time", 0);
					if (contactItemTouchTime < 3) {
						editor.putInt("contact_item_touch_time", contactItemTouchTime + 1);
						editor.commit();
					}
					// The row index doubles as the request code, which puts contact picks in the
					// range below 100 in onActivityResult.
					pickContact(i);
				} else {
					showAddDialog();
				}
			}
		}
	}

	/**
	 * Exposes AppConfig.contacts directly. The row count equals the slot array length, and each
	 * item id is its position.
	 */
	public class ContactListAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			ArrayList<ContactInfo> cursor = contactStore.getAll();
			if (cursor.size() != 0) {
				for (rowIndex = 0; rowIndex < cursor.size(); rowIndex++) {
					AppConfig.contacts[cursor.get(rowIndex).index] = cursor.get(rowIndex);
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return AppConfig.contacts.length;
		}

		@Override
		public Object getItem(int i) {
			return AppConfig.contacts[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			if (view == null) { // if it's not recycled,
								// initialize some attributes
				LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = layoutinflater.inflate(R.layout.contacts_row, viewgroup, false);
			}
			bindContactRow(view, i);
			// getView is the only place that fills itemViews, so a row never bound leaves a null
			// entry, which the runnables check for.
			itemViews[i] = view;
			return view;
		}

	}

	/**
	 * Fills the row's option panel with six palette swatches and a seventh custom swatch, marks
	 * the current choice and wires the taps. It reads the stored choice once, when the panel is
	 * opened.
	 */
	void setupColorPicker(View folderOptionView, final int position) {
		final ImageView[] colorViews = { (ImageView) folderOptionView.findViewById(R.id.color_0),
				(ImageView) folderOptionView.findViewById(R.id.color_1),
				(ImageView) folderOptionView.findViewById(R.id.color_2),
				(ImageView) folderOptionView.findViewById(R.id.color_3),
				(ImageView) folderOptionView.findViewById(R.id.color_4),
				(ImageView) folderOptionView.findViewById(R.id.color_5),
				(ImageView) folderOptionView.findViewById(R.id.color_6) };
		// selectedColorIndex is fixed when the listeners are built. The custom swatch uses it to
		// decide whether to seed the picker with the saved custom color (choice 6) or pass -1.
		final int selectedColorIndex = preferences.getInt("color_list_" + position, position % 6);
		// the last view opens the custom color picker
		colorViews[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedColorIndex < 6) {
					showColorPickerDialog(colorViews, position, -1);
				} else {
					int customColor = preferences.getInt("color_value_custom_" + position, colorPalette[0]);
					showColorPickerDialog(colorViews, position, customColor);
				}
			}
		});
		// The loop covers swatches 0 to 5. Swatch 6 is wired above and is never marked here.
		for (int i = 0; i < 6; i++) {
			colorViews[i].setVisibility(View.VISIBLE);
			AppConfig.drawColorOption(getApplicationContext(), colorViews[i], i);
			if (i == selectedColorIndex) {
				colorViews[i].setImageResource(R.drawable.color_view_select);
			} else if (i != 6) {
				colorViews[i].setImageDrawable(null);
			}
			final int colorIndex = i;
			colorViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice is read again on click rather than taken from selectedColorIndex,
					// because it may have changed since the panel opened.
					int oldValue = preferences.getInt("color_list_" + position, position % 6);
					if (oldValue != 6) {
						colorViews[oldValue].setImageDrawable(null);
					}
					// Stores the palette index of the tapped swatch, from 0 to 5.
					editor.putInt("color_list_" + position, colorIndex % 6);
					editor.commit();
					if (contactList != null) {
						// getChildAt takes the row's position as a child index. Null rows are
						// skipped, leaving the change stored but not redrawn.
						View cellLayout = contactList.getChildAt(position);
						if (cellLayout != null) {
							View mFolderOptionView = cellLayout.findViewById(R.id.folder_option_view);
							View mNameTextView = cellLayout.findViewById(R.id.str);
							View mDeleteButton = cellLayout.findViewById(R.id.delete_btn_green);
							View mMoreButton = cellLayout.findViewById(R.id.more_btn);
							ImageView mColorButton = (ImageView) cellLayout.findViewById(R.id.color_btn);
							SharedPreferences sharedPreferences = ((EasyController) getApplicationContext()).preferences;
							Editor appEditor = ((EasyController) getApplicationContext()).editor;
							// Writes the default choice back through the activity editor when the
							// stored value equals row % 6, the same rule setCircleImage follows.
							if (sharedPreferences.getInt("color_list_" + position, position % 6) == position % 6) {
								editor.putInt("color_list_" + position, position % 6);
								editor.commit();
							}
							setCircleImage(true, position, getApplicationContext(), mColorButton, "", getResources()
									.getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
							// Closes this row's open option panel and brings back the name and
							// color button; delete and more appear only for filled slots.
							if (mFolderOptionView != null && mFolderOptionView.getVisibility() == View.VISIBLE) {
								dismiss(mFolderOptionView);
								appear(mNameTextView);
								appear(mColorButton);
								if (hasContactInfo(position)) {
									appear(mDeleteButton);
									appear(mMoreButton);
								}
							}
							// The edge drawable is reset before tinting so the new color is
							// applied to a fresh layer.
							ImageView mEdgeView = (ImageView) cellLayout.findViewById(R.id.edge);
							mEdgeView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer));
							AppConfig.setEdgeColor(mEdgeView, colorPalette[colorIndex]);
							ImageView mAvatarView = (ImageView) cellLayout.findViewById(com.facebook.R.id.image);
							if (mAvatarView != null) {
								if (AppConfig.contacts[position].name != null && !AppConfig.contacts[position].name.isEmpty()
										&& AppConfig.contacts[position].phone != null && !AppConfig.contacts[position].phone.isEmpty()) {
									// A contact photo is clipped to a circle with a shader.
									// Otherwise the avatar shows initials from
									// PinyinHelper.getInitials, falling back to the first
									// character, or "+" when there is no name.
									if (AppConfig.contacts[position].photo != null) {
										Bitmap image = Bitmap.createBitmap(AppConfig.contacts[position].photo.getWidth(),
												AppConfig.contacts[position].photo.getHeight(), Config.ARGB_4444);
										Canvas canvas = new Canvas(image);
										canvas.drawColor(Color.TRANSPARENT);
										int roundPx = image.getWidth() / 2;
										BitmapShader shader = new BitmapShader(AppConfig.contacts[position].photo,
												TileMode.REPEAT, TileMode.REPEAT);
										Paint paint = new Paint();
										paint.setAntiAlias(true);
										paint.setShader(shader);
										canvas.drawCircle(roundPx, roundPx, roundPx, paint);
										mAvatarView.setImageBitmap(image);
									} else if (AppConfig.contacts[position].name != null && !AppConfig.contacts[position].name.isEmpty()
											&& Character.isLetter(AppConfig.contacts[position].name.charAt(0))) {
										String chinaString = PinyinHelper.getInitials(AppConfig.contacts[position].name);
										String initials = chinaString == null ? AppConfig.contacts[position].name.substring(0, 1) : chinaString;
										setCircleImage(true, position, ContactActivity.this, mAvatarView, initials.toUpperCase(),
												getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
									} else if (AppConfig.contacts[position].name != null) {
										String initials = AppConfig.contacts[position].name.substring(0, 1);
										setCircleImage(true, position, ContactActivity.this, mAvatarView, initials.toUpperCase(),
												getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
									} else {
										setCircleImage(true, position, ContactActivity.this, mAvatarView, "+",
												getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
									}
								} else {
									setCircleImage(true, position, ContactActivity.this, mAvatarView, "+",
											getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
								}
							}
						}
					}
					colorViews[colorIndex].setImageResource(R.drawable.color_view_select);
				}
			});
			// Dims the swatch to half opacity on press and restores it on any action other than
			// move. Returning false lets the click listener still fire.
			colorViews[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionevent) {
					int action = motionevent.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						if (colorViews[colorIndex] != null) {
							if (Build.VERSION.SDK_INT >= 11) {
								colorViews[colorIndex].setAlpha(0.5f);
							} else {
								com.c.c.a_2.a(colorViews[colorIndex], 0.5f);
							}
						}
					} else if (action != MotionEvent.ACTION_MOVE && colorViews[colorIndex] != null) {
						if (Build.VERSION.SDK_INT >= 11) {
							colorViews[colorIndex].setAlpha(1f);
						} else {
							com.c.c.a_2.a(colorViews[colorIndex], 1f);
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Opens the color-picker dialog for a row. initialColor -1 means no custom color has been
	 * saved and seeds the picker with colorPalette[0].
	 */
	private void showColorPickerDialog(final ImageView[] colorViews, final int position, int initialColor) {
		try {
			android.support.v7.app.AlertDialog dialog = com.flask.colorpicker.a.b_2.a(this)
					.a(R.string.color_title)
					.b(initialColor == -1 ? colorPalette[0] : initialColor)
					.a(com.flask.colorpicker.c_2.a_2.FLOWER)
					.a(false)
					.c(10)
					.a(new e_2() {
						// On selection, stores choice 6 and the chosen color, then redraws the
						// row's color button, edge and avatar the same way a preset swatch tap
						// does.
						@Override
						public void a(int selectedColor) {
							try {
								int oldValue = preferences.getInt("color_list_" + position, position % 6);
								if (oldValue != 6) {
									colorViews[oldValue].setImageDrawable(null);
								}
								// Both keys are committed before redrawing, because setCircleImage
								// reads them back from preferences.
								editor.putInt("color_list_" + position, 6);
								editor.commit();
								editor.putInt("color_value_custom_" + position, selectedColor);
								editor.commit();
								if (contactList != null) {
									View cellLayout = contactList.getChildAt(position);
									if (cellLayout != null) {
										View mFolderOptionView = cellLayout.findViewById(R.id.folder_option_view);
										View mNameTextView = cellLayout.findViewById(R.id.str);
										View mDeleteButton = cellLayout.findViewById(R.id.delete_btn_green);
										View mMoreButton = cellLayout.findViewById(R.id.more_btn);
										ImageView mColorButton = (ImageView) cellLayout.findViewById(R.id.color_btn);
										setCircleImage(true, position, getApplicationContext(), mColorButton, "", getResources()
												.getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
										if (mFolderOptionView != null && mFolderOptionView.getVisibility() == View.VISIBLE) {
											dismiss(mFolderOptionView);
											appear(mNameTextView);
											appear(mColorButton);
											if (hasContactInfo(position)) {
												appear(mDeleteButton);
												appear(mMoreButton);
											}
										}
										ImageView mEdgeView = (ImageView) cellLayout.findViewById(R.id.edge);
										mEdgeView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer));
										AppConfig.setEdgeColor(mEdgeView, selectedColor);
										ImageView mAvatarView = (ImageView) cellLayout.findViewById(com.facebook.R.id.image);
										if (mAvatarView != null) {
											if (AppConfig.contacts[position].name != null && !AppConfig.contacts[position].name.isEmpty()
													&& AppConfig.contacts[position].phone != null
													&& !AppConfig.contacts[position].phone.isEmpty()) {
												if (AppConfig.contacts[position].photo != null) {
													Bitmap image = Bitmap.createBitmap(AppConfig.contacts[position].photo.getWidth(),
															AppConfig.contacts[position].photo.getHeight(), Config.ARGB_4444);
													Canvas canvas = new Canvas(image);
													canvas.drawColor(Color.TRANSPARENT);
													int roundPx = image.getWidth() / 2;
													BitmapShader shader = new BitmapShader(AppConfig.contacts[position].photo,
															TileMode.REPEAT, TileMode.REPEAT);
													Paint paint = new Paint();
													paint.setAntiAlias(true);
													paint.setShader(shader);
													canvas.drawCircle(roundPx, roundPx, roundPx, paint);
													mAvatarView.setImageBitmap(image);
												} else if (AppConfig.contacts[position].name != null
														&& !AppConfig.contacts[position].name.isEmpty()
														&& Character.isLetter(AppConfig.contacts[position].name.charAt(0))) {
													String chinaString = PinyinHelper.getInitials(AppConfig.contacts[position].name);
													String initials = chinaString == null
															? AppConfig.contacts[position].name.substring(0, 1) : chinaString;
													setCircleImage(true, position, ContactActivity.this, mAvatarView, initials.toUpperCase(),
															getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
												} else if (AppConfig.contacts[position].name != null) {
													String initials = AppConfig.contacts[position].name.substring(0, 1);
													setCircleImage(true, position, ContactActivity.this, mAvatarView, initials.toUpperCase(),
															getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
												} else {
													setCircleImage(true, position, ContactActivity.this, mAvatarView, "+",
															getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
												}
											} else {
												setCircleImage(true, position, ContactActivity.this, mAvatarView, "+",
														getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.a(R.string.done, new com.flask.colorpicker.a.a_2() {
						// The done and cancel buttons only dismiss the dialog; the color is saved
						// when it is selected.
						@Override
						public void a(DialogInterface dialogInterface, int which, Integer[] colors) {
							dialogInterface.dismiss();
						}
					})
					.a(R.string.my_people_color_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					})
					.a();
			// Shows the dialog only while the activity is not finishing.
			if (!isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds one list row. Recycled views arrive with leftover state, so visibility and every
	 * listener are reset for the given position.
	 */
	private void bindContactRow(View cellLayout, final int position) {
		// Ensures the row's color key exists, using the same write-back rule as setCircleImage.
		if (preferences.getInt("color_list_" + position, position % 6) == position % 6) {
			editor.putInt("color_list_" + position, position % 6);
			editor.commit();
		}
		final ImageView avatarView = (ImageView) cellLayout.findViewById(com.facebook.R.id.image);
		final TextView nameTextView = (TextView) cellLayout.findViewById(R.id.str);
		final ImageButton deleteButton = (ImageButton) cellLayout.findViewById(R.id.delete_btn_green);
		final ImageButton moreButton = (ImageButton) cellLayout.findViewById(R.id.more_btn);
		final ImageButton itemButton = (ImageButton) cellLayout.findViewById(R.id.item_btn_blue);
		FrameLayout edgeLayout = (FrameLayout) cellLayout.findViewById(R.id.edge_layout);
		ImageView edgeView = (ImageView) cellLayout.findViewById(R.id.edge);
		final LinearLayout folderOptionView = (LinearLayout) cellLayout.findViewById(R.id.folder_option_view);
		final ImageView colorButton = (ImageView) cellLayout.findViewById(R.id.color_btn);

		// A recycled row may still have its option panel open. The panel is hidden and the name
		// shown again before anything else.
		if (folderOptionView.getVisibility() == View.VISIBLE) {
			folderOptionView.setVisibility(View.GONE);
		}
		if (nameTextView.getVisibility() == View.GONE) {
			nameTextView.setVisibility(View.VISIBLE);
		}
		folderOptionView.setVisibility(View.GONE);

		// Tapping the avatar of a filled slot offers two photo sources; on an empty slot it only
		// plays the click animation.
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.animateClick(avatarView);
				if (AppConfig.contacts[position].name != null && !AppConfig.contacts[position].name.isEmpty()
						&& AppConfig.contacts[position].phone != null && !AppConfig.contacts[position].phone.isEmpty()) {
					CharSequence[] cs = { getText(R.string.user_image_take_photo), getText(R.string.user_image_choose_photo) };

					AlertDialog dlg = new AlertDialog.Builder(ContactActivity.this)
							.setTitle(R.string.user_image_photo_selector)
							.setItems(cs, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									// 这里item是根据选择的方式，
									// 在items数组里面定义了两种方式，拍照的下标为0
									if (item == 0) {

										// The camera path runs only when a storage directory
										// exists; otherwise choosing item 0 does nothing.
										if (StorageUtil.getStorageDir(ContactActivity.this) != null) {
											File dir = new File(StorageUtil.getStorageDir(ContactActivity.this), "/upload");
											if (!dir.exists()) {
												dir.mkdirs();
											}
											// The file is deleted and recreated if present, so the
											// camera always writes into an empty upload/tmp.jpeg.
											// cameraUri and photoPath are what cropImage reads
											// later.
											File ff = new File(dir, "tmp.jpeg");
											if (!ff.exists()) {
												try {
													ff.createNewFile();

												} catch (IOException e) {
													e.printStackTrace();
												}
											} else {
												ff.delete();
												try {
													ff.createNewFile();

												} catch (IOException e) {
													e.printStackTrace();
												}
											}
											cameraUri = Uri.fromFile(ff);
											photoPath = ff.getAbsolutePath();
											// Permissions are requested in sequence, contacts then
											// storage then camera, and each grant runs the next
											// step.
											ContactActivity.this.gotoRequestContactPermission(new Runnable() {
												@Override
												public void run() {
													ContactActivity.this.requestStoragePermission(new Runnable() {
														@Override
														public void run() {
															ContactActivity.this.requestCameraPermission(new Runnable() {
																@Override
																public void run() {
																	// 打开调用系统相机拍照
																	try {
																		Intent intent = new Intent(
																				MediaStore.ACTION_IMAGE_CAPTURE);
																		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

																		// The camera writes to cameraUri; the result code
																		// 100 + row tells onActivityResult which slot to
																		// crop.
																		startActivityForResult(intent, position + cameraRequestCode);

																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															}, false, true);
														}
													}, false, true);
												}
											}, false, true);

										}
									} else if (item == 1) {
										// The gallery pick needs contacts and storage permission
										// and returns with code 200 + row.
										ContactActivity.this.gotoRequestContactPermission(new Runnable() {
											@Override
											public void run() {
												ContactActivity.this.requestStoragePermission(new Runnable() {
													@Override
													public void run() {
														// Pick photo from
														// gallery
														Intent i = new Intent(Intent.ACTION_PICK,
																android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
														try {
															startActivityForResult(i, position + galleryRequestCode);

														} catch (Exception e) {
															e.printStackTrace();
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

			}

		});
		SharedPreferences sharedPreferences = ((EasyController) getApplicationContext()).preferences;
		Editor appEditor = ((EasyController) getApplicationContext()).editor;
		// The row's choice is read through the application's preferences and used below to pick
		// the edge color.
		int oldValue = sharedPreferences.getInt("color_list_" + position, position % 6);
		if (oldValue == position % 6) {
			editor.putInt("color_list_" + position, position % 6);
			editor.commit();
		}

		// The color button is a plain circle with no text, in the row's current color.
		setCircleImage(true, position, getApplicationContext(), colorButton, "", getResources()
				.getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
		colorButton.setVisibility(View.VISIBLE);

		folderOptionView.setOnClickListener(null);
		edgeView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer));

		// Values 0–5 index the palette, and 6 reads the custom color, matching setCircleImage.
		if (oldValue != 6) {
			AppConfig.setEdgeColor(edgeView, colorPalette[oldValue]);
		} else {
			AppConfig.setEdgeColor(edgeView, preferences.getInt("color_value_custom_" + position, colorPalette[0]));
		}

		// Tapping the edge strip opens the color options, and the attention hint is then marked
		// hidden in preferences.
		edgeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setupColorPicker(folderOptionView, position);
				toggleOptions(colorButton, nameTextView, deleteButton, moreButton, folderOptionView, position);
				// The flag is put into the editor here without a commit; it is saved when a later
				// commit on the same editor runs.
				AppConfig.hideAttentionEdge = true;
				editor.putBoolean("hide_attation_edge", AppConfig.hideAttentionEdge);
				if (attentionText.getVisibility() == View.VISIBLE) {
					dismiss(attentionText);
				}

			}

		});

		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setupColorPicker(folderOptionView, position);
				toggleOptions(colorButton, nameTextView, deleteButton, moreButton, folderOptionView, position);
				AppConfig.hideAttentionEdge = true;
				editor.putBoolean("hide_attation_edge", AppConfig.hideAttentionEdge);

				if (attentionText.getVisibility() == View.VISIBLE) {
					dismiss(attentionText);
				}
			}
		});

		// Press feedback for the edge strip: half opacity on down, full again on any action other
		// than move. Returning false keeps clicks working.
		edgeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				int action = motionevent.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					if (edgeView != null) {
						if (Build.VERSION.SDK_INT >= 11) {
							edgeView.setAlpha(0.5f);
						}
					}
				} else {
					if (action == MotionEvent.ACTION_MOVE) {

					} else {
						if (edgeView != null) {
							if (Build.VERSION.SDK_INT >= 11) {
								edgeView.setAlpha(1f);
							}
						}
					}
				}
				return false;
			}
		});

		// Pressing the edge dims the avatar, the name and the edge together, so the whole row
		// reads as pressed.
		edgeView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				int action = motionevent.getAction();
				if (action == MotionEvent.ACTION_DOWN) {

					if (Build.VERSION.SDK_INT >= 11) {

						avatarView.setAlpha(0.5f);
						nameTextView.setAlpha(0.5f);
						view.setAlpha(0.5f);
					}
				} else {
					if (action == MotionEvent.ACTION_MOVE) {

					} else {

						if (Build.VERSION.SDK_INT >= 11) {
							avatarView.setAlpha(1f);
							nameTextView.setAlpha(1f);
							view.setAlpha(1f);

						}
					}
				}
				return false;
			}

		});

		// Press feedback for the row button, using the same alpha rule as the other touch
		// listeners.
		itemButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				int action = motionevent.getAction();
				if (action == MotionEvent.ACTION_DOWN) {

					if (Build.VERSION.SDK_INT >= 11) {
						view.setAlpha(0.5f);
					}
				} else {
					if (action == MotionEvent.ACTION_MOVE) {

					} else {
						if (Build.VERSION.SDK_INT >= 11) {
							view.setAlpha(1f);

						}
					}
				}
				return false;
			}

		});

		// The row button closes any open option panel. It then opens the detail screen for a
		// filled slot, or the contact picker for an unlockable empty one.
		itemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				hideAllOptions();

				if (AppConfig.contacts[position].name != null && !AppConfig.contacts[position].name.isEmpty()
						&& AppConfig.contacts[position].phone != null && !AppConfig.contacts[position].phone.isEmpty()) {
					Intent intent = new Intent(ContactActivity.this, PeopleDetailSetting.class);
					intent.putExtra("which_persion", position);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Transition transition = new ChangeImageTransform();
						transition.setDuration(2000);
						getWindow().setExitTransition(transition);
						Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(ContactActivity.this,
								Pair.create((View) avatarView, "big_img")).toBundle();
						PeopleDetailSetting.launch(ContactActivity.this, intent, bundle);
					} else {
						PeopleDetailSetting.launch(ContactActivity.this, intent, null);
					}
				} else {
					// Same unlock rule as ContactItemClickListener, without the touch-counter
					// update.
					if (AppConfig.haveBuy
							|| adCounter.isUnlocked(position)
							|| adCounter.isFree(position)) {
						hideDialog();
						pickContact(position);
					} else {
						showAddDialog();
					}
				}

			}
		});

		// show other UI if have contact
		if (AppConfig.contacts != null && AppConfig.contacts[position].name != null && !AppConfig.contacts[position].name.isEmpty()
				&& AppConfig.contacts[position].phone != null && !AppConfig.contacts[position].phone.isEmpty()) {
			// Delete and more exist only for filled slots; the else branch below hides them for
			// empty ones.
			deleteButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);
			// delete button
			deleteButton.setOnClickListener(new View.OnClickListener() {
				// Removes the slot from the database and lowers the count. Clearing name and phone
				// in memory is what makes the refresh show the row as empty.
				@Override
				public void onClick(View v) {
					hideAllOptions();

					contactStore.delete(position);
					AppConfig.contactCount--;
					// refresh
					AppConfig.contacts[position].name = "";
					AppConfig.contacts[position].phone = "";
					((BaseAdapter) contactList.getAdapter()).notifyDataSetChanged();
					contactList.invalidate();
				}
			});
			// more button
			moreButton.setOnClickListener(new View.OnClickListener() {
				// More opens the detail screen for this slot, with the same transition as the row
				// button.
				@Override
				public void onClick(View v) {
					hideAllOptions();

					Intent intent = new Intent(ContactActivity.this, PeopleDetailSetting.class);
					intent.putExtra("which_persion", position);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Transition transition = new ChangeImageTransform();
						transition.setDuration(2000);
						getWindow().setExitTransition(transition);
						Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(ContactActivity.this,
								Pair.create((View) avatarView, "big_img")).toBundle();
						PeopleDetailSetting.launch(ContactActivity.this, intent, bundle);
					} else {
						PeopleDetailSetting.launch(ContactActivity.this, intent, null);
					}
				}
			});

			// change information
			nameTextView.setText(AppConfig.contacts[position].name);

			// The circle uses the photo's width for both centre coordinates and the radius, so a
			// non-square photo is clipped to its top part. The cropper produces 1:1 images.
			if (AppConfig.contacts[position].photo != null) {
				Bitmap image = Bitmap.createBitmap(AppConfig.contacts[position].photo.getWidth(),
						AppConfig.contacts[position].photo.getHeight(), Config.ARGB_4444);
				Canvas canvas = new Canvas(image);
				canvas.drawColor(Color.TRANSPARENT);
				int roundPx = image.getWidth() / 2;

				Paint paint = new Paint();
				paint.setAntiAlias(true);
				BitmapShader shader = new BitmapShader(AppConfig.contacts[position].photo,

				TileMode.REPEAT, TileMode.REPEAT);
				paint.setShader(shader);

				canvas.drawCircle(roundPx, roundPx, roundPx, paint);

				avatarView.setImageBitmap(image);
			} else if (AppConfig.contacts[position].name != null && !AppConfig.contacts[position].name.isEmpty()
					&& Character.isLetter(AppConfig.contacts[position].name.charAt(0))) {
				// Initials come from PinyinHelper.getInitials when it returns a value; otherwise
				// the first character of the name is used, upper-cased.
				String chinaString = PinyinHelper.getInitials(AppConfig.contacts[position].name);
				if (chinaString == null) {
					chinaString = AppConfig.contacts[position].name.substring(0, 1);
				}

				setCircleImage(true, position, this, avatarView, chinaString.toUpperCase(),
						getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
			} else {

				// A name whose first character is not a letter still shows that character. A null
				// name shows "+".
				if (AppConfig.contacts[position].name != null) {
					setCircleImage(true, position, this, avatarView, AppConfig.contacts[position].name.substring(0, 1).toUpperCase(), getResources()
							.getDimensionPixelSize(R.dimen.people_comm_tool_container_size));

				} else {
					setCircleImage(true, position, this, avatarView,
							"+",
							getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
				}
			}

		} else {
			// if no contact information
			nameTextView.setText(R.string.settings_set_contact);
			// Empty slots show the "set contact" text and a "+" avatar in the row's color.
			setCircleImage(true, position, this, avatarView,
					"+",
					getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
			deleteButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
		}

	}

	/**
	 * The file the camera writes to or the gallery image points at. cropImage uses it as the crop
	 * source.
	 */
	Uri cameraUri;

	/**
	 * Opens or closes the option panel of row index, swapping it with the name and buttons. It
	 * then closes the panel of every other on-screen row, so at most one stays open.
	 */
	private void toggleOptions(ImageView colorButton, TextView nameTextView, ImageButton deleteButton, ImageButton moreButton,
			LinearLayout folderOptionView, int index) {
		if (folderOptionView.getVisibility() == View.VISIBLE) {
			dismiss(folderOptionView);
			appear(nameTextView);
			appear(colorButton);
			if (hasContactInfo(index)) {
				appear(deleteButton);
				appear(moreButton);
			}
		} else {
			appear(folderOptionView);
			dismiss(nameTextView);
			dismiss(colorButton);
			if (hasContactInfo(index)) {
				dismiss(deleteButton);
				dismiss(moreButton);
			}

		}

		// Visible rows only: getChildAt returns null for rows not laid out, and those are skipped.
		try {
			for (int i = 0; i < AppConfig.contacts.length; i++) {
				if (index == i)
					continue;
				if (contactList != null) {
					View cellLayout = contactList.getChildAt(i);
					if (cellLayout != null) {
						View mFolderOptionView = cellLayout.findViewById(R.id.folder_option_view);
						View mNameTextView = cellLayout.findViewById(R.id.str);
						View mDeleteButton = cellLayout.findViewById(R.id.delete_btn_green);
						View mMoreButton = cellLayout.findViewById(R.id.more_btn);
						View mColorButton = cellLayout.findViewById(R.id.color_btn);
						if (mFolderOptionView != null && mFolderOptionView.getVisibility() == View.VISIBLE) {

							dismiss(mFolderOptionView);
							appear(mNameTextView);
							appear(mColorButton);
							if (hasContactInfo(i)) {
								appear(mDeleteButton);
								appear(mMoreButton);
							}

						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The filled-slot test used across this class: name and phone both non-null and non-empty.
	 */
	boolean hasContactInfo(int index) {
		return (AppConfig.contacts[index].name != null && !AppConfig.contacts[index].name.isEmpty()
				&& AppConfig.contacts[index].phone != null && !AppConfig.contacts[index].phone.isEmpty());
	}

	/**
	 * The view becomes visible before its animation starts, so the animation plays on screen.
	 */
	public void appear(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.color_picker_appear));
		}
	}

	/**
	 * Closes every open option panel and restores the name and buttons. It uses the shared
	 * rowIndex field as its loop counter.
	 */
	public void hideAllOptions() {
		try {
			for (rowIndex = 0; rowIndex < AppConfig.contacts.length; rowIndex++) {
				if (contactList != null) {
					View cellLayout = contactList.getChildAt(rowIndex);
					if (cellLayout != null) {
						View mFolderOptionView = cellLayout.findViewById(R.id.folder_option_view);
						View mNameTextView = cellLayout.findViewById(R.id.str);
						View mDeleteButton = cellLayout.findViewById(R.id.delete_btn_green);
						View mMoreButton = cellLayout.findViewById(R.id.more_btn);
						View mColorButton = cellLayout.findViewById(R.id.color_btn);
						if (mFolderOptionView != null && mFolderOptionView.getVisibility() == View.VISIBLE) {

							dismiss(mFolderOptionView);
							appear(mNameTextView);
							appear(mColorButton);
							if (hasContactInfo(rowIndex)) {
								appear(mDeleteButton);
								appear(mMoreButton);
							}

						}
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view stays visible while the dismiss animation plays and is set GONE only when it ends.
	 */
	public void dismiss(final View view) {
		if (view != null) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.color_picker_dismiss);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
		}
	}

	/**
	 * Opens the system contact picker after contact permission is granted. requestCode is the slot
	 * index that onActivityResult passes to saveContact.
	 */
	public void pickContact(final int requestCode) {
		gotoRequestContactPermission(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				try {
					startActivityForResult(intent, requestCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, false, true);
	}

	/**
	 * Logs when the instance is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("cj0407", "====ContactActivity has been recycled!");
	}

	/**
	 * Routes every child-activity result. Billing 10001 is checked first; the photo and contact
	 * flows are handled only on RESULT_OK and are told apart by range.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
		super.onActivityResult(requestCode, resultCode, Data);
		final int position;
		if (requestCode == 10001) {
			try {
				if (billingHelper != null && billingHelper.getIabHelper() != null) {
					if (!billingHelper.getIabHelper().handleActivityResult(requestCode, resultCode, Data)) {
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (resultCode == RESULT_OK) {
				// Ranges are tested from the highest base down because they nest. 304 is also ≥
				// 200 and ≥ 100, so crop must be matched first.
				if (requestCode >= cropRequestCode) {
					try {
						Uri photoUri = UCrop.getOutput(Data);
						if (photoUri != null) {
							Bitmap photo = loadBitmap(photoUri);
							// 304 % 300 gives row 4. Long.parseLong throws when the slot has no
							// numeric contactId, and the catch below swallows it.
							position = requestCode % cropRequestCode;
							saveContactPhoto(Long.parseLong(AppConfig.contacts[position].contactId), photo);
							photo.recycle();
							selectedIndex = position;
							// Waits 1000 ms before reading the contact back, then refreshes the
							// photo URIs through loadContactRunnable. Any earlier pending read is
							// dropped.
							mainHandler.removeCallbacks(loadContactRunnable);
							mainHandler.postDelayed(loadContactRunnable, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (requestCode >= galleryRequestCode) {
					try {
						// 203 % 100 gives row 3, the same modulo the camera branch uses.
						position = requestCode % cameraRequestCode;
						if (Data != null) {
							Uri uri = Data.getData();

							String[] proj = { MediaStore.Images.Media.DATA };

							// Gets the image's file path from MediaStore's DATA column. The path
							// replaces cameraUri and photoPath only when it is non-empty;
							// otherwise the crop uses the previous values.
							Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
							if (cursor != null) {
								cursor.moveToFirst();
								int column_index = cursor.getColumnIndex(proj[0]);
								String dataPath = cursor.getString(column_index);
								try {
									if (dataPath != null && !dataPath.isEmpty()) {
										photoPath = dataPath;
										File file = new File(photoPath);
										cameraUri = Uri.fromFile(file);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									cropImage(position);
								} catch (Exception e) {
									e.printStackTrace();
								}

								cursor.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (requestCode >= cameraRequestCode) {
					// The camera already wrote its image to cameraUri, so the result goes straight
					// to cropping.
					position = requestCode % cameraRequestCode;
					try {
						cropImage(position);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// Remaining codes below 100 are contact picks, where the request code is the
					// slot index.
					if (Data != null) {
						try {
							Uri mData = Data.getData();
							if (mData != null) {
								// managedQuery ties the cursor to this activity's lifecycle. Only
								// a non-empty, open cursor reaches saveContact.
								Cursor c = managedQuery(mData, null, null, null, null);
								if (c != null && !c.isClosed() && c.getCount() > 0) {
									c.moveToFirst();
									saveContact(c, requestCode);
									((BaseAdapter) contactList.getAdapter()).notifyDataSetChanged();
									contactList.invalidate();
									if (AppConfig.limitFreeContacts && !AppConfig.haveBuy) {
										position = requestCode % AppConfig.freeContactCount;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

			}
		}

	}

	/**
	 * Starts a square crop of cameraUri. The argument is the row index, even though the parameter
	 * is named requestCode.
	 */
	private void cropImage(int requestCode) {
		Uri sourceUri = cameraUri;
		File longNameFile = new File(photoPath);
		String fileNameString = longNameFile.getName();
		String pathString = longNameFile.getParentFile().getAbsolutePath();
		// The output goes next to the source with a "tmp_" prefix, so upload/tmp.jpeg is cropped
		// into upload/tmp_tmp.jpeg.
		fileNameString = "tmp_" + fileNameString;
		pathString = pathString + "/" + fileNameString;
		File origin = new File(pathString);
		Uri destinationUri = Uri.fromFile(origin);
		UCrop uCrop = UCrop.of(sourceUri, destinationUri);
		UCrop.Options options = new UCrop.Options();
		options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
		options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
		options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
		options.setFreeStyleCropEnabled(false);
		uCrop = uCrop.withOptions(options);
		// Fixed 1:1 ratio with at most 600×600 output, which keeps the circular avatar drawing
		// round.
		uCrop = uCrop.withAspectRatio(1, 1);
		uCrop = uCrop.withMaxResultSize(600, 600);

		// Row plus 300 makes the crop result land in the first branch of onActivityResult.
		uCrop.start(ContactActivity.this, requestCode + cropRequestCode);
	}

	/**
	 * Absolute path of the image to crop. It is set by the camera setup or the gallery result and
	 * read by cropImage.
	 */
	private String photoPath;

	/**
	 * Declared for the OnClickListener interface; it has no effect on any view.
	 */
	@Override
	public void onClick(View view) {
		view.getId();

	}

	/**
	 * Releases the ad helpers, handlers, database and animator before super.onDestroy(), and
	 * disposes billing after it. The middle steps share one try block, so an exception there skips
	 * the rest of that block.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (facebookHelper != null) {
				facebookHelper.destroy();
				facebookHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (interstitialAd != null) {
			interstitialAd.setAdListener(null);
			interstitialAd = null;
		}

		if (adRequest != null) {
			adRequest = null;
		}

		try {
			// Clearing all three queues stops the delayed runnables and queued messages from
			// touching views or the database after teardown.
			mainHandler.removeCallbacksAndMessages(null);
			mHandler.removeCallbacksAndMessages(null);
			toastHandler.removeCallbacksAndMessages(null);
			contactStore.close();
			contactStore = null;
			animatorSet.end();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
		try {
			if (billingHelper != null) {
				billingHelper.dispose();
				billingHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false when there is no billing helper or the check throws. Each call logs the
	 * result.
	 */
	public boolean isProductBought(String productId) {

		boolean haveBuy = false;
		try {
			if (billingHelper != null) {
				haveBuy = billingHelper.hasPurchased(productId);
			}
			try {
				ActionLogger.logEvent("Advance", "Contact haveBuy " + haveBuy, "haveBuy " + haveBuy);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return haveBuy;

	}

	/**
	 * Only a failed setup produces output: a message asking for Google Play and a network
	 * connection.
	 */
	@Override
	public void initIABCall(boolean initResult) {
		if (!initResult) {
			pendingMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>"
					+ " and connect network" + " , " + " ^ _ ^";
			Message message = Message.obtain();
			toastHandler.sendMessage(message);
		}
	}

	/**
	 * Receives the product query after startSetup. It records ownership in AppConfig and
	 * preferences, closes the overlay for buyers, and starts the purchase when setup is done and
	 * the product is not owned.
	 */
	@Override
	public void queryProductsCall(boolean initResult, String result) {
		try {
			if (initResult) {
				AppConfig.iabReady = true;
				boolean haveBuy = isProductBought(AppConfig.productId);
				AppConfig.haveBuy = haveBuy;
				editor.putBoolean("have_buy_static", AppConfig.haveBuy);
				editor.commit();
				if (haveBuy) {
					hideDialog();
				}
				if (billingHelper != null) {
					// iabReady was set to true just above, so this branch depends on
					// billingHelper.isSetupDone().
					if (billingHelper.isSetupDone() && AppConfig.iabReady) {
						if (!isProductBought(AppConfig.productId)) {
							billingHelper.purchase(AppConfig.productId);
						}
					} else {
						pendingMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>"
								+ " and connect network" + ", " + "^ _ ^";
						Message message = Message.obtain();
						toastHandler.sendMessage(message);
					}
				} else {
					pendingMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>"
							+ " and connect network" + " , " + " ^ _ ^";
					Message message = Message.obtain();
					toastHandler.sendMessage(message);
				}
			} else {
				AppConfig.iabReady = false;
				pendingMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>"
						+ " and connect network" + " , " + " ^ _ ^";
				Message message = Message.obtain();
				toastHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppConfig.iabReady = false;
		}

	}

	/**
	 * Stores the purchase outcome in AppConfig.haveBuy and "have_buy_static", then queues a
	 * success or failure message.
	 */
	@Override
	public void buyProductCall(boolean buyResult, String result) {
		try {
			if (buyResult) {
				AppConfig.haveBuy = true;
				editor.putBoolean("have_buy_static", AppConfig.haveBuy);
				editor.commit();
				pendingMessage = "<font color=\"#00bf12\">" + "Buy Success" + "</font>" + "  , " + " ^ _ ^";
				Message message = Message.obtain();
				toastHandler.sendMessage(message);

			} else {
				AppConfig.haveBuy = false;
				editor.putBoolean("have_buy_static", AppConfig.haveBuy);
				editor.commit();
				pendingMessage = "<font color=\"#00bf12\">" + "Buy Fail,please try again" + "</font>" + "  , " + " ^ _ ^";
				Message message = Message.obtain();
				toastHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A successful order destruction clears ownership. The editor null check lets this run even
	 * when no editor is set.
	 */
	@Override
	public void destroyOrderCall(boolean destoryResult, String result) {
		if (destoryResult) {
			AppConfig.haveBuy = false;
			if (editor != null) {
				editor.putBoolean("have_buy_static", AppConfig.haveBuy);
				editor.commit();
			}
		}

	}

	/**
	 * Decodes the whole image at full size from a content or file Uri. Returns null when the
	 * stream cannot be opened or decoded.
	 */
	private Bitmap loadBitmap(Uri resId) {
		Bitmap src = null;
		try {
			InputStream inStream = getContentResolver().openInputStream(resId);
			try {
				src = BitmapFactory.decodeStream(inStream);
			} finally {
				if (inStream != null) {
					inStream.close();
				}
			}
			return src;
		} catch (Exception e) {
			e.printStackTrace();
			src = null;
		}
		return src;
	}

	/**
	 * When launched with "set_image" and at least one contact is stored, it queues the show-edge
	 * broadcast 600 ms ahead, then finishes at once.
	 */
	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			if (setImageIndex != -1) {
				if (contactStore == null) {
					contactStore = new ContactDatabase(this);
				}
				AppConfig.contactCount = contactStore.getAll().size();
				if (AppConfig.contactCount != 0) {
					sendShowEdgeAndFinish();
				}
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the picked contact's name, phone numbers, last email and photo into slot which, saves
	 * it, and starts the bounce on that row. Without a phone number or name it shows a "no phone
	 * number" toast.
	 */
	private void saveContact(Cursor c, int which) {
		int hasPhoneNumber = c.getInt(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
		String name = "";
		String email = "";
		String numbers = "";
		String tophone = "";
		Bitmap photo = null;
		Uri contact = null;
		String contactString = "";
		String photoUriString = null;
		String photoThumbUriString = null;
		if (hasPhoneNumber > 0) {

			// Every later query filters on this contact id.
			contactString = c.getString(c.getColumnIndex(Contacts._ID));
			Cursor cursor = this.getContentResolver().query(Phone.CONTENT_URI, null,
					Phone.CONTACT_ID + " = " + contactString, null, null);

			// The full photo URI and the thumbnail URI are read from the contact row; later the
			// full one is preferred.
			Cursor cursorEmail = ContactActivity.this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] {
					ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI },
					ContactsContract.Contacts._ID + " = " + contactString, null, null);
			if (cursorEmail != null && cursorEmail.moveToFirst()) {
				photoUriString = cursorEmail.getString(1);
				photoThumbUriString = cursorEmail.getString(2);
			}
			cursorEmail.close();

			Cursor cursorAddress = ContactActivity.this.getContentResolver().query(
					android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					null,
					android.provider.ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactString, null, null);
			// An email row is skipped only when its address is non-null and empty. Otherwise it
			// overwrites email, so the last such row wins.
			while (cursorAddress != null && cursorAddress.moveToNext()) {
				String address = cursorAddress.getString(cursorAddress
						.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.DATA));
				if (address != null && TextUtils.isEmpty(address)) {
					continue;
				}
				email = address;
			}
			cursorAddress.close();

			// One row per phone number; name is overwritten per row, so it ends as the last row's
			// display name.
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
					int phoneNumberIndex = cursor.getColumnIndex(Phone.NUMBER);
					int phoneTypeIndex = cursor.getColumnIndex(Phone.TYPE);
					int phoneType = cursor.getInt(phoneTypeIndex);
					String phoneNumber = cursor.getString(phoneNumberIndex);

					// tophone keeps the first number seen and becomes the default for every phone
					// field.
					if (tophone != null && tophone.isEmpty()) {
						tophone = phoneNumber;
					}
					// Builds "type&number" entries joined by "#". Rows (2, "111") and (1, "222")
					// give "2&111#1&222". choosePhoneNumber later splits this string the same way.
					if (numbers != null && numbers.isEmpty()) {
						numbers = numbers + phoneType + "&" + phoneNumber;
					} else if (numbers != null) {
						numbers = numbers + "#" + phoneType + "&" + phoneNumber;
					}

					// The photo stream is opened for each phone row; the bitmap from the last row
					// is the one kept.
					Long mContactId = cursor.getLong(cursor.getColumnIndex(Data.CONTACT_ID));
					contact = ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactId);
					InputStream input = Contacts.openContactPhotoInputStream(ContactActivity.this.getContentResolver(), contact);
					try {
						photo = BitmapFactory.decodeStream(input);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					cursor.moveToNext();

				}
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		if (contactStore == null) {
			contactStore = new ContactDatabase(this);
		}
		// Creates the slot object when it is missing, so the fields below can be assigned.
		if (AppConfig.contacts[which] == null) {
			AppConfig.contacts[which] = new ContactInfo();
		}

		// Requires both a name and at least one number. A contact with HAS_PHONE_NUMBER 0 skips
		// the queries, leaves name empty and ends in the toast branch.
		if (name != null && !name.isEmpty() && numbers != null && !numbers.isEmpty()) {
			AppConfig.contacts[which].contactId = contactString;
			AppConfig.contacts[which].index = which;
			AppConfig.contacts[which].name = name;
			AppConfig.contacts[which].email = email;
			// All five phone fields start as the first number; choosePhoneNumber may replace them
			// later.
			AppConfig.contacts[which].phone = tophone;
			AppConfig.contacts[which].callPhone = tophone;
			AppConfig.contacts[which].smsPhone = tophone;
			AppConfig.contacts[which].videoPhone = tophone;
			AppConfig.contacts[which].otherPhone = tophone;
			AppConfig.contacts[which].allNumbers = numbers;
			// A "#" means more than one number. The chooser dialog is async, so its click runs
			// after this method has finished filling and saving the slot, and its save includes
			// the photo and URIs.
			if (numbers.contains("#")) {
				choosePhoneNumber(which, numbers);
			}

			AppConfig.contacts[which].photo = photo;
			if (photo != null) {
				Log.i("0802", "photo size " + photo.getWidth());
			}
			AppConfig.contacts[which].contactUri = contact;
			// The full-size photo URI wins over the thumbnail URI when both are present.
			if (photoUriString != null && !photoUriString.isEmpty()) {
				AppConfig.contacts[which].photoUri = Uri.parse(photoUriString);
			} else if (photoThumbUriString != null && !photoThumbUriString.isEmpty()) {
				AppConfig.contacts[which].photoUri = Uri.parse(photoThumbUriString);
			}

			AppConfig.contactCount++;
			contactStore.save(AppConfig.contacts[which]);

			if (photo == null) {
				Toast.makeText(this, R.string.set_photo, Toast.LENGTH_SHORT).show();
			}
			// The row is stored with the 666 offset and, after 800 ms, bounceRunnable animates
			// that row's avatar.
			setImageIndex = which + 666;

			if (setImageIndex != -1) {
				mainHandler.removeCallbacks(bounceRunnable);
				mainHandler.postDelayed(bounceRunnable, 800);

			}
		} else {
			Toast.makeText(this, R.string.have_not_phone_number, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Lets the user pick the default number from the "type&number#…" string built by saveContact,
	 * and writes it to every phone field of the slot.
	 */
	public void choosePhoneNumber(final int position, String input) {
		final String[] entries = input.split("#");
		final String[] items = new String[entries.length];
		int i = 0;
		for (String entry : entries) {
			String[] sp = entry.split("&");
			// Types "1", "2" and "3" are labelled Home, Mobile and Work, and any other type is
			// labelled Other. An entry without exactly one "&" is shown as is.
			if (sp.length == 2) {
				if (sp[0].equals("1")) {
					items[i] = "Home           " + sp[1];
				} else if (sp[0].equals("2")) {
					items[i] = "Mobile         " + sp[1];
				} else if (sp[0].equals("3")) {
					items[i] = "Work            " + sp[1];
				} else {
					items[i] = "Other           " + sp[1];
				}
				i++;
			} else {
				items[i] = entry;
				i++;
			}
		}
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("Select Default Phone")
				.setIcon(R.drawable.ic_launcher1)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						try {
							Toast.makeText(ContactActivity.this, items[item], Toast.LENGTH_SHORT).show();
							// Uses the text after "&" as the number; an entry without "&" is used
							// whole.
							if (entries[item].contains("&")) {

								AppConfig.contacts[position].callPhone = entries[item].split("&")[1];
								AppConfig.contacts[position].smsPhone = entries[item].split("&")[1];
								AppConfig.contacts[position].videoPhone = entries[item].split("&")[1];
								AppConfig.contacts[position].otherPhone = entries[item].split("&")[1];
								AppConfig.contacts[position].phone = entries[item].split("&")[1];
							} else {
								AppConfig.contacts[position].phone = entries[item];
								AppConfig.contacts[position].callPhone = entries[item];
								AppConfig.contacts[position].smsPhone = entries[item];
								AppConfig.contacts[position].videoPhone = entries[item];
								AppConfig.contacts[position].otherPhone = entries[item];
							}
							// Saves the slot again with the chosen number, on top of the record
							// saveContact stored with the first number.
							contactStore.save(AppConfig.contacts[position]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create();
		// The dialog cannot be cancelled by back or an outside touch, and the search key is
		// swallowed, so the user has to pick an entry.
		dlg.setCancelable(false);
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		if (!isFinishing()) {
			dlg.show();
		}

	}

	/**
	 * The bitmap is encoded as PNG, and the bytes are written into the display-photo directory of
	 * the first raw contact of the contact with this id. Returns false when no raw contact is
	 * found, or when opening or writing fails with an IOException.
	 */
	public boolean saveContactPhoto(long aContactId, Bitmap bitmap) {
		// PNG is lossless, so the quality value of 100 does not change the output.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, 100, baos);
		byte[] photo = baos.toByteArray();

		boolean photoWasSaved = false;
		long rawContactId = -1;
		// Takes the first raw contact returned for the contact id; further raw contacts are not
		// written.
		Cursor rawCursor = getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.CONTACT_ID + " = ?", new String[] { String.valueOf(aContactId) }, null);
		if (rawCursor != null) {
			if (rawCursor.moveToFirst()) {
				rawContactId = rawCursor.getLong(0);
			}
			rawCursor.close();
		}
		if (rawContactId == -1) {
			return false;
		}
		// The display-photo directory of that raw contact is opened for writing below.
		Uri photoURI = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId),
				RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
		Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, aContactId),
				RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
		try {
			// A failure to open the descriptor or write the bytes is caught as IOException and
			// leaves photoWasSaved false.
			AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor(photoURI, "rw");
			OutputStream os = afd.createOutputStream();
			os.write(photo);
			os.close();
			afd.close();
			photoWasSaved = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return photoWasSaved;
	}

	/**
	 * Runs only sendShowEdgeAndFinish's delayed broadcast; onDestroy clears it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Overlay row offering the rating unlock. showAddDialog shows it in place of the advert row
	 * when the rate helper's b() is false.
	 */
	public LinearLayout fiveStarLayout;
	LinearLayout advertLayout;
	public TextView fiveStarText;
	public RelativeLayout edgeDialogLayout;

	LinearLayout gotoFiveStarLayout;
	TextView gotoFiveStarText;
	/**
	 * Drives the rating flow. May be null when construction failed in onCreate; every use sits
	 * inside a try.
	 */
	fr.nicolaspomepuy.discreetapprate.a_2 rateHelper;
	InterstitialAd interstitialAd;
	/**
	 * Unlock and ad counter. Left null for buyers, so uses are guarded by !AppConfig.haveBuy.
	 */
	AdManager adCounter;

	private ScrollView scrollView;

	/**
	 * Holds the next message for toastHandler. Senders set it before sending, and the handler
	 * clears it after showing, so a message set twice before handling shows only the later text.
	 */
	private String pendingMessage;
	private TextView attentionText;
	private Animation scaleAnimation;
	private View timeLimitLayout;
	private HtmlMessageSender tipHelper;

	FacebookAdHelper facebookHelper;
	ImageView advertImage;
	/**
	 * Opened in onCreate, recreated lazily in onResume, saveContact and onBackPressed when null,
	 * and closed in onDestroy.
	 */
	private ContactDatabase contactStore;
	private ListView contactList;
	/**
	 * Shared loop counter used by onCreate, onResume, the adapter's notifyDataSetChanged and
	 * hideAllOptions, so these loops must not run nested.
	 */
	private int rowIndex;

	/**
	 * Same bounce as bounceRunnable. When the animation ends it opens the photo source dialog for
	 * row setImageIndex - 666, if that slot is filled.
	 */
	private final Runnable pickPhotoRunnable = new Runnable() {
		@Override
		public void run() {
			if (itemViews == null || itemViews[setImageIndex - 666] == null)
				return;
			View cellLayout = itemViews[setImageIndex - 666];
			if (cellLayout == null)
				return;
			View imageView = cellLayout.findViewById(com.facebook.R.id.image);
			if (imageView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				animatorSet = new AnimatorSet();
				animatorSet.play(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, -66).setDuration(155))
						.before(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, 0).setDuration(130));
				animatorSet.setInterpolator(new AccelerateInterpolator());

				animatorSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					// The row is computed again at animation end from setImageIndex, so the value
					// current at that moment is used.
					@Override
					public void onAnimationEnd(Animator animation) {
						try {
							// which is the plain row index, and the camera and gallery codes below
							// add 100 or 200 to it.
							int which = setImageIndex - 666;
							if (AppConfig.contacts[which].name != null && !AppConfig.contacts[which].name.isEmpty()
									&& AppConfig.contacts[which].phone != null && !AppConfig.contacts[which].phone.isEmpty()) {
								CharSequence[] cs = { getText(R.string.user_image_take_photo), getText(R.string.user_image_choose_photo) };

								AlertDialog dlg = new AlertDialog.Builder(ContactActivity.this)
										.setTitle(R.string.user_image_photo_selector)
										.setItems(cs, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int item) {
												// 这里item是根据选择的方式，
												// 在items数组里面定义了两种方式，拍照的下标为0
												if (item == 0) {

													if (StorageUtil.getStorageDir(ContactActivity.this) != null) {
														File dir = new File(StorageUtil.getStorageDir(ContactActivity.this), "/upload");
														if (!dir.exists()) {
															dir.mkdirs();
														}
														File ff = new File(dir, "tmp.jpeg");
														if (!ff.exists()) {
															try {
																ff.createNewFile();

															} catch (IOException e) {
																e.printStackTrace();
															}
														} else {
															ff.delete();
															try {
																ff.createNewFile();

															} catch (IOException e) {
																e.printStackTrace();
															}
														}
														cameraUri = Uri.fromFile(ff);
														photoPath = ff.getAbsolutePath();

														ContactActivity.this.gotoRequestContactPermission(new Runnable() {
															@Override
															public void run() {
																ContactActivity.this.requestStoragePermission(new Runnable() {
																	@Override
																	public void run() {

																		ContactActivity.this.requestCameraPermission(new Runnable() {
																			@Override
																			public void run() {
																				// 打开调用系统相机拍照

																				try {
																					Intent intent = new Intent(
																							MediaStore.ACTION_IMAGE_CAPTURE);
																					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

																					// Same camera request as in bindContactRow, using
																					// the row taken from setImageIndex.
																					startActivityForResult(intent, which
																							+ cameraRequestCode);
																				} catch (Exception e) {
																					e.printStackTrace();
																				}

																			}
																		}, false, true);
																	}
																}, false, true);
															}
														}, false, true);

													}
												} else if (item == 1) {
													ContactActivity.this.gotoRequestContactPermission(new Runnable() {
														@Override
														public void run() {
															ContactActivity.this.requestStoragePermission(new Runnable() {
																@Override
																public void run() {
																	Intent i = new Intent(Intent.ACTION_PICK,
																			android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
																	try {
																		startActivityForResult(i, which + galleryRequestCode);
																	} catch (Exception e) {
																		e.printStackTrace();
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
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				animatorSet.start();
			}
		}
	};

	/**
	 * Holds the most recent bounce. Each run replaces it with a new set; onDestroy ends the
	 * current one.
	 */
	AnimatorSet animatorSet = new AnimatorSet();

	/**
	 * Runs 1000 ms after a cropped photo is written. It re-reads the contact's photo URIs, saves
	 * the slot and refreshes the list; when launched with "set_image", it then broadcasts and
	 * finishes.
	 */
	private final Runnable loadContactRunnable = new Runnable() {
		@Override
		public void run() {
			Cursor cursor;
			String photoUriString = null;
			String photoThumbUriString = null;
			// Precondition: AppConfig.contacts[selectedIndex].contactId is numeric. The id is
			// parsed for the Uri and also inserted into the selection text.
			Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(AppConfig.contacts[selectedIndex].contactId));
			cursor = ContactActivity.this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_URI,
							ContactsContract.Contacts.PHOTO_THUMBNAIL_URI }, ContactsContract.Contacts._ID + " = " + AppConfig.contacts[selectedIndex].contactId,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				photoUriString = cursor.getString(1);
				photoThumbUriString = cursor.getString(2);
			}
			cursor.close();
			AppConfig.contacts[selectedIndex].contactUri = contact;
			// The full photo URI is preferred, with the thumbnail as fallback; if both are empty,
			// the old photoUri stays.
			if (photoUriString != null && !photoUriString.isEmpty()) {
				AppConfig.contacts[selectedIndex].photoUri = Uri.parse(photoUriString);
			} else if (photoThumbUriString != null && !photoThumbUriString.isEmpty()) {
				AppConfig.contacts[selectedIndex].photoUri = Uri.parse(photoThumbUriString);
			}

			contactStore.save(AppConfig.contacts[selectedIndex]);

			((BaseAdapter) contactList.getAdapter()).notifyDataSetChanged();
			contactList.invalidate();

			// The photo flow was started from outside this screen, so the activity hands back
			// through the broadcast once the photo is saved.
			if (setImageIndex != -1) {
				sendShowEdgeAndFinish();
			}

		}
	};

	/**
	 * Shows pendingMessage through tipHelper on the thread that created the activity. Messages
	 * with nothing pending are ignored.
	 */
	private Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {
				if (pendingMessage != null && tipHelper != null && !TextUtils.isEmpty(pendingMessage)) {

					tipHelper.showMessage(pendingMessage);
					// Cleared after showing, so an empty or repeated message does nothing until a
					// sender sets new text.
					pendingMessage = "";

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Created in onCreate. Its setup starts only from the overlay's purchase option, and
	 * onActivityResult routes billing results through it.
	 */
	public BillingHelper billingHelper = null;
	/**
	 * Product list passed to BillingHelper; onCreate fills it with the single AppConfig.productId.
	 */
	public ArrayList<String> productIds = null;
}
