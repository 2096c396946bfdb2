package com.video.bean;

import java.io.Serializable;

/**
 * One entry of the country server list ("SLMap"): a country name and its content server, both in
 * the list's encrypted form (callers compare and decode them through AesEncodeUtil).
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
