package com.share.shareapp.music.model;

import java.io.Serializable;
import java.util.List;

/**
 * One online chart as the music list JSON holds it: the chart (billboard) and its songs.
 */
public class OnlineMusicList implements Serializable {
    private List<OnlineMusic> song_list;
    private Billboard billboard;

    public List<OnlineMusic> getSong_list() {
        return song_list;
    }

    public Billboard getBillboard() {
        return billboard;
    }

    public static class Billboard implements Serializable {
        private String name;
        private String pic_s210;

        public String getName() {
            return name;
        }

        public String getPic_s210() {
            return pic_s210;
        }
    }
}
