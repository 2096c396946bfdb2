/*
 * Filters a list of search beans by whether each lowercased title contains the lowercased query as
 * an in-order subsequence; subclasses can override matches() to change the test. searchAsync
 * filters synchronously on the calling thread and only posts the delivery of results to a Handler,
 * which cancelPending can clear.
 */
package com.share.shareapp.search;

import android.os.Handler;

import com.video.bean.BaseSearchBean;

import java.util.ArrayList;
import java.util.List;

public class SearchEngine<T extends BaseSearchBean> {
    /**
     * Bound to the looper of the thread that constructs the engine, so results arrive on that
     * thread.
     */
    protected final Handler handler = new Handler();

    // This is the list to filter
    private List<T> beans = new ArrayList<T>();

    public void setBeans(List<T> beans) {
        // The caller's list is kept by reference, so later changes to it show up in searches.
        this.beans = beans;
    }

    // Searches right away, delivers the results through the handler
    public void searchAsync(final String text, final SearchCallback callback) {
        final ArrayList results = search(text);

        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSearchResult(text, results);
            }

        });
    }

    protected ArrayList<T> search(final String text) {
        final String lowerCaseQuery = text.toLowerCase();
        final ArrayList<T> filteredList = new ArrayList<T>();

        for (T h : beans) {
            if (matches(h, lowerCaseQuery))
                filteredList.add(h);
        }
        return filteredList;
    }

    protected boolean matches(T toMatch, String queryCaseLower) {
        return containsInOrder(toMatch.getTitle().toLowerCase(), queryCaseLower);
    }

    protected boolean containsInOrder(String word, String sequence) {
        int sequencePos = 0;
        int sequenceLength = sequence.length();
        int wordLength = word.length();

        if (wordLength < sequenceLength || sequenceLength <= 0)
            return false;

        // Greedy subsequence check. For example, 'hello world' with 'hwd' matches h at index 0, w
        // at 6 and d at 10, so it returns true. An empty sequence returns false.
        for (int i = 0; i < wordLength; i++) {
            if (word.charAt(i) == sequence.charAt(sequencePos)) {
                sequencePos++;
                if (sequencePos == sequenceLength) {
                    return true;
                }
            }
        }

        return false;
    }

    public void cancelPending(boolean clearList) {
        if (clearList) {
            // Drops every queued callback on this handler, so pending results are never delivered;
            // passing false does nothing.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Results are delivered through the engine's handler.
     *
     */
    public interface SearchCallback<T extends BaseSearchBean> {
        void onSearchResult(String query, ArrayList<T> res);

        void onSearchStart();

    }
}
