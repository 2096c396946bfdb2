/*
 * Base search bean whose toString shows the subclass's title.
 */
package com.video.bean;

import java.io.Serializable;

public abstract class BaseSearchBean implements Serializable {

	public abstract String getTitle();

	@Override
	public String toString() {
		return getTitle();
	}

}
