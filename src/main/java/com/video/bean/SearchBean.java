/*
 * Search entry whose title, also its toString, is the item with every underscore turned into a
 * space, e.g. "a_b" gives "a b".
 */
package com.video.bean;

public class SearchBean extends BaseSearchBean {

	public String item;

	public SearchBean(String item) {
		this.item = item;
	}

	public String getItem() {
		return item;
	}

	@Override
	public String getTitle() {
		if (item.contains("_"))
			return item.replace("_", " ");
		else
			return item;
	}

}
