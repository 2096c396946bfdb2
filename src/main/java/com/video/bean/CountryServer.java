package com.video.bean;

import java.io.Serializable;

/**
 * One entry of the country server list (pref SLMap): the country name and its server, both
 * AES-encrypted as the server sends them.
 */
public class CountryServer implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String server;

	public String getName() {
		return name;
	}

	public String getServer() {
		return server;
	}
}
