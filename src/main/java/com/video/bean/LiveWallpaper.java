package com.video.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One live-wallpaper group: its title, icon, type ("live" videos or "static" pictures) and items.
 */
public class LiveWallpaper implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String icon;
	private String type;
	private List<String> items;

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public List<String> getItems() {
		return items;
	}
}
