package com.video.bean;

import java.io.Serializable;

/**
 * One video entry written as JSON in a category's items. type 0: videoId is an encrypted id on
 * the video server; 1: thumb is a picture/GIF URL the video URL is taken from; 2: video is the
 * video URL itself. landscape tells the player to show it sideways.
 */
public class VideoItemBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int type;
	private String videoId;
	private String thumb;
	private String video;
	private boolean landscape;

	public int getType() {
		return type;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getThumb() {
		return thumb;
	}

	public String getVideo() {
		return video;
	}

	public boolean isLandscape() {
		return landscape;
	}
}
