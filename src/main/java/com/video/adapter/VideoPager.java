/*
 * Splits a space-separated list of video strings into pages of 30 and steps through them in a
 * circle, keeping the current page in shared preferences under the url plus "_pageVideo". The
 * constructor reads the saved index; getCurrent, getNext and getPrevious each fetch the page at
 * the current, next or previous index and then move the index there. Every index goes through
 * wrapIndex, which both wraps it into range and commits it, so the stored page follows the last
 * fetch.
 */
package com.video.adapter;

import android.text.TextUtils;

import com.share.data.app.MyApplication;
import com.share.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoPager {
    private List<List<String>> pages;
    private int pageIndex = 0;
    private String cacheKey = "";

    public VideoPager(String url, String videos){
        // Empty tokens from repeated spaces are dropped.
        String[] videoArray = videos.split(" ");
        List<String> videoList = new ArrayList<String>();
        for(String video : videoArray) {
            if(!TextUtils.isEmpty(video))
            videoList.add(video);
        }
        pages = PrefsHelper.partition(videoList, getPageSize());
        cacheKey = url;
        // A saved index past the last page is wrapped on first use, e.g. 5 with 3 pages reads page
        // 2.
        pageIndex = MyApplication.getInstance().preferences.getInt(cacheKey + "_pageVideo", 0);
    }

    public List<String> getCurrent(){
        List<String> list = new ArrayList<>();
        int index = pageIndex;

        List<String> videos = getPage(index);

        // The index moves only when the page is non-empty; with no pages an empty list comes back
        // and pageIndex is unchanged.
        if(!videos.isEmpty())
            pageIndex = index;

        pageIndex = wrapIndex(pageIndex, pages.size());

        list.addAll(videos);

        return list;
    }

    public List<String> getPrevious(int limit){
        List<String> list = new ArrayList<>();
        // From page 0 with 3 pages, -1 wraps to 2, so going back from the first page returns the
        // last.
        int index = pageIndex - 1;

        List<String>videos = getPage(index);

        if(!videos.isEmpty())
            pageIndex = index;

        pageIndex = wrapIndex(pageIndex, pages.size());

        list.addAll(videos);

        return list;
    }

    public List<String> getNext(){
        List<String> list = new ArrayList<>();
        // Example with 3 pages at index 2: 3 wraps to 0 in getPage, page 0 is returned, and the
        // second wrap stores 0 as the current page.
        int index = pageIndex + 1;

        List<String> videos = getPage(index);

        if(!videos.isEmpty())
            pageIndex = index;

        pageIndex = wrapIndex(pageIndex, pages.size());

        list.addAll(videos);

        return list;
    }

    /**
     * The three getters copy the returned page into a fresh list.
     */
    protected List<String> getPage(int index){
        index = wrapIndex(index, pages.size());

        if(index>=0 && index < pages.size()) {
            return pages.get(index);
        }

        return new ArrayList<>();
    }

    // Wraps the index into [0, size) and stores it as the saved page
    protected int wrapIndex(int index, int size){
        // With no pages the index is returned as is and nothing is saved.
        if(size == 0) {
            return index;
        }else if(index<0) {
            // Negative indexes add size until non-negative, e.g. -1 with size 3 gives 2.
            while (index < 0)
                index += size;
        }else if(index>=size){
            index = index % (size);
        }
        MyApplication.getInstance().editor.putInt(cacheKey + "_pageVideo", index);
        // getPage and the getter both call this, so each getter commits twice and the later write,
        // the final pageIndex, is what stays stored.
        MyApplication.getInstance().editor.commit();
        return index;
    }

    /**
     * Used once, when the constructor partitions the list.
     */
    protected int getPageSize(){
        return 30;
    }
}
