package com.video.bean;

import java.io.Serializable;

/**
 * One entry of WeatherBean's weSeBeanList. The app keeps the list (MyApplication.weSeBeanList)
 * and reads no field of it.
 */
public class WeSeBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
