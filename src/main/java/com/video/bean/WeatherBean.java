/*
 * Serializable bean of app settings: boolean flags, an int, several strings and a list of WeSeBean
 * entries, each exposed through a getter and setter and stored without checks. Fields never set
 * keep Java defaults: false, 0 or null.
 */
package com.video.bean;

import java.io.Serializable;
import java.util.List;

public class WeatherBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * False until set, like every boolean field here.
     */
    private boolean gotoNewVip;
    /**
     * null until set; the getter returns the stored list itself.
     */
    private List<WeSeBean> weSeBeanList;
    /**
     * null until set and returned as stored.
     */
    private String projectMixpanelTokenPro;
    private String weatherkey;//天气

    private boolean useCdn;

    private boolean playerAndSlideBottombar;

    private boolean videoCompleteAdvert;

    /**
     * Plain int with no range check; 0 until set.
     */
    private int videoPlayTimeFrequent;

    private boolean videoListShow;

    public boolean isVideoListShow() {
        return videoListShow;
    }

    public void setVideoListShow(boolean videoListShow) {
        this.videoListShow = videoListShow;
    }

    public int getVideoPlayTimeFrequent() {
        return videoPlayTimeFrequent;
    }

    public void setVideoPlayTimeFrequent(int videoPlayTimeFrequent) {
        this.videoPlayTimeFrequent = videoPlayTimeFrequent;
    }

    public boolean isVideoCompleteAdvert() {
        return videoCompleteAdvert;
    }

    public void setVideoCompleteAdvert(boolean videoCompleteAdvert) {
        this.videoCompleteAdvert = videoCompleteAdvert;
    }

    public boolean isPlayerAndSlideBottombar() {
        return playerAndSlideBottombar;
    }

    public void setPlayerAndSlideBottombar(boolean playerAndSlideBottombar) {
        this.playerAndSlideBottombar = playerAndSlideBottombar;
    }

    public boolean isUseCdn() {
        return useCdn;
    }

    public void setUseCdn(boolean useCdn) {
        this.useCdn = useCdn;
    }

    public List<WeSeBean> getWeSeBeanList() {
        return weSeBeanList;
    }

    public void setWeSeBeanList(List<WeSeBean> weSeBeanList) {
        this.weSeBeanList = weSeBeanList;
    }

    public String getProjectMixpanelTokenPro() {
        return projectMixpanelTokenPro;
    }

    public void setProjectMixpanelTokenPro(String projectMixpanelTokenPro) {
        this.projectMixpanelTokenPro = projectMixpanelTokenPro;
    }

    public String getWeatherkey() {
        return weatherkey;
    }

    public void setWeatherkey(String weatherkey) {
        this.weatherkey = weatherkey;
    }

    public String getLogSelect() {
        return logSelect;
    }

    public void setLogSelect(String logSelect) {
        this.logSelect = logSelect;
    }

    /**
     * Declared below its accessors; field order has no effect on them.
     */
    private String logSelect;
    private boolean getMusicFromMyServer;

    public boolean isGetMusicFromMyServer() {
        return getMusicFromMyServer;
    }

    public void setGetMusicFromMyServer(boolean getMusicFromMyServer) {
        this.getMusicFromMyServer = getMusicFromMyServer;
    }

    public boolean isGotoNewVip() {
        return gotoNewVip;
    }

    public void setGotoNewVip(boolean gotoNewVip) {
        this.gotoNewVip = gotoNewVip;
    }

    /**
     * Always returns 1, the class's serialVersionUID.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
