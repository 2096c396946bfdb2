/*
 * Serializable holder for a list of CountryServer entries; items is null until setItems is called,
 * and toString prints the list.
 */
package com.video.bean;

import java.io.Serializable;
import java.util.List;

public class CountryServers implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<CountryServer> items;

	public List<CountryServer> getItems() {
		return items;
	}

	public void setItems(List<CountryServer> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "CountryServers{" +
				"items=" + items +
				'}';
	}
}
