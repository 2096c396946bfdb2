/*
 * A BaseAdapter that lists font labels and draws each row in the typeface at the same position.
 * Positions 0 to 2 map to built-in typefaces. Positions 3 to 9 map to files named by
 * getFontFileName under MusicFileUtils.getBaseDir(), which are loaded once into the static
 * fontCache shared by all adapters. A missing file, a load error or any other position gives
 * Typeface.DEFAULT.
 */
package com.share.shareapp.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.utils.MusicFileUtils;

import java.io.File;

public class TypefaceListAdapter extends BaseAdapter {

	/**
	 * Indexed by list position; only slots 3 to 9 are ever written, and it is shared across all
	 * adapter instances.
	 */
	public static Typeface[] fontCache = new Typeface[10];

	public static Typeface getTypeface(Context context, int position) {
		switch (position) {
			case 0:
				return Typeface.DEFAULT;
			case 1:
				return Typeface.DEFAULT_BOLD;
			case 2:
				return Typeface.defaultFromStyle(Typeface.ITALIC);
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9: {
				try {
					if (fontCache[position] != null) {
						return fontCache[position];
					}
					// The file name is appended directly to the base directory string.
					String labelPath = MusicFileUtils.getBaseDir() + getFontFileName(position);
					// A missing file is not cached, so later calls check again and pick up a file
					// that appears later.
					if (new File(labelPath).exists()) {
						fontCache[position] = Typeface.createFromFile(labelPath);
						return fontCache[position];
					}
					return Typeface.DEFAULT;
				} catch (Exception e) {
					EventReporter.reportError(e);
					return Typeface.DEFAULT;
				}
			}
			default:
				return Typeface.DEFAULT;
		}
	}

	private String[] labels;
	private Context context;

	/**
	 * labels must be ordered by font position, and labels beyond index 9 get the default typeface.
	 */
	public TypefaceListAdapter(Context context, String[] labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Looked up on every bind; the cache means each font file is read only the first time it
		// is found.
		Typeface tf = getTypeface(context, position);
		View view = convertView;
		// Reuses convertView when given; otherwise it inflates the platform single-choice row,
		// whose text view has id text1.
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(android.R.layout.select_dialog_singlechoice, parent, false);
		}
		CheckedTextView ctv = view.findViewById(android.R.id.text1);
		ctv.setText(labels[position]);
		ctv.setTypeface(tf);
		ctv.setTextColor(Color.WHITE);
		return view;
	}

	/**
	 * Returns an empty string for positions without a font file; getTypeface calls this only for
	 * positions 3 to 9.
	 */
	public static String getFontFileName(int position) {
		String res = "";
		switch (position) {
			case 3:
				return "grinched.ttf";
			case 4:
				return "waltograph.ttf";
			case 5:
				return "some_time_later.otf";
			case 6:
				return "black_chancery.ttf";
			case 7:
				return "bristol.otf";
			case 8:
				return "porkys.ttf";
			case 9:
				return "quickhand.ttf";
			default:
		}
		return res;
	}
}
