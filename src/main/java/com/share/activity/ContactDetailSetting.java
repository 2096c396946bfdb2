/*
 * Shows and edits one entry of the shared AppConfig.appItems array, picked by the "which_persion"
 * intent extra, as a detail screen with one input per messaging channel. Each onResume calls
 * bindViews to look up the views and fill them from the entry, and each onPause copies non-empty
 * inputs back into the entry and persists it through PeopleProvider. A photo change runs camera or
 * gallery, then UCrop, then saveContactPhoto into the raw contact, then a delayed reload of the
 * photo URIs. A content observer posts to syncHandler, which compares raw-contact IDs and versions
 * against a snapshot kept in shared preferences and flags the shown entry for a rebuild from the
 * contacts provider on the next resume. Avatar colour choices are stored in preferences keyed by
 * the entry index.
 */
package com.share.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.nineoldandroids.view.ViewHelper;
import com.share.AppConfig;
import com.share.BaseActivity;
import com.share.ViewEffectAnimator;
import com.share.data.app.MyApplication;
import com.share.data.contacts.Contact;
import com.share.data.contacts.ContactsObserver;
import com.share.data.contacts.PeopleProvider;
import com.share.shareapp.BitmapTinter;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.font.ComplexTextUtils;
import com.share.shareapp.log.EventReporter;
import com.share.ui.MyEditText;
import com.smart.edge_screen_song.R;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the channel rows and their "more" buttons registered in
 * bindViews; the phone, message, WhatsApp, Viber and Tele ones all open the same number-choice
 * dialog.
 */
@SuppressLint("NewApi")
public class ContactDetailSetting extends BaseActivity implements OnClickListener,OnTouchListener {

	/**
	 * Only the first value is read in this class, as the starting colour of the custom colour
	 * picker when no custom colour has been saved for the entry.
	 */
	private static final int[] colorPalette = new int[] {-955103, -1396735, -9392626,-16732001, -15750429, -971158,-955103, -1396735, -9392626,-16732001, -15750429, -971158,-1, -6543440, -12758069};

	private PeopleProvider contactDb;
	private LinearLayout iconsLayout;
    private ImageView photoView;
	private ImageView phoneIcon, messageIcon, emailIcon,whatsAppIcon;
	private RelativeLayout phoneRow, viberRow, messageRow,emailRow,whatsappRow,skypeRow;
	private ImageView phoneImage, viberImage,  teleImage, messageImage,emailImage,whatsappImage,skypeImage;
	private TextView nameText, phoneText, viberText, teleText, messageText,emailText,whatsappText,skypeText;
	private MyEditText phoneInput, viberInput, teleInput, messageInput,emailInput,whatsappInput,skypeInput;
	private CheckBox phoneCheckBox, viberCheckBox, teleCheckBox, messageCheckBox,emailCheckBox,whatsappCheckBox;
	private ImageButton modifyButton,moreBtnPhone,moreBtnViber,moreBtnTele,moreBtnMessage,moreBtnEmail,moreBtnWhatsapp;

	/**
	 * Column 0 is the raw contact ID and column 1 its version; saveContactVersions and
	 * checkContactChanges read the cursor by these two positions.
	 */
	private static final String[] rawContactProjection = {ContactsContract.RawContacts._ID,
		ContactsContract.RawContacts.VERSION
	};

	private String idLogTag = "ABC";
	private String deleteLogTag = "DEL";
	// Receives the change notifications of the contacts observer
	private Handler syncHandler = new Handler() {
		// Only message code 1 starts a comparison and other codes are ignored; bindViews also
		// posts bounceRunnable on this same handler.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				checkContactChanges();
			}
		}
	};
	/**
	 * Runs the delayed reloadPhotoRunnable; onDestroy clears its pending callbacks before dropping
	 * the reference.
	 */
	private Handler uiHandler = new Handler();

	private ContactsObserver contactObserver;
	private SettingsManager contactManager;
	/**
	 * Set by checkReloadNeeded on the observer path and consumed once by onResume, so a rebuild
	 * happens only when the screen comes back to the front.
	 */
	private boolean needReload = false;

	/**
	 * Source image for startCrop, set either when the camera target file is created or from the
	 * gallery query; saved in onSaveInstanceState and restored in onCreate so a result that
	 * arrives after the activity is recreated still finds it.
	 */
	Uri cameraUri;
	String cameraFilePath;
	/**
	 * Request codes are the base plus the entry index, and onActivityResult recovers the index
	 * with a modulo; for example, a camera request for entry 4 is 104 and its crop request is 304.
	 * The index must stay below 100 for the scheme to work.
	 */
	private final int cameraRequestBase = 100;
	private final int galleryRequestBase = 200;
	private final int cropRequestBase = 300;
	/**
	 * Entry index that reloadPhotoRunnable reads; set from the crop result just before the
	 * runnable is posted.
	 */
	public int selectedIndex = 0;

	/**
	 * Filled by checkContactChanges with "id#version" strings; all three lists are cleared at the
	 * start of each comparison.
	 */
	ArrayList<String> changedContacts = new ArrayList<String>();
	ArrayList<String> deletedContacts = new ArrayList<String>();
	ArrayList<String> newContacts = new ArrayList<String>();

	/**
	 * Plays the press animation on tapped views; onPause stops any that are still running.
	 */
	private ViewEffectAnimator clickHelper;

	/**
	 * Shared by every run of bounceRunnable; onDestroy ends it and drops the reference.
	 */
	AnimatorSet photoAnimator = new AnimatorSet();
	/**
	 * Raises the photo 66 px over 155 ms, then drops it back to its rest position over 130 ms,
	 * with an accelerating curve; bindViews posts it only below Lollipop.
	 */
	private final Runnable bounceRunnable = new Runnable() {

		@Override
		public void run() {
			// photoView is only set once bindViews has run, so the check skips the bounce when the
			// views are not bound yet.
			if ((photoView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				photoAnimator.play(ObjectAnimator.ofFloat(photoView, View.TRANSLATION_Y, -66f).setDuration(155)).before(ObjectAnimator.ofFloat(photoView, View.TRANSLATION_Y, 0f).setDuration(130));

				photoAnimator.setInterpolator(new AccelerateInterpolator());


				photoAnimator.addListener(new Animator.AnimatorListener() {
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

				// Starts the raise and the drop in sequence, since the drop was chained with
				// before().
				photoAnimator.start();
			}
		}
	};
	/**
	 * Index into AppConfig.appItems; no method here checks its range, so the caller must pass a
	 * valid entry, and the default of -1 fails on first use.
	 */
	private int personIndex = -1;
	/**
	 * "email" or "skype" moves focus to that input and opens the keyboard in bindViews; any other
	 * value or null does nothing.
	 */
	private String hotKey = "";

	/**
	 * Starts the intent only from the runnable handed to gotoRequestContactPermission; non-null
	 * extras select the startActivity overload that takes a Bundle.
	 */
	public static void startActivityWithPermission(final BaseActivity activity,
			final Intent intent, final Bundle extras) {
		activity.gotoRequestContactPermission(new Runnable() {
			@Override public void run() {
				if (extras != null) {
					activity.startActivity(intent, extras);
				} else {
					activity.startActivity(intent);
				}
			}
		}, false, true);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera fields first, so a crop that follows a recreated activity still has
		// its source file.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("camera_uri");
			cameraFilePath = savedInstanceState.getString("camera_file_path");
		}
		// The extras set personIndex and hotKey, which bindViews, saveEdits and the reload code
		// all depend on.
		personIndex = getIntent().getIntExtra("which_persion", -1);
		hotKey = getIntent().getStringExtra("hot_key");

		setContentView(R.layout.people_detail_activity);

		View v = findViewById(R.id.status_bar);

		// The status-bar spacer view is shown only from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			v.setVisibility(View.VISIBLE);

		LinearLayout root = findViewById(R.id.root);
		// The bottom margin is the real screen height minus the usable height; for example, 2340
		// minus 2214 gives a margin of 126 px, which keeps the content above the navigation bar.
		if(AppConfig.hasNavigationBar){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();
			lp.bottomMargin = AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;
			root.setLayoutParams(lp);
		}

		contactDb = new PeopleProvider(this.getApplicationContext());

		// The observer reports through syncHandler, so change checks run as messages on the
		// handler's thread.
		contactObserver = new ContactsObserver(syncHandler);

		// The snapshot is written before the observer is registered, so any later notification
		// compares against the state from before it.
		saveContactVersions();
		registerObserver();

		if(!AppConfig.hasBought)
			contactManager = SettingsManager.getInstance(getApplicationContext());

		clickHelper = new ViewEffectAnimator();

		try{
			// Logs the class name; a failure is reported and does not stop onCreate.
			EventReporter.logInfo(""+getLocalClassName());
		}
		catch(Exception e){
			EventReporter.reportError(e);
		}

	}

	/**
	 * Загрузить картинку
	 */
	private Bitmap loadBitmap(Uri imagePath) {
		// Decodes the stream with BitmapFactory; any exception is reported and null is returned,
		// and null also comes back when the data is not a decodable image.
		try {
			InputStream in = getContentResolver().openInputStream(imagePath);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (in != null) {
				in.close();
			}
			return bitmap;
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
		return null;
	}

	/**
	 * Maps a contact ID to the ID of the first raw contact row the query returns. If there is no
	 * row or the cursor is null, it returns the contact ID itself, parsed as a long; a non-numeric
	 * ID throws NumberFormatException.
	 */
	private long findRawContactId(String contactId) {
		long rawId = Long.parseLong(contactId);
		Cursor c = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] {ContactsContract.RawContacts._ID},
				ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] {contactId}, null);
		if (c != null) {
			if (c.moveToFirst()) rawId = c.getLong(0);
			c.close();
		}
		return rawId;
	}

	/**
	 * Сохранить аватар контакта
	 */
	public boolean saveContactPhoto(long contactId, Bitmap bitmap) {
		// The argument is used as a raw contact ID, which is what onActivityResult passes through
		// findRawContactId. The bitmap is encoded as PNG, for which the quality value has no
		// effect.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		Uri uri = Uri.withAppendedPath(
				ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
						contactId),
				ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
		Uri photoUri = Uri.withAppendedPath(
				ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
						contactId),
				ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
		AssetFileDescriptor fd = null;
		try {
			// Opens the raw contact's display-photo entry for read and write and streams the PNG
			// bytes into it.
			fd = getContentResolver().
					openAssetFileDescriptor(uri, "rw");

			OutputStream os = fd.createOutputStream();
			os.write(byteArray);
			os.close();
			fd.close();
			// True only when the whole write and close succeed; an IOException is reported, the
			// descriptor is closed if it was opened, and false is returned.
			return true;
		} catch (IOException e) {
			EventReporter.reportError(e);
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException ce) {
					EventReporter.reportError(ce);
				}
			}
			return false;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, which leaves any earlier photo untouched.
		if (resultCode == RESULT_OK) {
            // The bases are tested from the highest down because a crop code such as 304 is also
            // at least 200 and at least 100.
            if (requestCode >= 300) {
                // UCrop.getOutput reads the cropped file's URI from the result intent; when it is
                // null nothing is saved.
                Uri resultUri = UCrop.getOutput(data);
                if(resultUri != null) {
                    Bitmap bitmap = loadBitmap(resultUri);
                    // Recovers the entry index, for example 304 % 300 = 4.
                    int which = requestCode%300;
                    Log.i("0802","requestCode>=300 which " + which);
                    if (bitmap != null) {
                        // The photo goes to the entry's raw contact, and the bitmap is recycled
                        // right after because only the provider copy is needed.
                        saveContactPhoto (findRawContactId(AppConfig.appItems[which].id), bitmap);
                        bitmap.recycle();
                    }
                    selectedIndex = which;
                    // Removing the pending callback first makes several crop results in quick
                    // succession produce a single reload, one second after the last.
                    uiHandler.removeCallbacks(reloadPhotoRunnable);
                    uiHandler.postDelayed(reloadPhotoRunnable, 1000);
                }
            } else if (requestCode >= 200) {
                // choose photo
                try {
                    // Recovers the entry index, for example 205 % 100 = 5.
                    int which = requestCode%100;

                    // A missing result intent or a null cursor returns quietly, so no crop starts.
                    if(data == null)return;

                    Uri pickedImage = data.getData();

                    // Let's read picked image path using content resolver
                    String[] filePath = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
                    if(cursor == null)return;

                    try {
                        cursor.moveToFirst();
                        cameraFilePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    } finally {
                        cursor.close();
                    }
                    // Points cameraUri at the picked file, because startCrop reads its source from
                    // cameraUri and its destination folder from cameraFilePath.
                    cameraUri = Uri.fromFile(new File(cameraFilePath));

                    try{
                        startCrop(which);
                    }
                    catch(Exception ex){
                        EventReporter.reportError(ex);
                    }
                } catch(Exception e) {
                    EventReporter.reportError(e);
                }
            } else if (requestCode >= 100) {
                // capture photo

                Log.i("0802","requestCode>=100");
                // The camera wrote straight to cameraUri through EXTRA_OUTPUT, so the crop can
                // start right away; for example, 104 % 100 gives entry 4.
                int which =requestCode%100;
                try{
                    startCrop(which);
                }
                catch(Exception ex){
                    EventReporter.reportError(ex);
                }
            }
        }

    }

	/**
	 * Runs after a new photo is saved. It re-reads the contact's full-size and thumbnail photo
	 * URIs, prefers the full-size one, keeps the old photoLargerUri when both are empty, persists
	 * the entry and redraws the avatar.
	 */
	private Runnable reloadPhotoRunnable = new Runnable() {
		@Override
		public void run() {
			// The contact URI is built from the entry's id, which is also the filter value of the
			// query below; a non-numeric id throws here.
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(AppConfig.appItems[selectedIndex].id));

			Cursor photoCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
					ContactsContract.Contacts._ID + " = " + AppConfig.appItems[selectedIndex].id, null, null);
			String photoPath = null;
			String thumbPath = null;
			if (photoCursor != null && photoCursor.moveToFirst()) {
				photoPath = photoCursor.getString(1);
				thumbPath = photoCursor.getString(2);
			}
			// The cursor is closed whether or not a row was found.
			photoCursor.close();

			AppConfig.appItems[selectedIndex].photoUri = photoUri;
			if (photoPath != null && !photoPath.isEmpty()) {
				AppConfig.appItems[selectedIndex].photoLargerUri = Uri.parse(photoPath);
			} else if (thumbPath != null && !thumbPath.isEmpty()) {
				AppConfig.appItems[selectedIndex].photoLargerUri = Uri.parse(thumbPath);
			}
			contactDb.saveContact(AppConfig.appItems[selectedIndex]);
			loadAvatar(photoView, selectedIndex);
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared before the rebuild so that one change causes one reload.
		if (needReload) {
			needReload = false;
			reloadContact();
		}

		// Views are looked up and refilled on every resume, so values changed by a reload or a
		// dialog are shown again.
		bindViews();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These two keys are the ones onCreate reads back.
		outState.putParcelable("camera_uri", cameraUri);
		outState.putString("camera_file_path", cameraFilePath);
	}

	@Override
	protected void onPause() {
    	// Saving comes first, so the current inputs reach the entry and the database every time
    	// the screen leaves the foreground.
    	saveEdits();
		super.onPause();
		clickHelper.stopAll();
	}

	@Override
	protected void onDestroy() {
		Log.i("cj0407","ContactDetailSetting onDestory");
		try{
			// The observer is released and unregistered before the handler it posts to is dropped;
			// an unregister failure is reported and does not stop the cleanup.
			if (contactObserver != null) {
				contactObserver.release();

				try {
					getContentResolver().unregisterContentObserver(contactObserver);
				} catch (Throwable e) {
					EventReporter.reportError(e);
				}

				contactObserver = null;
			}

			// Clears pending messages and runnables on both handlers, including bounceRunnable and
			// reloadPhotoRunnable, before the references are nulled.
			syncHandler.removeCallbacksAndMessages(null);
			uiHandler.removeCallbacksAndMessages(null);
			syncHandler = null;
			uiHandler = null;

			// Closes the database helper; any exception in this block is reported and
			// super.onDestroy still runs.
			contactDb.close();
			contactDb = null;
			photoAnimator.end();
			photoAnimator = null;
		}
		catch(Exception e){
			Log.i("cj0407","ContactDetailSetting Exception onDestory");
			EventReporter.reportError(e);
		}

		super.onDestroy();
	}


	@Override
	protected void finalize() throws Throwable {
		// Only logs when the instance is collected.
		super.finalize();
		Log.d("cj0407", "====ContactDetailSetting has been recycled! " + this.hashCode());
	}

	private void registerObserver() {
		try {
			// With notifyForDescendants set to true, changes under any raw-contact URI below this
			// one also reach the observer.
			getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contactObserver);
		} catch (Throwable e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * Чтобы получить контакт версий на диске и их идентификаторы
	 */
	private void saveContactVersions() {
		// Builds two parallel "#"-terminated lists; for example, IDs 12 and 15 with versions 3 and
		// 7 are stored as "12#15#" and "3#7#".
		String iDString = "";
		String versionString = "";
		Cursor idCursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				rawContactProjection,
				"deleted==0 and 1==dirty",
				null, null);

		// When the query returns null, nothing is written and the previous snapshot stays.
		if(idCursor != null){
			while (idCursor.moveToNext()) {
				iDString += idCursor.getString(0) + "#";
				versionString += idCursor.getString(1) + "#";
				Log.v(idLogTag, "ID: " + idCursor.getString(0));
				Log.v(idLogTag, "Version: " + idCursor.getString(1));
			}
			SharedPreferences sprefs = ((MyApplication)this.getApplicationContext()).preferences;
			SharedPreferences.Editor  seditor = ((MyApplication)this.getApplicationContext()).editor;


			seditor.putString("id", iDString);
			seditor.putString("version", versionString);
			// commit writes synchronously, so the snapshot is on disk before the observer is
			// registered.
			seditor.commit();
			idCursor.close();
		}

	}

	private void checkContactChanges() {
		// The lists are cleared first so each run describes only the current difference.
		changedContacts.clear();
		deletedContacts.clear();
		newContacts.clear();

		// Открыть SharedPreferences
		SharedPreferences sprefs = ((MyApplication)this.getApplicationContext()).preferences;
		String iDString = sprefs.getString("id", "") ;
		String versionString = sprefs.getString("version", "");
		// String.split drops trailing empty strings, so "12#15#" gives two IDs; an empty stored
		// string still gives one empty element, which ends up in deletedContacts as "#".
		String[] iDArray = iDString.split("#");
		String[] versionArray = versionString.split("#");

		// Контакт и версии хранятся в данный момент
		ArrayList<String> currentIDList = new ArrayList<String>();
		ArrayList<String> currentVersionList = new ArrayList<String>();

		// Получите данные в данный момент
		Cursor idCursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				rawContactProjection,
				"deleted==0 and 1==dirty",
				null, null);

		while(idCursor.moveToNext()) {
			currentIDList.add(idCursor.getString(0));
			currentVersionList.add(idCursor.getString(1));
		}

		idCursor.close();

		// Проверка
		for(int i = 0; i < iDArray.length; i++) {
			// j is declared outside the loop so its final value tells whether a match was found.
			int j = 0;
			int size = currentIDList.size();
			for(; j < size; j++) {
				if(iDArray[i].equals(currentIDList.get(j))) {
					// Не cопоставляется
					if(!versionArray[i].equals(currentVersionList.get(j))) {
						changedContacts.add(currentIDList.get(j) + "#" + currentVersionList.get(j));
						currentIDList.remove(j);
						currentVersionList.remove(j);
						break;
					}

					// Сопоставлено
					else if(versionArray[i].equals(currentVersionList.get(j))) {
						currentIDList.remove(j);
						currentVersionList.remove(j);
						break;
					}
				}
			}

			// удалено
			if(j >= size) {
				deletedContacts.add(iDArray[i] + "#" + versionArray[i]);
				Log.v(deleteLogTag, iDArray[i] + " " +  versionArray[i]);
			}

		}

		// добавлено
		int size = currentIDList.size();
		for(int i = 0; i < size; i++)
			newContacts.add(currentIDList.get(i) + "#" + currentVersionList.get(i));

		// Only the changed list feeds the reload decision.
		checkReloadNeeded();
	}

	/**
	 * Проверить, следует ли обновить данные
	 */
	private void checkReloadNeeded() {
		// A changed entry whose ID part equals the shown entry's id sets needReload; the rebuild
		// itself waits for the next onResume.
		for(String item : changedContacts) {
			String[] array = item.split("#");
			if (array != null && array[0] != null && !array[0].isEmpty()) {
				if (array[0].equals(AppConfig.appItems[personIndex].id)) {
					Log.i("0527", "need reload");
					needReload = true;
				}
			}
		}
	}

	/**
	 * Перезагрузить контакт
	 */
	private void reloadContact() {
    	    // Rebuilds the shown entry from the contacts provider: name and numbers from the phone
    	    // rows, the last non-empty email, and the photo and its URIs. It writes the entry only
    	    // when both a name and at least one number were found.
    	    String name = "";
            String number = "";
            String numbers1 = "";
	    Uri photoUri = null;
	    Bitmap photo = null;

		int which = personIndex;

		String varId = AppConfig.appItems[which].id;

    	    // The contact ID is appended straight into the selection, so it must be numeric.
    	    Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + varId, null, null);

		Cursor photoCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
				ContactsContract.Contacts._ID + " = " + varId, null, null);
		String photoPath = null;
		String thumbPath = null;
		// Same preference as reloadPhotoRunnable: the full-size photo URI first, the thumbnail
		// second.
		if (photoCursor != null && photoCursor.moveToFirst()) {
			photoPath = photoCursor.getString(1);
			thumbPath = photoCursor.getString(2);
		}
		photoCursor.close();

		String email1 = "";
		Cursor emaiCurcor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID+" = " + varId, null, null);

		// When several rows exist, the last non-empty email wins; empty rows never overwrite an
		// earlier value.
		while (emaiCurcor != null && emaiCurcor.moveToNext()) {
			String emailt = emaiCurcor.getString(emaiCurcor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			if (!TextUtils.isEmpty(emailt)) {
				email1 = emailt;
			}
		}
		emaiCurcor.close();

		Log.i("0523cj", "email " + email1);

		// Each row overwrites name, number is set only from the first row, and numbers1 collects
		// "type&number" pairs joined by "#"; for example, a mobile row A and then a home row B
		// give "2&A#1&B".
		if(cursor != null && cursor.moveToFirst()){
			while(cursor.isAfterLast() == false){
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                int column1 = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int column2 = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String phoneNumber = cursor.getString(column1);
                // The first number becomes the default one
                if(number!=null&&number.isEmpty())number = phoneNumber;

                if(numbers1!=null&&numbers1.isEmpty())
                	numbers1 += column2+"&"+phoneNumber;
                else if(numbers1!=null)
                	numbers1 += "#"+column2+"&"+phoneNumber;

                Long pictureId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                // pictureId is the contact ID, so each row opens the same contact photo and the
                // last decode is kept; a failed decode is reported and leaves photo as it was.
                photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, pictureId);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), photoUri);
                try {
                    photo = BitmapFactory.decodeStream(input);
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
					EventReporter.reportError(e);
				}

                cursor.moveToNext();
			}

		}

		if(!cursor.isClosed()){
			cursor.close();
		}

		// Check DB object
		if(contactDb == null)
			contactDb = new PeopleProvider(this.getApplicationContext());
		if(AppConfig.appItems[which]==null)
			AppConfig.appItems[which] = new Contact();

		// Without a name or a number the entry is left unchanged and a toast says there is no
		// phone number.
		if(name!=null&&!name.isEmpty()&&numbers1!=null&&!numbers1.isEmpty()){

			AppConfig.appItems[which].id=varId;
			AppConfig.appItems[which].line=which;
			AppConfig.appItems[which].name=name;

			AppConfig.appItems[which].email = email1;
			// Every channel is reset to the first number found, which discards any per-channel
			// numbers set earlier.
			AppConfig.appItems[which].number=number;
			AppConfig.appItems[which].numMessage=number;
			AppConfig.appItems[which].numWhatsapp=number;
			AppConfig.appItems[which].numViber=number;
			AppConfig.appItems[which].numTele=number;

			AppConfig.appItems[which].numberAlls=numbers1;
			// With more than one number, the user picks the default from a dialog, which
			// overwrites the channel numbers set here.
			if(AppConfig.appItems[which].numberAlls.contains("#"))
				chooseDefaultPhone(which,numbers1);


			AppConfig.appItems[which].photo=photo;
			AppConfig.appItems[which].photoUri=photoUri;

			if (photoPath != null && !photoPath.isEmpty()) {
				AppConfig.appItems[which].photoLargerUri = Uri.parse(photoPath);
			} else if (thumbPath != null && !thumbPath.isEmpty()) {
				AppConfig.appItems[which].photoLargerUri = Uri.parse(thumbPath);
			}

			// Counts completed rebuilds in shared static state.
			AppConfig.contactReloadCount++;

			contactDb.saveContact(AppConfig.appItems[which]);

			// A toast prompts for a photo when the contact has none.
			if (photo == null) {
				Toast.makeText(this, R.string.set_photo, Toast.LENGTH_LONG).show();
			}

		}

		else {
			Toast.makeText(this, R.string.have_not_phone_number, Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Crops cameraUri to a square of at most 600x600 and writes it beside the source with a "tmp_"
     * prefix; for example, ".../upload/tmp.jpeg" becomes ".../upload/tmp_tmp.jpeg". cameraFilePath
     * must be set, or File throws.
     */
    private void startCrop(int which) {
        Uri imagePath = cameraUri;

        File file = new File(cameraFilePath);
        String newPath = file.getParentFile().getAbsolutePath() + "/tmp_" + file.getName();
        Uri destination = Uri.fromFile(new File(newPath));
        final UCrop uCrop = UCrop.of(imagePath, destination);

        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(1, 2, 3);
        // The toolbar and status bar of the crop screen use the base library's primary colour.
        int colorPrimary = ActivityCompat.getColor(this, com.solderia.lib_base.R.color.colorPrimary);
        options.setToolbarColor(colorPrimary);
        options.setStatusBarColor(colorPrimary);
        options.setFreeStyleCropEnabled(false);

        // The request code is cropRequestBase plus the entry index, which onActivityResult decodes
        // with % 300.
        uCrop.withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(600, 600)
                .start(this, which + cropRequestBase);
    }

	/**
	 * Copies each bound input into the entry only when it is non-empty, so clearing a field keeps
	 * the previous value. Null inputs mean bindViews has not bound them, and that field is
	 * skipped; the entry is persisted in every case.
	 */
	private void saveEdits() {
		if(emailInput!=null){
			String num_email= emailInput.getText().toString();

			Log.i("0522", "email " + num_email);
			
			if(num_email != null && !num_email.isEmpty()){
				AppConfig.appItems[personIndex].email = num_email;
				Log.i("0522", "peoples[which_persion].email " + AppConfig.appItems[personIndex].email);
			}
		}
		
		if(skypeInput!=null){
			String num_skype= skypeInput.getText().toString();

			Log.i("0522", "skype " + num_skype);
			
			if(num_skype != null && !num_skype.isEmpty()){
				AppConfig.appItems[personIndex].skype = num_skype;
				Log.i("0522", "peoples[which_persion].skype " + AppConfig.appItems[personIndex].skype);
			}
		}

		if(phoneInput!=null){
			String	num_phone = phoneInput.getText().toString();

			Log.i("0522", "num_phone " + num_phone);

			if(num_phone != null && !num_phone.isEmpty()){
				AppConfig.appItems[personIndex].number = num_phone;
				Log.i("0522", "peoples[which_persion].number " + AppConfig.appItems[personIndex].number);
			}
		}

		if(messageInput!=null){
			String	num_message = messageInput.getText().toString();

			Log.i("0522", "num_message " + num_message);

			if(num_message != null && !num_message.isEmpty()){
				AppConfig.appItems[personIndex].numMessage = num_message;
				Log.i("0522", "peoples[which_persion].num_message " + AppConfig.appItems[personIndex].numMessage);
			}
		}

		if(whatsappInput!=null){
			String num_whatsapp = whatsappInput.getText().toString();

			Log.i("0522", "num_whatsapp " + num_whatsapp);

			if(num_whatsapp != null && !num_whatsapp.isEmpty()){
				AppConfig.appItems[personIndex].numWhatsapp = num_whatsapp;
				Log.i("0522", "peoples[which_persion].num_whatsapp " + AppConfig.appItems[personIndex].numWhatsapp);
			}
		}

		if(viberInput!=null){
			String num_viber = viberInput.getText().toString();

			Log.i("0522", "num_viber " + num_viber);

			if(num_viber != null && !num_viber.isEmpty()){
				AppConfig.appItems[personIndex].numViber= num_viber;
				Log.i("0522", "peoples[which_persion].num_viber " + AppConfig.appItems[personIndex].numViber);
			}
		}

		if(teleInput!=null){
			String	num_tele = teleInput.getText().toString();

			Log.i("0522", "num_tele " + num_tele);

			if(num_tele != null && !num_tele.isEmpty()){
				AppConfig.appItems[personIndex].numTele = num_tele;
				Log.i("0522", "peoples[which_persion].num_tele " + AppConfig.appItems[personIndex].numTele);
			}
		}

		// Persists even when no field changed, so an entry at personIndex must exist.
		contactDb.saveContact(AppConfig.appItems[personIndex]);
	
	}

	@SuppressWarnings("deprecation")
	void bindViews() {

		// Without the shared array there is nothing to bind; any exception later in the block is
		// reported and leaves the remaining views unbound.
		if(AppConfig.appItems == null){
			return;
		}

		try{
			final Contact contact = AppConfig.appItems[personIndex];
			nameText = findViewById(R.id.people_name);
			if (contact.name != null) {
				nameText.setText(contact.name);
			}
			modifyButton = findViewById(R.id.people_modify);
			modifyButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					clickHelper.animatePress(findViewById(R.id.people_name));
					clickHelper.animatePress(findViewById(R.id.people_modify));

					// The system contact editor opens only when the entry has a contact id.
					if (contact.id != null && !contact.id.isEmpty()) {
						Intent modifyContact = new Intent(Intent.ACTION_EDIT,
								Uri.parse("content://com.android.contacts/contacts/" + contact.id));
						startActivity(modifyContact);
					}
				}
			});
			photoView = findViewById(R.id.people_photo);

			// Removing the previous callback keeps repeated resumes from queuing several bounces.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				this.syncHandler.removeCallbacks(bounceRunnable);
				this.syncHandler.postDelayed(bounceRunnable, 800);
			}

			loadAvatar(photoView, personIndex);

			this.photoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConfig.animateTranslateY(photoView);

					// The photo menu is offered only when the entry has both a name and a number.
					if(AppConfig.appItems[personIndex].name!=null&&!AppConfig.appItems[personIndex].name.isEmpty()&&AppConfig.appItems[personIndex].number!=null&&!AppConfig.appItems[personIndex].number.isEmpty()){
						final CharSequence[] items = {
							getText(R.string.user_image_take_photo),
							getText(R.string.user_image_choose_photo)
						};

						new AlertDialog.Builder(ContactDetailSetting.this)
							.setTitle(R.string.user_image_photo_selector)
							.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									if (item == 0) {
										//Take photo
										if(MyApplication.getInstance().getStorageDirectory() == null)return;

										File dir = new File(MyApplication.getInstance().getStorageDirectory(), "/upload");
										if (!dir.exists()) {
											dir.mkdirs();
										}

										// Any old tmp.jpeg is deleted and recreated, so the
										// capture target starts empty; creation errors are
										// reported but do not stop the capture.
										File destination = new File(dir, "tmp.jpeg");
										if (!destination.exists()) {
											try {
												destination.createNewFile();
											} catch (IOException e) {
												EventReporter.reportError(e);
											}
										} else {
											destination.delete();
											try {
												destination.createNewFile();
											} catch (IOException e) {
												EventReporter.reportError(e);
											}
										}
										// The camera fields are set before the permission chain so
										// onActivityResult and startCrop can use them.
										cameraUri = Uri.fromFile(destination);
										cameraFilePath = destination.getAbsolutePath();

										// Contact, then storage, then camera permission are
										// requested in that order, and each step runs the next
										// only from its runnable.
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
			                                                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			                                                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

			                                                        // Camera request code is 100 plus the entry index.
			                                                        startActivityForResult(captureIntent, cameraRequestBase + personIndex);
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
										//Choose from gallery
										gotoRequestContactPermission(new Runnable() {
											@Override
											public void run() {
												requestStoragePermission(new Runnable() {
													@Override
													public void run() {
														Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
														try {
															// Gallery request code is 200 plus the entry index,
															// decoded later with % 100.
															startActivityForResult(intent, galleryRequestBase + personIndex);
														} catch (Exception e) {
															EventReporter.reportError(e);
														}
													}
												}, false, true);
											}
										}, false, true);
									}
								}
							}).create().show();
					}
				}
			});

			iconsLayout = findViewById(R.id.icons_people_detail);
			// An empty listener makes the layout clickable, so taps on its empty area are consumed
			// by it.
			iconsLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			phoneIcon = findViewById(R.id.phone_icon);
			messageIcon = findViewById(R.id.message_icon);
			emailIcon = findViewById(R.id.email_icon);
			whatsAppIcon = findViewById(R.id.whats_app_icon);
			moreBtnMessage = findViewById(R.id.more_btn_message);


			phoneImage = findViewById(R.id.phone_image);
			phoneText = findViewById(R.id.phone_text);
			phoneInput = findViewById(R.id.phone_detail);
			// Channel inputs are filled from the entry every time; email and Skype are set only
			// when non-empty, so the layout text stays otherwise.
			phoneInput.setText(contact.number);
			phoneCheckBox = findViewById(R.id.phone_checkbox);
			moreBtnPhone = findViewById(R.id.more_btn_phone);


			messageImage = findViewById(R.id.message_image);
			messageText = findViewById(R.id.message_text);
			messageInput = findViewById(R.id.message_detail);
			messageInput.setText(contact.numMessage);
			messageCheckBox = findViewById(R.id.message_checkbox);
			moreBtnMessage = findViewById(R.id.more_btn_message);

			viberImage = findViewById(R.id.viber_image);
			viberText = findViewById(R.id.viber_text);

			viberInput = findViewById(R.id.viber_detail);
			viberInput.setText(contact.numViber);
			viberCheckBox = findViewById(R.id.viber_checkbox);
			moreBtnViber = findViewById(R.id.more_btn_viber);

			teleImage = findViewById(R.id.tele_image);
			teleText = findViewById(R.id.tele_text);
			teleInput = findViewById(R.id.tele_detail);
			teleInput.setText(contact.numTele);
			teleCheckBox = findViewById(R.id.tele_checkbox);
			moreBtnTele = findViewById(R.id.more_btn_tele);

			emailImage = findViewById(R.id.email_image);
			emailText = findViewById(R.id.email_text);
			emailInput = findViewById(R.id.email_detail);

			skypeImage = findViewById(R.id.skype_image);
			skypeText = findViewById(R.id.skype_text);
			skypeInput = findViewById(R.id.skype_detail);
			Log.i("0522","which_persion "+personIndex+" "+ AppConfig.appItems[personIndex].email);
			if(AppConfig.appItems[personIndex].email != null && !AppConfig.appItems[personIndex].email.isEmpty())
				emailInput.setText(AppConfig.appItems[personIndex].email);
			if(AppConfig.appItems[personIndex].skype != null && !AppConfig.appItems[personIndex].skype.isEmpty())
				skypeInput.setText(AppConfig.appItems[personIndex].skype);
			emailCheckBox = findViewById(R.id.email_checkbox);
			moreBtnEmail = findViewById(R.id.more_btn_email);


			whatsappImage = findViewById(R.id.whatsapp_image);
			whatsappText = findViewById(R.id.whatsapp_text);
			whatsappInput = findViewById(R.id.whatsapp_detail);
			whatsappInput.setText(contact.numWhatsapp);
			whatsappCheckBox = findViewById(R.id.whatsapp_checkbox);
			moreBtnWhatsapp = findViewById(R.id.more_btn_whatsapp);

			phoneRow = findViewById(R.id.phone_rl);
			viberRow = findViewById(R.id.viber_rl);
			messageRow = findViewById(R.id.message_rl);
			emailRow = findViewById(R.id.email_rl);
			whatsappRow = findViewById(R.id.whatsapp_rl);
			skypeRow = findViewById(R.id.skype_rl);
			
			// Every registered row and "more" button goes to onClick, which decides by view ID.
			skypeRow.setOnClickListener(this);
			
			phoneRow.setOnClickListener(this);
			viberRow.setOnClickListener(this);
			messageRow.setOnClickListener(this);
			emailRow.setOnClickListener(this);
			whatsappRow.setOnClickListener(this);

			moreBtnPhone.setOnClickListener(this);
			moreBtnViber.setOnClickListener(this);
			moreBtnTele.setOnClickListener(this);
			moreBtnMessage.setOnClickListener(this);
			moreBtnEmail.setOnClickListener(this);
			moreBtnWhatsapp.setOnClickListener(this);
			
			//Focus Edit

			if(hotKey != null && hotKey.equals("email")){
				emailInput.setFocusable(true);
				emailInput.setFocusableInTouchMode(true);
				emailInput.requestFocus();

				final Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					public void run()
					{
						InputMethodManager inputManager = (InputMethodManager)emailInput.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(emailInput, 0);
						timer.cancel();
					}

				}, 600);
			}

			if(hotKey != null && hotKey.equals("skype")){
				skypeInput.setFocusable(true);
				skypeInput.setFocusableInTouchMode(true);
				skypeInput.requestFocus();

				final Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					public void run()
					{
						InputMethodManager inputManager = (InputMethodManager)skypeInput.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(skypeInput, 0);
						timer.cancel();
					}

				}, 600);
			}

			// Positions 0 to 5 are loaded by AppConfig.loadContactIcon and choose a stored colour
			// index; position 6 gets a white-tinted bitmap and opens the custom colour picker.
			final ImageView[] icons = {(ImageView) findViewById(R.id.phone_icon), (ImageView) findViewById(R.id.message_icon),
					(ImageView) findViewById(R.id.email_icon), (ImageView) findViewById(R.id.whatsapp_icon), (ImageView) findViewById(R.id.skype_icon),
					(ImageView) findViewById(R.id.viber_icon), (ImageView) findViewById(R.id.tele_icon)};
			icons[6].setImageBitmap(BitmapTinter.createTintedBitmap(this, R.drawable.homescreen_folder_color, Color.WHITE));
			final int colorIndex = personIndex;
			// Stored under "color_list_" plus the entry index, defaulting to index % 6; for
			// example, entry 8 defaults to 2. A stored 6 means a custom colour is active, and then
			// no icon gets the selection mark.
			int selectedColor = preferences.getInt("color_list_" + colorIndex, colorIndex % 6);
			for (int i = 0; i < icons.length; i++) {
				if (i != 6) {
					AppConfig.loadContactIcon(getApplicationContext(), icons[i], i);
				}
				if (i == selectedColor && i != 6) {
					icons[i].setImageResource(R.drawable.color_view_select);
				}
				// Copied into a final local so each listener keeps its own icon position.
				final int position = i;

				icons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (position != 6) {
							try {
								// Clears the mark on the previous choice unless it was the custom
								// colour, which has no marked icon.
								int prev = preferences.getInt("color_list_" + colorIndex, colorIndex % 6);
								if (prev != 6) {
									icons[prev].setImageDrawable(null);
								}
							} catch (Exception e) {
								EventReporter.reportError(e);
							}
							try {
								// Positions here are 0 to 5, so the modulo leaves the position
								// unchanged; the avatar is redrawn right away.
								editor.putInt("color_list_" + colorIndex, position % 6);
								editor.commit();
								loadAvatar(photoView, personIndex);
								if (position != 6) {
									icons[position].setImageResource(R.drawable.color_view_select);
								}
							} catch (Exception e) {
								EventReporter.reportError(e);
							}
						} else {
							try {
								int selectedColor = preferences.getInt("color_list_" + colorIndex, colorIndex % 6);
								// Below 6 means no custom colour is active, so the picker opens on
								// colorPalette[0].
								if (selectedColor < 6) {
									showColorPicker(icons, colorIndex, colorPalette[0]);
								} else {
									int prevColor = preferences.getInt("color_value_custom_" + colorIndex, colorPalette[0]);
									showColorPicker(icons, colorIndex, prevColor);
								}
							} catch (Exception e) {
								EventReporter.reportError(e);
							}
						}
					}
				});
				// Dims the icon to half alpha on press and restores it on any other event except a
				// move; returning false lets the click still fire.
				icons[i].setOnTouchListener(new OnTouchListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							if (icons[position] != null) {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
									icons[position].setAlpha(0.5f);
								}else {
									ViewHelper.setAlpha(icons[position], 0.5f);
								}
							}

						}else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_DOWN) {
							if (icons[position] != null) {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
									icons[position].setAlpha(1f);
								}else {
									ViewHelper.setAlpha(icons[position], 1f);
								}
							}
						}
						return false;
					}
				});

			}

		}
		catch(Exception e){
			EventReporter.reportError(e);
		}

	}

	/**
	 * Opens the colour picker starting from selectedValue. Picking a colour applies it at once: it
	 * stores 6 as the list choice and the colour under "color_value_custom_" plus the index,
	 * clears the previous icon mark and redraws the avatar. Both buttons only close the dialog.
	 */
	private void showColorPicker(final ImageView[] icons, final int index, int selectedValue) {
		try {
			// Opens the colour picker on selectedValue, the saved custom colour or
			// colorPalette[0].
			com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this).setTitle(R.string.color_title)
					.initialColor(selectedValue)
					.wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
					.showAlphaSlider(false)
					.density(10)
					.setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
						@Override
						public void onColorSelected(int color) {
							try {
								int prev = preferences.getInt("color_list_" + index, index % 6);
								if (prev != 6) {
									icons[prev].setImageDrawable(null);
								}
							} catch (Exception e) {
								EventReporter.reportError(e);
							}
							try {
								// The list value 6 makes later reads use the custom colour instead
								// of a preset.
								editor.putInt("color_list_" + index, 6);
								editor.commit();

								editor.putInt("color_value_custom_" + index, color);
								editor.commit();
								try {
									loadAvatar(photoView, index);
								} catch (Exception e) {
									EventReporter.reportError(e);
								}
							} catch (Exception e) {
								EventReporter.reportError(e);
							}
						}
					})
					.setPositiveButton(R.string.done, new com.flask.colorpicker.builder.ColorPickerClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, Integer[] allColors) {
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.my_people_color_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					})
					.build().show();
		}catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

    /**
     * With a photo, it draws the photo through a shader into a circle of radius width/2 centred at
     * (width/2, width/2); for example, a 200x300 photo gives a 100 px circle at (100,100) with the
     * rest transparent. Without a photo, it passes a one-character label to drawColorIcon.
     */
    private void loadAvatar(ImageView imageView, int position) {
        if (AppConfig.appItems[position].photo != null) {
            Bitmap bitmap = Bitmap.createBitmap(AppConfig.appItems[position].photo.getWidth(), AppConfig.appItems[position].photo.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);

            int halfWidth = bitmap.getWidth() / 2;

            BitmapShader shader = new BitmapShader(AppConfig.appItems[position].photo, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            canvas.drawCircle(halfWidth, halfWidth, halfWidth, paint);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmap);
        } else {
            // Label rules: a leading letter uses firstGlyph in upper case, falling back to the
            // first character; any other first character is used as is; an empty name gives ""; a
            // null name gives "+".
            if(AppConfig.appItems[position].name != null
                    && !AppConfig.appItems[position].name.isEmpty()
                    && Character.isLetter(AppConfig.appItems[position].name.charAt(0))) {
                String a = ComplexTextUtils.firstGlyph(AppConfig.appItems[position].name);
                ContactSettingActivity.drawColorIcon(true, position, this, imageView, a == null ?
                        AppConfig.appItems[position].name.substring(0,1).toUpperCase():
                        a.toUpperCase(),
                        getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
            } else if(AppConfig.appItems[position].name != null && !AppConfig.appItems[position].name.isEmpty()) {
                ContactSettingActivity.drawColorIcon(true, position, this, imageView, AppConfig.appItems[position].name.substring(0,1).toUpperCase(),
                        getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
            } else if(AppConfig.appItems[position].name != null && AppConfig.appItems[position].name.isEmpty()) {
                ContactSettingActivity.drawColorIcon(true, position, this, imageView, "",
                        getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
            } else {
                ContactSettingActivity.drawColorIcon(true, position, this, imageView, "+",
                        getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
            }
        }
    }

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dims the touched view to half alpha on press and restores it on any event other than a
		// move, from Honeycomb on; returning false leaves click handling to the view.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (v!= null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				v.setAlpha(0.5f);
			}
		}else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_DOWN) {
			if (v!= null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				v.setAlpha(1f);
			}
		}

		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Every view routed here gets the press animation; the email and Skype rows stop after
		// that.
		clickHelper.animatePress(v);
		
		int id = v.getId();

		if(id == R.id.more_btn_message ||
				id == R.id.more_btn_phone ||
				id == R.id.more_btn_whatsapp ||
				id == R.id.more_btn_viber ||
				id == R.id.whatsapp_rl ||
				id == R.id.phone_rl ||
				id == R.id.viber_rl ||
				id == R.id.message_rl ||
				id == R.id.more_btn_tele)
		{
			// The custom dialog layout offers up to two buttons; the second one is always hidden.
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			View viewCostum=getLayoutInflater().inflate(R.layout.more_setting_dialog, null);
			adb.setView(viewCostum);

			final AlertDialog dialog=adb.create();
			dialog.show();

			View btn1=viewCostum.findViewById(R.id.more_btn1);
			View btn2=viewCostum.findViewById(R.id.more_btn2);


			if(AppConfig.appItems[personIndex].numberAlls!=null){
				AppConfig.appItems[personIndex].numberAlls.contains("/");
			}
			btn2.setVisibility(View.GONE);

			btn1.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					// A "#" means more than one number, so the picker opens for the clicked field;
					// with a single number only a toast appears.
					if(AppConfig.appItems[personIndex].numberAlls != null && AppConfig.appItems[personIndex].numberAlls.contains("#")){
						choosePhoneForField(id,personIndex,AppConfig.appItems[personIndex].numberAlls);
						dialog.dismiss();
					}
					else{
						dialog.dismiss();
						Toast.makeText(ContactDetailSetting.this,"Have only one phone number", Toast.LENGTH_LONG).show();
					}
				}

			});

			btn2.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				}

			});


			// Same half-alpha press feedback as onTouch; returning false keeps the click working.
			btn1.setOnTouchListener(new OnTouchListener(){
				@SuppressLint("NewApi")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							v.setAlpha(0.5f);
						}
					}else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_DOWN) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							v.setAlpha(1f);
						}
					}
					return false;
				}

			});

			btn2.setOnTouchListener(new OnTouchListener(){
				@SuppressLint("NewApi")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							v.setAlpha(0.5f);
						}
					}else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_DOWN) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							v.setAlpha(1f);
						}
					}
					return false;
				}

			});



		}

	}

	/**
	 * Builds dialog labels from "type&number" segments: type 1 is Home, 2 Mobile, 3 Work and any
	 * other type Other, while segments without exactly one "&" are shown raw. For example,
	 * "2&A#1&B" lists "Mobile A" and "Home B". The chosen number goes to the main, message,
	 * WhatsApp and Viber fields, which are then saved and shown in their inputs.
	 */
	public void chooseDefaultPhone(final int persion,final String phone ){
		final String[] split = phone.split("#");
		final String[] items = new String[split.length];
		int i = 0;
		for (String string : split) {
			String[] data = string.split("&");
			if(data.length == 2){
				if(data[0].equals("1"))
					items[i] = "Home           "+data[1];
				else if(data[0].equals("2"))
					items[i] = "Mobile         "+data[1];
				else if(data[0].equals("3"))
					items[i] = "Work            "+data[1];
				else 
					items[i] = "Other           "+data[1];
				
				i++;
			}
			else{
				items[i] = string;
				i++;
			}

		}
		Builder builder = new AlertDialog.Builder(this).setTitle("Select Default Phone")
				.setIcon(R.drawable.ic_launcher1)
				.setItems(items, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0,int which) {
						try {
							Toast.makeText(ContactDetailSetting.this,items[which], Toast.LENGTH_SHORT).show();
							
							// Segments without "&" are used whole, as stored in numberAlls.
							if(split[which].contains("&")){
								AppConfig.appItems[persion].numMessage = split[which].split("&")[1];
								AppConfig.appItems[persion].numWhatsapp = split[which].split("&")[1];
								AppConfig.appItems[persion].numViber = split[which].split("&")[1];
								AppConfig.appItems[persion].number = split[which].split("&")[1];
							}
							else{
								AppConfig.appItems[persion].number = split[which];
								AppConfig.appItems[persion].numMessage = split[which];
								AppConfig.appItems[persion].numWhatsapp = split[which];
								AppConfig.appItems[persion].numViber = split[which];
							}

							// The inputs are updated after saving, so they must already be bound
							// by bindViews.
							contactDb.saveContact(AppConfig.appItems[persion]);
							phoneInput.setText(AppConfig.appItems[persion].number);
							messageInput.setText(AppConfig.appItems[persion].numMessage);
							whatsappInput.setText(AppConfig.appItems[persion].numWhatsapp);
							viberInput.setText(AppConfig.appItems[persion].numViber);


						} catch (Exception ex) {
							EventReporter.reportError(ex);
						}
					}

				});
		android.app.AlertDialog create = builder.create();
		// The dialog cannot be cancelled, and the Search key is swallowed, so it closes only by
		// picking a number.
		create.setCancelable(false);
    	create.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false; // pass on to be processed as normal
				}
			}
		});
		create.show();
	}


	/**
	 * Same labels and parsing as chooseDefaultPhone, but only the field matching the clicked view
	 * ID is updated, the row or its "more" button alike, and then the entry is saved.
	 */
	public void choosePhoneForField(final int field,final int persion,final String phone ){
		final String[] split = phone.split("#");
		final String[] items = new String[split.length];
		int i = 0;
		for (String string : split) {
			String[] data = string.split("&");
			if(data.length == 2){
				if(data[0].equals("1"))
					items[i] = "Home           "+data[1];
				else if(data[0].equals("2"))
					items[i] = "Mobile         "+data[1];
				else if(data[0].equals("3"))
					items[i] = "Work            "+data[1];
				else
					items[i] = "Other           "+data[1];

				i++;
			}
			else{
				items[i] = string;
				i++;
			}

		}
		Builder builder = new AlertDialog.Builder(this).setTitle("Select Default Phone")
				.setIcon(R.drawable.ic_launcher1)
				.setItems(items, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0,int which) {
						try {
							Toast.makeText(ContactDetailSetting.this,items[which], Toast.LENGTH_SHORT).show();
							
							// The checks are independent ifs, but one view ID can match at most
							// one field.
							if (field == R.id.phone_rl || field == R.id.more_btn_phone) {
								if (split[which].contains("&")) {
									AppConfig.appItems[persion].number = split[which].split("&")[1];

								} else {
									AppConfig.appItems[persion].number = split[which];
								}
								phoneInput.setText(AppConfig.appItems[persion].number);

							}

							if (field == R.id.message_rl || field == R.id.more_btn_message) {
								if (split[which].contains("&")) {
									AppConfig.appItems[persion].numMessage = split[which].split("&")[1];
								} else {
									AppConfig.appItems[persion].numMessage = split[which];
								}
								messageInput.setText(AppConfig.appItems[persion].numMessage);
							}

							if (field == R.id.whatsapp_rl || field == R.id.more_btn_whatsapp) {
								if (split[which].contains("&")) {
									AppConfig.appItems[persion].numWhatsapp = split[which].split("&")[1];
								} else {
									AppConfig.appItems[persion].numWhatsapp = split[which];
								}
								whatsappInput.setText(AppConfig.appItems[persion].numWhatsapp);
							}

							if (field == R.id.viber_rl || field == R.id.more_btn_viber) {
								if (split[which].contains("&")) {
									AppConfig.appItems[persion].numViber = split[which].split("&")[1];
								} else {
									AppConfig.appItems[persion].numViber = split[which];
									}
								viberInput.setText(AppConfig.appItems[persion].numViber);
							}

							if (field == R.id.tele_rl || field == R.id.more_btn_tele) {
								if (split[which].contains("&")) {
									AppConfig.appItems[persion].numTele = split[which].split("&")[1];
								} else {
									AppConfig.appItems[persion].numTele = split[which];
								}
								teleInput.setText(AppConfig.appItems[persion].numTele);
							}

							// Saved after any matching field is updated, and also when none
							// matched.
							contactDb.saveContact(AppConfig.appItems[persion]);


						} catch (Exception ex) {
							EventReporter.reportError(ex);
						}
					}

				});
		android.app.AlertDialog create = builder.create();
		create.setCancelable(false);
		create.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false; // pass on to be processed as normal
				}
			}
		});
		create.show();
	}

	

}
