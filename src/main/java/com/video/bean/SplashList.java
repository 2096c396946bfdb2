/*
 * Serializable holder for a list of SplashImage entries; items is null until set, and toString
 * prints the list.
 */
package com.video.bean;

import java.io.Serializable;
import java.util.List;

public class SplashList implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<SplashImage> items;

	public List<SplashImage> getItems() {
		return items;
	}

	public void setItems(List<SplashImage> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "SplashList{" +
				"items=" + items +
				'}';
	}
}
