/*
 * Settings screen that loads saved flags from the app-wide shared preferences into static
 * AppConfig fields, shows each as an on or off button background, and on most taps flips the flag,
 * commits it and redraws the button. onCreate sets up the window for the API level, gives the root
 * a bottom margin when there is a navigation bar, wires every view through setupViews, counts
 * visits to decide whether the heart view shows, and creates the full-screen advert. onResume
 * shows that advert, onPause stops press animations, and onDestroy drops the field references and
 * destroys the advert. AppConfig statics and the preferences editor are state shared with the rest
 * of the app, so the two must stay in step.
 */
package com.share.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.share.AppConfig;
import com.share.ViewEffectAnimator;
import com.share.data.app.MyApplication;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

/**
 * The activity is itself the click listener only for the 3D-contact button; every other row gets
 * its own anonymous listener in setupViews.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SettingForSupportActivity extends Activity implements OnClickListener {
	/**
	 * Created as the last step of onCreate, shown with a delay on every onResume, and destroyed in
	 * onDestroy.
	 */
	private FullScreenAdvert fullScreenAdvert;
	/**
	 * Reference to the preferences object held by MyApplication. setupViews reads it, so it must
	 * be assigned before setupViews runs.
	 */
	private SharedPreferences prefs;
	/**
	 * Editor shared through MyApplication. Each toggle in this screen calls commit right after its
	 * put, so every change is written at once.
	 */
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Stays null when AppConfig.hasBought is true at onCreate. The clean-rocket row's listener
	 * relies on hasBought being tested before this field is touched.
	 */
	private SettingsManager rocketSettings;
	/**
	 * Created after setupViews, but the listeners only read it when clicked, so it is set by the
	 * time any of them run. stopAll is called on it in onPause.
	 */
	private ViewEffectAnimator viewEffectAnimator;
	
	/**
	 * Looked up in setupViews under the same id inside edgeIconView. Its text follows
	 * rocketIsOpen: PREVIEW when true, Done when false.
	 */
	private Button previewButton;
	private TextView enableText = null;
	private Button contactEnableButton = null;
	
	/**
	 * Calls must run in this order: window feature, window flags, setContentView, the view
	 * lookups, then setupViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it after
		// the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// From KitKat up to but not including M, the bars are made translucent by flags. On M and
		// later the translucent flags are cleared and the bars get transparent colours instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			try {
		        Window window = getWindow();
		        // The bar colour set below takes effect only while the translucent-status flag is
		        // off and system bar backgrounds are drawn, so these two steps come first.
		        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		        
		        View decorView = window.getDecorView();
		        
		        // The layout flags let the content extend under the status and navigation bars,
		        // while STABLE keeps the insets from shifting when the bars change.
		        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 
		        			  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		        decorView.setSystemUiVisibility(uiOptions);
		        
		        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);        
		        window.setStatusBarColor(Color.TRANSPARENT); 
		        window.setNavigationBarColor(Color.TRANSPARENT);
		        
		    } catch (Exception e) {
		    	// Any failure here is reported, and the screen goes on with whatever window setup
		    	// had already been applied.
		    	EventReporter.reportError(e);
		    }
		}
		
		setContentView(R.layout.activity_support_app);
		
		// On KitKat and later the content can sit under the status bar, so this spacer is shown.
		// On older versions it keeps the visibility the layout gives it.
		View statusSepBar = findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	statusSepBar.setVisibility(View.VISIBLE);
        }
		
		LinearLayout root = findViewById(R.id.root);
		if (AppConfig.hasNavigationBar) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
	        // Real screen height minus usable height gives the navigation bar height. For example,
	        // 1920 real and 1794 usable give a 126-pixel bottom margin, which keeps the content
	        // above the bar. The cast needs root's parent to be a LinearLayout.
	        int cha = AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;
	        params.bottomMargin = cha;
	        root.setLayoutParams(params);
		}
		
		// The cast assumes the application class is MyApplication; any other class throws
		// ClassCastException here.
		prefs = ((MyApplication)getApplicationContext()).preferences;
		prefsEditor = ((MyApplication)getApplicationContext()).editor;
		
		// Must follow the prefs and editor assignments, because setupViews reads stored flags and
		// its row setup writes the viber, tele and rocket keys right away.
		setupViews();
		
		// Only users who have not bought get a SettingsManager; the clean-rocket gate in
		// setupViews depends on this.
		if (!AppConfig.hasBought) {
			rocketSettings = SettingsManager.getInstance(getApplicationContext());
		}
		
		viewEffectAnimator = new ViewEffectAnimator();
		
		try {
        	EventReporter.logInfo(this.getLocalClassName() + " 1400");
        } catch (Exception e) {
        	EventReporter.reportError(e);
        }
		
		try {
        	// The stored value wins, and the current AppConfig value is only the default when the
        	// key is absent.
        	AppConfig.useContextMenu = prefs.getBoolean("use_context_menu", AppConfig.useContextMenu);
        } catch (Exception e) {
        	EventReporter.reportError(e);
        }
		
		try {
			// The theme-store entry is hidden when the context menu is off. If the view is
			// missing, the resulting exception is reported.
			if (!AppConfig.useContextMenu) {
				View sub = findViewById(R.id.menu_for_theme_store);
				sub.setVisibility(View.GONE);
			}
        } catch (Exception e) {
        	EventReporter.reportError(e);
        }
		
		try {
			View heart = findViewById(R.id.heart);
			AppConfig.showSupportGiftAdvert = prefs.getBoolean("show_activity_support_gift_advert", AppConfig.showSupportGiftAdvert);
			AppConfig.supportGiftAdvertFrequency = prefs.getInt("show_activity_support_gift_advert_frequent", AppConfig.supportGiftAdvertFrequency);
			// The visit count starts at 1 when never stored. With a frequency of 3 the heart shows
			// on counts 3, 6 and 9.
			int appListEnterCount = prefs.getInt("activity_support_activity_enter_time", 1);
			// The modulo runs only for unbought users with the advert enabled. A frequency of 0
			// throws there; the catch reports it, and the count is then not incremented.
			if (!AppConfig.hasBought && AppConfig.showSupportGiftAdvert && appListEnterCount % AppConfig.supportGiftAdvertFrequency == 0) {
				heart.setVisibility(View.VISIBLE);				
			} else {
				heart.setVisibility(View.GONE);
			}
			// The count is incremented after the test, so this visit tests n and the next one
			// tests n+1.
			appListEnterCount++;
			prefsEditor.putInt("activity_support_activity_enter_time", appListEnterCount);
			prefsEditor.commit();
        } catch (Exception e) {
        	EventReporter.reportError(e);
        }
        
        // The tag string passed here names this screen to the advert.
        fullScreenAdvert = new FullScreenAdvert(this, "SettingForSupportActivity");
	}
	
	/**
	 * Binds every row of the screen. Each row reads its flag from prefs into AppConfig, then
	 * paints its on or off background. Listeners capture the views as final locals and read
	 * viewEffectAnimator, prefsEditor and rocketSettings only when clicked.
	 */
	void setupViews() {
		enableText = findViewById(R.id.enable_txt);
		contactEnableButton = findViewById(R.id.btn_3d_contact_enable);
		contactEnableButton.setOnClickListener(this);
		
		// This flag is only read and displayed here. The button's click handler in onClick plays
		// the press effect and does not change it.
		AppConfig.support3dContact = prefs.getBoolean("support_3d_contact", AppConfig.support3dContact);
		// set text view
		if (AppConfig.support3dContact) {
			enableText.setText(R.string.settings_subappbar_switch_on);
		} else {
			enableText.setText(R.string.settings_subappbar_switch_off);
		}
		
		// set state
		if (AppConfig.support3dContact) {
			contactEnableButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
		} else {
			contactEnableButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
		}
	    
		contactEnableButton.setOnClickListener(this);
		
		// Clicking the container itself only plays the press effect. All the option rows below are
		// looked up inside this view.
		final View edgeIconView = findViewById(R.id.edge_icon_setting_ll);
		edgeIconView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewEffectAnimator.animatePress(edgeIconView);
			}
		});
		
		// -- preview
		previewButton = edgeIconView.findViewById(R.id.preview_button);
		// Closing is the only action; the label switches between PREVIEW and Done further down.
		previewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// -- s6
		View s6 = edgeIconView.findViewById(R.id.s6_layout);
       final Button s6_btn = edgeIconView.findViewById(R.id.s6_button);
       
       View s7 = edgeIconView.findViewById(R.id.s7_layout);
       final Button s7_btn = edgeIconView.findViewById(R.id.s7_button);
       
       // The s6 and s7 buttons act as a pair, so exactly one shows as on for any value of
       // isS6Effect.
       if (AppConfig.isS6Effect) {
    		s6_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
    		s7_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
    	} else {
    		s6_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
    		s7_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
    	}
       
       s6.setOnClickListener(new OnClickListener() {

   		@Override
   		public void onClick(View v) {
   			// The flag is set to true rather than flipped, so tapping the selected option again
   			// keeps it selected. The check below therefore always takes its first branch in this
   			// listener.
   			AppConfig.isS6Effect = true;
 			prefsEditor.putBoolean("is_s6_effect", AppConfig.isS6Effect);
 			prefsEditor.commit();
 			
			viewEffectAnimator.animatePress(v);
			
			if (AppConfig.isS6Effect) {
	    		s6_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	    		s7_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	    	} else {
	    		s6_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	    		s7_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	    	}
   		}
   	});
       
       s7.setOnClickListener(new OnClickListener() {

   		@Override
   		public void onClick(View v) {

   			// This is the mirror of the s6 listener: the flag is always set to false, so only the
   			// else branch runs.
   			AppConfig.isS6Effect = false;
 			prefsEditor.putBoolean("is_s6_effect", AppConfig.isS6Effect);
 			prefsEditor.commit();
 			
			viewEffectAnimator.animatePress(v);
			
			if (AppConfig.isS6Effect) {
	    		s6_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	    		s7_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	    	} else {
	    		s6_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	    		s7_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	    	}
   		}
   	});
       // -----------------------------------------------------------------------------------------------------------------
       
       final RelativeLayout phone = edgeIconView.findViewById(R.id.phone_layout);
       final Button phone_btn = edgeIconView.findViewById(R.id.phone_button);
       
       final RelativeLayout message = edgeIconView.findViewById(R.id.message_layout);
       final Button message_btn = edgeIconView.findViewById(R.id.message_button);
       
       final RelativeLayout email = edgeIconView.findViewById(R.id.email_layout);
       final Button email_btn = edgeIconView.findViewById(R.id.email_button);
       
       final RelativeLayout whatsapp = edgeIconView.findViewById(R.id.whatsapp_layout);
       final Button whatsapp_btn = edgeIconView.findViewById(R.id.whatsapp_button);
       
       final RelativeLayout skype = edgeIconView.findViewById(R.id.skype_layout);
       final Button skype_btn = edgeIconView.findViewById(R.id.skype_button);
       
       final RelativeLayout viber = edgeIconView.findViewById(R.id.viber_layout);
       final Button viber_btn = edgeIconView.findViewById(R.id.viber_button);
       
       final RelativeLayout tele = edgeIconView.findViewById(R.id.tele_layout);
       final Button tele_btn = edgeIconView.findViewById(R.id.tele_button);
       
       // The stored values override AppConfig defaults, and these are the values the backgrounds
       // below are drawn from.
       AppConfig.skypeHot = prefs.getBoolean("skype_hot", AppConfig.skypeHot);
       AppConfig.phoneHot = prefs.getBoolean("phone_hot", AppConfig.phoneHot);
       AppConfig.emailHot = prefs.getBoolean("email_hot", AppConfig.emailHot);
       AppConfig.messageHot = prefs.getBoolean("message_hot", AppConfig.messageHot);
       AppConfig.whatsappHot = prefs.getBoolean("whatsapp_hot", AppConfig.whatsappHot);
       AppConfig.viberHot = prefs.getBoolean("viber_hot", AppConfig.viberHot);
       AppConfig.teleHot = prefs.getBoolean("tele_hot", AppConfig.teleHot);
       
      if (AppConfig.viberHot) {
    	   viber_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
       } else {
    	   viber_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
       }
      if (AppConfig.teleHot) {
    	  tele_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
       } else {
    	   tele_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
       }
        
       if (AppConfig.skypeHot) {
    	   skype_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
       } else {
    	   skype_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
       }
        
       if (AppConfig.phoneHot) {
    	   phone_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
       } else {
    	   phone_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
       }
        
       if (AppConfig.messageHot) {
    	   message_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
       } else {
    	   message_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
       }
        
       if (AppConfig.emailHot) {
    	   email_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
       } else {
    	   email_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
       }
        
       if (AppConfig.whatsappHot) {
    	   whatsapp_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
       } else {
    	   whatsapp_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
       }
       
       // The row is hidden and its stored key is forced to false on every visit.
       // AppConfig.viberHot keeps the value read above, which is also what this button was painted
       // with.
       viber.setVisibility(View.GONE);
       prefsEditor.putBoolean("viber_hot", false);
       prefsEditor.commit();
       viber.setOnClickListener(new OnClickListener() {

      		@Override
		public void onClick(View v) {
      			viewEffectAnimator.animatePress(viber);
			// The flag flips only when the package checked here is installed. Otherwise a green
			// font-markup message asking for the install is handed to ToastHelper, and nothing
			// changes.
			if (isAppInstalled(getApplicationContext(), "com.viber.voip")) {
				AppConfig.viberHot = !AppConfig.viberHot;
				prefsEditor.putBoolean("viber_hot", AppConfig.viberHot);
		        prefsEditor.commit();
		        if (AppConfig.viberHot) {
		        	viber_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
		        } else {
		        	viber_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
		        }
			} else {
				 StringBuilder htmlStr = new StringBuilder();
				 htmlStr.append("<font color=\"#00bf12\">");
				 htmlStr.append(" Please Install Viber  ,  ^ _ ^ ");
				 htmlStr.append("</font>");
				 ToastHelper toastHelper = new ToastHelper(SettingForSupportActivity.this); 
				 toastHelper.showToast(htmlStr.toString());
			}
      		}
      	});
       
       // This row gets the same treatment as the one above: it is hidden and its stored key is
       // reset each visit, while the static field keeps its loaded value.
       tele.setVisibility(View.GONE);
       prefsEditor.putBoolean("tele_hot", false);
       prefsEditor.commit();
       tele.setOnClickListener(new OnClickListener() {

    		@Override
		public void onClick(View v) {
    			viewEffectAnimator.animatePress(tele);
			if (isAppInstalled(getApplicationContext(), "org.telegram.messenger")) {
				AppConfig.teleHot = !AppConfig.teleHot;
		    	prefsEditor.putBoolean("tele_hot", AppConfig.teleHot);
		        prefsEditor.commit();
		        if (AppConfig.teleHot) {
		        	tele_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
		        } else {
		        	tele_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
		        }
			} else {
				 StringBuilder htmlStr = new StringBuilder();
				 htmlStr.append("<font color=\"#00bf12\">");
				 htmlStr.append(" Please Install Telegram  ,  ^ _ ^ ");
				 htmlStr.append("</font>");
				 ToastHelper toastHelper = new ToastHelper(SettingForSupportActivity.this); 
				 toastHelper.showToast(htmlStr.toString());
			}
    		}
    	});
        
       skype.setOnClickListener(new OnClickListener() {

     		@Override
		public void onClick(View v) {
     			viewEffectAnimator.animatePress(skype);
			// Any one of the three package names counts as installed; the calls stop at the first
			// match.
			if (isAppInstalled(getApplicationContext(), "com.skype.raider")
					|| isAppInstalled(getApplicationContext(), "com.skype.polaris")
					|| isAppInstalled(getApplicationContext(), "com.skype.rover")) {
				AppConfig.skypeHot = !AppConfig.skypeHot;
				prefsEditor.putBoolean("skype_hot", AppConfig.skypeHot);
		        prefsEditor.commit();
		        if (AppConfig.skypeHot) {
		        	skype_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
		        } else {
		        	skype_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
		        }
			} else {
				 StringBuilder htmlStr = new StringBuilder();
				 htmlStr.append("<font color=\"#00bf12\">");
				 htmlStr.append(" Please Install skype  ,  ^ _ ^ ");
				 htmlStr.append("</font>");
				 ToastHelper toastHelper = new ToastHelper(SettingForSupportActivity.this); 
				 toastHelper.showToast(htmlStr.toString());
			}
     		}
     	});
       
        phone.setOnClickListener(new OnClickListener() {

      		@Override
		public void onClick(View v) {
      			viewEffectAnimator.animatePress(phone);
			// The phone, message and email rows flip their flag with no install check.
			AppConfig.phoneHot = !AppConfig.phoneHot;
	    	prefsEditor.putBoolean("phone_hot", AppConfig.phoneHot);
	        prefsEditor.commit();
	        if (AppConfig.phoneHot) {
	        	phone_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	        } else {
	        	phone_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	        }
      		}
      	});
        
        message.setOnClickListener(new OnClickListener() {

      		@Override
		public void onClick(View v) {
      			viewEffectAnimator.animatePress(message);
			AppConfig.messageHot = !AppConfig.messageHot;
	    	prefsEditor.putBoolean("message_hot", AppConfig.messageHot);
	        prefsEditor.commit();
	        if (AppConfig.messageHot) {
	        	message_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	        } else {
	        	message_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	        }
      		}
      	});
        
        email.setOnClickListener(new OnClickListener() {

      		@Override
		public void onClick(View v) {
      			viewEffectAnimator.animatePress(email);
			AppConfig.emailHot = !AppConfig.emailHot;
	    	prefsEditor.putBoolean("email_hot", AppConfig.emailHot);
	        prefsEditor.commit();
	        if (AppConfig.emailHot) {
	        	email_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	        } else {
	        	email_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	        }
      		}
      	});
        
        whatsapp.setOnClickListener(new OnClickListener() {

      		@Override
		public void onClick(View v) {
      			viewEffectAnimator.animatePress(whatsapp);
			// The flag flips only when this package is present; otherwise the toast is shown and
			// the flag and button stay as they were.
			if (isAppInstalled(getApplicationContext(), "com.whatsapp")) {
				AppConfig.whatsappHot = !AppConfig.whatsappHot;
				prefsEditor.putBoolean("whatsapp_hot", AppConfig.whatsappHot);
		        prefsEditor.commit();
		        if (AppConfig.whatsappHot) {
		        	whatsapp_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
		        } else {
		        	whatsapp_btn.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
		        }
			} else {
				 StringBuilder htmlStr = new StringBuilder();
				 htmlStr.append("<font color=\"#00bf12\">");
				 htmlStr.append(" Please Install WhatsApp  ,  ^ _ ^ ");
				 htmlStr.append("</font>");
				 ToastHelper toastHelper = new ToastHelper(SettingForSupportActivity.this); 
				 toastHelper.showToast(htmlStr.toString());
			}
      		}
      	});
        
        
        // rocket
        final LinearLayout ll = findViewById(R.id.button1_layout);
        final Button btn01 = findViewById(R.id.button1);
        final TextView txt01 = findViewById(R.id.button1_txt2);
        
        final RelativeLayout rl2 = findViewById(R.id.button2_layout);
        
        final RelativeLayout rl3 = findViewById(R.id.edge_rocket_layout);
        final Button btn02 = findViewById(R.id.button2);
        final TextView txt02 = findViewById(R.id.button2_txt);
        final Button btn_edge_rocket = findViewById(R.id.button_edge_rocket);
        
        final RelativeLayout p1 = findViewById(R.id.power_saving_layout);
        final Button btn_power_svaing = findViewById(R.id.button_power_saving);
        
        // The key name differs from the field name. Code that reads this flag elsewhere uses the
        // same key, so a rename must keep the key string.
        AppConfig.haveSoundEffect = prefs.getBoolean("have_yinxiao", AppConfig.haveSoundEffect);
        AppConfig.rocketIsOpen = prefs.getBoolean("rocket_is_open_or_not", AppConfig.rocketIsOpen);
        // Every visit turns the clean rocket off, both in AppConfig and in storage. Because of
        // this, the first render below always shows "Clean On" and "Done".
        if (AppConfig.rocketIsOpen) {
        	AppConfig.rocketIsOpen = false;
        	prefsEditor.putBoolean("rocket_is_open_or_not", AppConfig.rocketIsOpen);
            prefsEditor.commit();
        }
        AppConfig.powerSavingMode = prefs.getBoolean("power_saving_mode", AppConfig.powerSavingMode);
        
        AppConfig.haveEdgeRocket = prefs.getBoolean("have_edge_rocket", AppConfig.haveEdgeRocket);
        if (AppConfig.haveEdgeRocket) {
        	btn_edge_rocket.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
        	btn_edge_rocket.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        if (AppConfig.powerSavingMode) {
        	btn_power_svaing.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
        	btn_power_svaing.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        
        if (AppConfig.rocketIsOpen) {
	       	  txt01.setText("Clean Off");
	         btn01.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	     } else {
	       	  txt01.setText("Clean On");
	       	btn01.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	     }
        
        // This returns the same view found earlier under this id, so the field still refers to the
        // same button.
        previewButton= edgeIconView.findViewById(R.id.preview_button);
		if (AppConfig.rocketIsOpen) {
			previewButton.setText("PREVIEW");
		} else {
			previewButton.setText("Done");
		}
		
        findViewById(R.id.rocket_bottom).setOnClickListener(new OnClickListener() {

      		@Override
      		public void onClick(View v1) {
      			// Sends a broadcast with this action string to whatever receiver is registered for
      			// it. The tapped view then spins once with the innjoo_rotate animation.
      			Intent intentStartRocket = new Intent("com.example.edge.rocket_preview");
      			SettingForSupportActivity.this.sendBroadcast(intentStartRocket);
      			try {
      				Animation anim = AnimationUtils.loadAnimation(SettingForSupportActivity.this,R.anim.innjoo_rotate);
      			    anim.setInterpolator(new LinearInterpolator());//设置匀速转动 
      			    v1.startAnimation(anim);
      			} catch (Exception e) {
      				// A failure to load the animation is only reported; the broadcast has already
      				// gone out by then.
      				EventReporter.reportError(e);
      			}
		   }
        });
      
      if (AppConfig.haveSoundEffect) {
    	  txt02.setText("Ring Open");
        btn02.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
      } else {
    	  txt02.setText("Ring Off");
        btn02.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
      }      
      
  	  ll.setOnClickListener(new OnClickListener() {

  		@Override
		public void onClick(View v1) {
  			viewEffectAnimator.animatePress(ll);
			// hasBought is tested first because rocketSettings is only created in onCreate when
			// the app is not premium, so the later calls are skipped for premium users. If none of
			// the three checks pass, the click only plays the press effect and nothing changes.
			if (AppConfig.hasBought
					|| rocketSettings.isUnlocked(SettingsManager.EdgeType.rocket_type)
					|| rocketSettings.isTrialAvailable(SettingsManager.EdgeType.rocket_type)) {
		    	// The row label and the preview button label are both updated from the new value,
		    	// so they stay in step with the stored flag.
		    	AppConfig.rocketIsOpen = !AppConfig.rocketIsOpen;
		    	prefsEditor.putBoolean("rocket_is_open_or_not", AppConfig.rocketIsOpen);
		        prefsEditor.commit();
		        if (AppConfig.rocketIsOpen) {
		        	  txt01.setText("Clean Off");
		         	btn01.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
		         } else {
		        	  txt01.setText("Clean On");
		          	btn01.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
		         }
		        
		        if (AppConfig.rocketIsOpen) {
					previewButton.setText("PREVIEW");
				} else {
					previewButton.setText("Done");
				}
			}
		   }
      });
	           					         
     rl2.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v1) {
			viewEffectAnimator.animatePress(rl2);
			// The sound flag is toggled, saved under the have_yinxiao key, and the label switches
			// between "Ring Open" and "Ring Off".
			AppConfig.haveSoundEffect = !AppConfig.haveSoundEffect;
	    	prefsEditor.putBoolean("have_yinxiao", AppConfig.haveSoundEffect);
	        prefsEditor.commit();
	        if (AppConfig.haveSoundEffect) {
	        	txt02.setText("Ring Open");
	        	btn02.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	        } else {
	        	txt02.setText("Ring Off");
	        	btn02.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	        }
	        
	     	try {
	     		// The boolean is turned into the string "true" or "false" by concatenating it with
	     		// an empty string. The event is logged in the "Power Saving" category with the key
	     		// name as its label.
	     		EventReporter.logEventWithValue("Power Saving",
					    "have_yinxiao", AppConfig.haveSoundEffect + "");  
	         } catch (Exception e) {
	         	EventReporter.reportError(e);
	         }
		   }
     });
     
     
     rl3.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			viewEffectAnimator.animatePress(rl3);
			// This row follows the same toggle, commit, repaint and log sequence as the sound row,
			// but uses the have_edge_rocket key.
			AppConfig.haveEdgeRocket = !AppConfig.haveEdgeRocket;
	    	prefsEditor.putBoolean("have_edge_rocket", AppConfig.haveEdgeRocket);
	        prefsEditor.commit();
	        if (AppConfig.haveEdgeRocket) {
	        	btn_edge_rocket.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	        } else {
	        	btn_edge_rocket.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	        }
	        
	        try {
        		EventReporter.logEventWithValue("Power Saving", "have_edge_rocket" , AppConfig.haveEdgeRocket + "");  
	        } catch (Exception e) {
	         	EventReporter.reportError(e);
	         }
		}
     });
     
     p1.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			viewEffectAnimator.animatePress(p1);
			// This row follows the same sequence again for the power_saving_mode key.
			AppConfig.powerSavingMode = !AppConfig.powerSavingMode;
	    	prefsEditor.putBoolean("power_saving_mode", AppConfig.powerSavingMode);
	        prefsEditor.commit();
	        if (AppConfig.powerSavingMode) {
	        	btn_power_svaing.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
	        } else {
	        	btn_power_svaing.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
	        }
	        
	        try {
        		EventReporter.logEventWithValue("Power Saving", "power_saving_mode" , AppConfig.powerSavingMode + "");  
	        } catch (Exception e) {
	         	EventReporter.reportError(e);
	         }
		}
     });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including returns from other screens, not only on first
		// launch.
		fullScreenAdvert.showWithDelay();
	}
	
	@Override
	public void onPause() {
		// Running press animations are stopped before the activity leaves the foreground.
		viewEffectAnimator.stopAll();
		
		super.onPause();
	}
	
	/**
	 * Returns false for a null or empty package name without asking the PackageManager. Otherwise
	 * the result is true only when application info is found for that exact name.
	 */
	public boolean isAppInstalled(Context context, String uri) {
		if (uri == null || "".equals(uri)) {
			return false;
		}
		
	    PackageManager pm = context.getPackageManager();
	    ApplicationInfo info = null;
	    try {
	    	// No flags, so packages removed while keeping their data are not matched.
	    	info = pm.getApplicationInfo(uri, 0);
	    } catch (Exception e) {
	    	// Any exception counts as not installed, including the NameNotFoundException thrown
	    	// for unknown packages.
	    	return false;
	    }
	    
	    return info != null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These are only this activity's references. The preferences and editor objects live on in
		// MyApplication, and AppConfig statics keep their values.
		rocketSettings = null;
		previewButton = null;
		enableText = null;
		contactEnableButton = null;
		prefs = null;
		prefsEditor = null;
		viewEffectAnimator = null;
		// fullScreenAdvert is not cleared above, so destroy() can still reach it after the other
		// fields are dropped.
		fullScreenAdvert.destroy();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// The line is logged only if the collector finalizes this instance, and the platform gives
		// no guarantee of when that happens or that it happens at all.
		Log.d("cj0407", "====Activity Support has been recycled!");
	}

	@Override
	public void onClick(View v) {
		// Only the 3D-contact button is handled. A tap plays the press effect and leaves
		// AppConfig.support3dContact and its stored key unchanged.
		int id = v.getId();
		switch (id) {
		case R.id.btn_3d_contact_enable:
			viewEffectAnimator.animatePress(contactEnableButton);
			break;
		}
	}
}
