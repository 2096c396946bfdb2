/*
 * Holder for one item_view_recycle row: it supplies the image id that the parallax base needs and
 * keeps the row's image and two text views.
 */
package com.share.shareapp.recycleview;

import android.view.View;
import android.widget.TextView;

import com.smart.edge_screen_song.R;

public class MyViewHolder extends ParallaxViewHolder {

	public TextView name;

	public TextView nameEn;

	public ParallaxImageView image;

	public View rootView;

	public MyViewHolder(View view) {
		super(view);
		rootView = view;
		image = view.findViewById(R.id.iv);
		name = view.findViewById(R.id.tv_name);
		nameEn = view.findViewById(R.id.tv_name_en);
	}

	@Override
	public int getImageViewId() {
		return R.id.iv;
	}
}
