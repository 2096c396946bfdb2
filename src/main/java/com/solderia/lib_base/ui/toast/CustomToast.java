/*
 * Builds styled toasts from a type code. createToast inflates one of two layouts, stretches it to
 * the display width, sets its background and icon by type, and places it at the top of the screen.
 * A single static toast is shared, so each new toast cancels the previous one. Reflection on
 * Toast's private fields sets a window animation and, for clickable toasts, the window flags.
 */
package com.solderia.lib_base.ui.toast;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solderia.lib_base.R;
import com.solderia.logging.Logger;

import java.lang.reflect.Field;

public class CustomToast extends android.widget.Toast {
    /**
     * Holds the latest toast; both the click handler and the next createToast call cancel through
     * it.
     */
    private static Toast sharedToast = null;

    public CustomToast(Context applicationContext) {
        super(applicationContext);
    }

    private static Toast createToast(Context context, CharSequence text, int duration, final int type, final View.OnClickListener clickListener) {
		// Either branch leaves a fresh Toast here; an existing one is cancelled first, so it
		// disappears before the new one appears.
		if (sharedToast == null) {
			sharedToast = new Toast(context);
		} else {
			sharedToast.cancel();
			sharedToast = new Toast(context);
		}
        Toast toast = sharedToast;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        View v = null;
        // Types 3 and 4 use the custom_toast_newmessage layout; every other type, including
        // unknown ones, uses custom_toast.
        if(type != 3 && type != 4) {
            v = inflater.inflate(R.layout.custom_toast, null);
        }else{
            if(type == 4){
                v = inflater.inflate(R.layout.custom_toast_newmessage, null);
            }else{
                v = inflater.inflate(R.layout.custom_toast_newmessage, null);
            }
        }
        final LinearLayout toastLayout = v.findViewById(R.id.toastLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toastLayout.getLayoutParams();
        // Stretches the toast to the full width read from the default display.
        layoutParams.width = width;
        toastLayout.setLayoutParams(layoutParams);
        // A null text throws NullPointerException here.
        String message = text.toString();
        final TextView textView = toastLayout.findViewById(R.id.toastTextView);
        ImageView imageView = toastLayout.findViewById(R.id.toastImageView);
        //设置可以全局点击
        if(clickListener != null){
            // Clicking cancels whatever toast sharedToast holds before calling the listener, so
            // the toast closes on tap.
            toastLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedToast.cancel();
                    clickListener.onClick(v);
                }
            });
        }
        // Types 0, 1 and 2 change only the background and icon, while 3 and 4 also set a text
        // colour. Any other value falls back to type 0's look: for example, type 7 gets the
        // custom_toast layout with type 0's background and success icon.
        switch (type){
            case 0:
                toastLayout.setBackgroundColor(0xFF4B87FF);
                imageView.setImageResource(R.mipmap.big_icon_succeed);
                break;
            case 1:
                toastLayout.setBackgroundColor(0xFFFFAA32);
                imageView.setImageResource(R.mipmap.big_icon_general);
                break;
            case 2:
                toastLayout.setBackgroundColor(0xFFFF5A5F);
                imageView.setImageResource(R.mipmap.big_icon_urgent);
                break;
            case 3:
                toastLayout.setBackgroundColor(0xFFFFFFFF);
                textView.setTextColor(0xFF484848);
                imageView.setImageResource(R.mipmap.newmessage);
                break;
            case 4:
                toastLayout.setBackgroundColor(0xFFFFFFFF);
                textView.setTextColor(0xFF484848);
                imageView.setImageResource(R.mipmap.introduce1);
                break;
            default:
                toastLayout.setBackgroundColor(0xFF4B87FF);
                imageView.setImageResource(R.mipmap.big_icon_succeed);
        }




        // With an empty message the text view keeps the text from the layout.
        if (message != null && !message.isEmpty())
            textView.setText(message);

        toast.setView(v);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(duration);
		// Reads Toast's private mTN field and its mParams window parameters to set the window
		// animation. A null or non-LayoutParams value skips the step, and a missing or
		// inaccessible field is caught and logged, leaving the toast returned without these
		// changes.
		try {
			Object mTN = getFieldValue(toast, "mTN");
			if (mTN != null) {
				Object mParams = getFieldValue(mTN, "mParams");
				if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
					WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
					params.windowAnimations = R.style.menuAnimationTop;
                    if(clickListener != null){
                        // Applied only for clickable toasts; it overwrites the existing flags
                        // rather than adding to them.
                        params.flags = 0x88;
                    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("CustomToast", "Exception");
		}
        return toast;
    }

    public static Toast makeSucceedToast(Context context, CharSequence text, int length) {
        return createToast(context, text, length, 0, null);
    }

    /**
     * Only the general, new-message and introduce variants accept a click listener.
     */
    public static Toast makeGeneralToast(Context context, CharSequence text, int length, final View.OnClickListener clickListener) {
        return createToast(context, text, length, 1, clickListener);
    }
    public static Toast makeUrgentToast(Context context, CharSequence text, int length) {
        return createToast(context, text, length, 2, null);
    }
    public static Toast makeNewMessageToast(Context context, CharSequence text, int length, final View.OnClickListener clickListener) {
        return createToast(context, text, length, 3, clickListener);
    }
    public static Toast makeIntroduceToast(Context context, CharSequence text, int length, final View.OnClickListener clickListener) {
        return createToast(context, text, length, 4, clickListener);
    }


    private static Object getFieldValue(Object target, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        Object value = null;
        // getDeclaredField looks only at the exact runtime class of target, not its superclasses,
        // and throws NoSuchFieldException when the field is absent.
        Field field = target.getClass().getDeclaredField(fieldName);
        if (field != null) {
            field.setAccessible(true);
            value = field.get(target);
        }
        return value;
    }
}
