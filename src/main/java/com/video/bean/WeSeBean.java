package com.video.bean;

import java.io.Serializable;

/**
 * One entry of WeatherBean.weSeBeanList. No caller reads its fields yet.
 */
public class WeSeBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
