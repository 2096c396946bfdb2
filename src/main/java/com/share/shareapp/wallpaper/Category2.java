/*
 * Holds one category's id, name and image strings plus premium and featured flags; featured has no
 * setter, so only the five-argument constructor can make it true.
 */
package com.share.shareapp.wallpaper;

import com.smart.edge_screen_song.R;

public class Category2 {
	private String catId;
	private String catName;
	private String catImage;
	private boolean premium = false;
	private boolean featured = false;
	private int icon = R.drawable.ic_launcher1;
	
	/**
	 * Leaves every string null; CategoryDatabase fills id, name and image through the setters.
	 */
	public Category2() {
		
	}
	
	/**
	 * premium and featured keep their default of false here.
	 */
	public Category2(String catId, String catName, String catImage) {
		this.catId = catId;
		this.catName = catName;
		this.catImage = catImage;
	}
	
	public Category2(String catId, String catName, String catImage, boolean premium, boolean featured) {
		this.catId = catId;
		this.catName = catName;
		this.catImage = catImage;
		this.premium = premium;
		this.featured = featured;
	}

	public boolean isFeatured() {
		return featured;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getCatImage() {
		return catImage;
	}

	public void setCatImage(String catImage) {
		this.catImage = catImage;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}
}
