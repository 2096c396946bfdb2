/*
 * Describes one search-result track that Gson fills from short JSON keys, and turns it into a
 * playable URL, a share link and a local file name. The style field picks the naming scheme in all
 * three. Building a link reads app preferences through MyApplication: a flag for the fixed host,
 * an encrypted country-to-server table, a CDN flag and the stored country. When no country server
 * matches, it falls back to default servers supplied by JniUtils.
 */
package com.share.shareapp.music.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.talvator.JniUtils;
import com.video.bean.BaseSearchBean;
import com.video.bean.CountryServer;
import com.video.bean.CountryServers;
import com.video.utils.AesEncodeUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class OnlineMusic extends BaseSearchBean implements Serializable {

    /**
     * Gson fills each field from the one- or two-letter key in its annotation, so the JSON names,
     * not the Java names, must match the payload.
     */
    @SerializedName("t")
    public String title;//显示出来的标题
    @SerializedName("l")
    private String lrclink;//lrc下载链接
    @SerializedName("d")
    private String duration;//时长
    @SerializedName("i")
    private String song_id;
    @SerializedName("pic_big")
    private String pic_big;
    @SerializedName("p")
    private String pic_small;
    @SerializedName("ting_uid")
    private String ting_uid;
    @SerializedName("s")
    private String songLink;
    @SerializedName("a")
    private String artist_name;
    @SerializedName("at")
    private String album_title;
    @SerializedName("c")
    private String count;
    /**
     * Selects the format: 0 uses the song id and count scheme, 1 is AAC, 2 is MP3, and any other
     * value is WMA.
     */
    @SerializedName("st")
    private int style;


    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * When non-empty, this replaces title in getTitle and in the style 0 local file name.
     */
    @SerializedName("ct")
    public String correctTitle;

    public String getCorrectTitle() {
        return correctTitle;
    }

    public void setCorrectTitle(String correctTitle) {
        this.correctTitle = correctTitle;
    }

    @SerializedName("type")
    public String type;


    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Walks the server list and decrypts each non-empty name with AesEncodeUtil.testDecrypt,
     * comparing it case-insensitively with the given country name; the first match that has a
     * non-empty server returns that server decrypted. Empty input, a null list or no match yields
     * an empty string, which getSongLink takes as the cue to use the default server.
     */
    public String getServer(String name, CountryServers servers) {
        if (!TextUtils.isEmpty(name) && servers != null) {
            List<CountryServer> sm = servers.getItems();
            if (sm != null) {
                for (CountryServer server : sm) {
                    if (!TextUtils.isEmpty(server.getName())) {
                        if (AesEncodeUtil.testDecrypt(server.getName()).equalsIgnoreCase(name)) {
                            if (!TextUtils.isEmpty(server.getServer()))
                                return AesEncodeUtil.testDecrypt((server.getServer()));
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * An absolute songLink makes this return the display title rather than a URL; a relative link
     * with style 0 is joined to the fixed host; every other style also returns the title.
     */
    public String getShareLink() {
        if (songLink != null && songLink.startsWith("http")) {
            return getTitle();
        }
        if (style == 0) {
            return "http://cdnringbd.shoujiduoduo.com" + songLink;
        }
        return getTitle();
    }

    /**
     * Resolution order: an absolute songLink is returned as is; if the getMusicFromMyServer
     * preference is off, style 0 uses the fixed host; otherwise a server base is chosen and the
     * style decides the path.
     */
    public String getSongLink() {
        if (songLink != null && songLink.startsWith("http")) {
            return songLink;
        }
        if (!MyApplication.getInstance().preferences.getBoolean("getMusicFromMyServer", false)) {
            if (style == 0) {
                return "http://cdnringbd.shoujiduoduo.com" + songLink;
            }
        }
        Gson gson = new Gson();
        // The SLMap preference holds the server table as JSON and defaults to the table from
        // JniUtils; it is parsed even when useCdn then makes it unused.
        CountryServers servers = gson.fromJson(MyApplication.getInstance().preferences.getString("SLMap", JniUtils.getCountryServer()), CountryServers.class);
        String serverStr;
        if (MyApplication.getInstance().preferences.getBoolean("useCdn", false)) {
            serverStr = JniUtils.getDefaultServerPro();
        } else {
            // Looks up the stored COUNTRY; an empty result falls back to the default server from
            // JniUtils.
            serverStr = getServer(MyApplication.getInstance().preferences.getString("COUNTRY", ""), servers);
            if (TextUtils.isEmpty(serverStr)) {
                serverStr = JniUtils.getDefaultServer();
            }
        }
        if (style == 0) {
            // %23 is an encoded '#' that separates id, count and title; spaces become underscores,
            // and the extension is mp3 only if songLink contains "mp3". Example: id 42, count 7,
            // title "My Song" and songLink "a.mp3" give server + "42%237%23My_Song.mp3". This uses
            // the raw title, not correctTitle.
            return serverStr + song_id + "%23" + count + "%23" + title.replace(" ", "_") + "." + ((songLink != null && songLink.contains("mp3")) ? "mp3" : "aac");
        } else if (style == 1) {
            try {
                // URLEncoder turns spaces into '+', so "My Song" becomes "My+Song.aac"; UTF-8 is a
                // charset every Java platform must support, so the catch and the final empty
                // return are not reached in practice.
                return serverStr + URLEncoder.encode(title + ".aac", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                EventReporter.reportError(e);
            }
        } else if (style == 2) {
            try {
                return serverStr + URLEncoder.encode(title + ".mp3", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                EventReporter.reportError(e);
            }
        } else {
            try {
                return serverStr + URLEncoder.encode(title + ".wma", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                EventReporter.reportError(e);
            }
        }
        return "";
    }

    public void setSongLink(String songLink) {
        this.songLink = songLink;
    }

    /**
     * Style 0 builds the same id, count and title triple as getSongLink, but joins it with
     * underscores instead of %23 and uses correctTitle when set, e.g. "42_7_My_Song.mp3"; other
     * styles append an extension to the raw title and keep its spaces.
     */
    public String getLocalFileName() {
        String oldTitle = title;
        if (!TextUtils.isEmpty(correctTitle))
            oldTitle = correctTitle;
        if (style == 0) {
            return song_id + "_" + count + "_" + oldTitle.replace(" ", "_") + "." + ((songLink != null && songLink.contains("mp3")) ? "mp3" : "aac");
        } else if (style == 1) {
            return title + ".aac";
        } else if (style == 2) {
            return title + ".mp3";
        } else {
            return title + ".wma";
        }
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPic_big() {
        return pic_big;
    }

    public void setPic_big(String pic_big) {
        this.pic_big = pic_big;
    }

    public String getPic_small() {
        return pic_small;
    }

    public void setPic_small(String pic_small) {
        this.pic_small = pic_small;
    }

    public String getLrclink() {
        return lrclink;
    }

    public void setLrclink(String lrclink) {
        this.lrclink = lrclink;
    }

    public String getSong_id() {
        return song_id;
    }

    public void setSong_id(String song_id) {
        this.song_id = song_id;
    }

    @Override
    public String getTitle() {
        if (!TextUtils.isEmpty(correctTitle)) {
            return correctTitle;
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTing_uid() {
        return ting_uid;
    }

    public void setTing_uid(String ting_uid) {
        this.ting_uid = ting_uid;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

}
