/*
 * Serializable bean of startup settings: an int, three booleans and a package-name string, each
 * with a getter and setter and all printed by toString.
 */
package com.video.bean;

import java.io.Serializable;

public class InitBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 0 until set.
     */
    private int whichPinkIcon;

    /**
     * Like the other booleans here, false until set.
     */
    private boolean peopleEdgeFrist;

    private boolean useS8typeEdgeTrigger;

    /**
     * null until set; toString wraps it in single quotes, so an unset value prints as 'null'.
     */
    private String useS8typeEdgeTriggerPackageName;


    private boolean showWater;//水印

    /**
     * Lists every field in declaration order.
     */
    @Override
    public String toString() {
        return "InitBean{" +
                "whichPinkIcon=" + whichPinkIcon +
                ", peopleEdgeFrist=" + peopleEdgeFrist +
                ", useS8typeEdgeTrigger=" + useS8typeEdgeTrigger +
                ", useS8typeEdgeTriggerPackageName='" + useS8typeEdgeTriggerPackageName + '\'' +
                ", showWater=" + showWater +
                '}';
    }

    public String getUseS8typeEdgeTriggerPackageName() {
        return useS8typeEdgeTriggerPackageName;
    }

    public void setUseS8typeEdgeTriggerPackageName(String useS8typeEdgeTriggerPackageName) {
        this.useS8typeEdgeTriggerPackageName = useS8typeEdgeTriggerPackageName;
    }

    public boolean isUseS8typeEdgeTrigger() {
        return useS8typeEdgeTrigger;
    }

    public void setUseS8typeEdgeTrigger(boolean useS8typeEdgeTrigger) {
        this.useS8typeEdgeTrigger = useS8typeEdgeTrigger;
    }

    public int getWhichPinkIcon() {
        return whichPinkIcon;
    }

    public void setWhichPinkIcon(int whichPinkIcon) {
        this.whichPinkIcon = whichPinkIcon;
    }

    public boolean isPeopleEdgeFrist() {
        return peopleEdgeFrist;
    }

    public void setPeopleEdgeFrist(boolean peopleEdgeFrist) {
        this.peopleEdgeFrist = peopleEdgeFrist;
    }

    public boolean isShowWater() {
        return showWater;
    }

    public void setShowWater(boolean showWater) {
        this.showWater = showWater;
    }
}
