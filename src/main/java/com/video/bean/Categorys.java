package com.video.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A list of categories, as the server and the prefs caches hold it: {"items":[{...}, ...]}.
 */
public class Categorys implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Category> items;

	public List<Category> getItems() {
		return items;
	}

	public void setItems(List<Category> items) {
		this.items = items;
	}
}
