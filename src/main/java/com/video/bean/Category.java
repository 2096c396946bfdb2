package com.video.bean;

import java.io.Serializable;

/**
 * One category: its name, its icon and its items as one space-separated string (video ids,
 * JSON VideoItemBeans or URLs, each page split from it by VideoPager). itemsName holds the names
 * of a tag category, in the same order as items.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String icon;
	private String items;
	private String itemsName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}

	public void setItemsName(String itemsName) {
		this.itemsName = itemsName;
	}
}
