package com.video.bean;

import java.io.Serializable;

/**
 * One entry of SplashList. No caller reads its fields yet.
 */
public class SplashImage implements Serializable {

	private static final long serialVersionUID = 1L;
}
