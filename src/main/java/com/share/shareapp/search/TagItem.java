/*
 * Per-tag data that InnTagView reads to draw a tag: its text, fill colours and corner radius.
 */
package com.share.shareapp.search;

import android.view.View;

public class TagItem {
    private int normalColor = InnTagView.SELECTED_COLOR;
    private int pressedColor = InnTagView.NORMAL_COLOR;
    private String text;
    private int cornerRadius = 5;

    /**
     * Compared with tagViews slot indexes on a tap, so it must equal the tag's index in the list
     * for its selection icon to stay.
     */
    public int position;
    /**
     * InnTagView sets this to the tapped view before calling the listener.
     */
    public View view;

    public int getNormalColor() {
        return this.normalColor;
    }

    public int getPressedColor() {
        return this.pressedColor;
    }

    public String getText() {
        return this.text;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;


    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public void setText(String text) {
        this.text = text;
    }
}
