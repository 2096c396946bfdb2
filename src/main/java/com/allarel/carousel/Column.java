/*
 * Holds one screen position and up to four icon sprites; after clear, cells is null.
 */
package com.allarel.carousel;

import com.allarel.opengl.item.AppIconSprite;
import com.share.shareapp.log.EventReporter;

public class Column {
	public float left;
	public float top;
	public AppIconSprite[] cells = new AppIconSprite[4];


	public void clear() {
		try {
			for (AppIconSprite icon : cells) {
			}
			cells = null;
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
	}

}
