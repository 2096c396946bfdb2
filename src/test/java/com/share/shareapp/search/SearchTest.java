/*
 * Tests the list search engines over SearchBean titles. Results reach the callback through the
 * main looper, so each async test idles the looper before reading found and answeredQuery. Both
 * fields start empty in every test because JUnit makes a new instance per test. A title matches
 * when it holds the query's letters in order, ignoring case. The accent-insensitive engine also
 * folds accents, stroked letters and surrounding spaces.
 */
package com.share.shareapp.search;

import com.video.bean.SearchBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final List<String> found = new ArrayList<>();
    private String answeredQuery;

    private SearchEngine.SearchCallback<SearchBean> callback = new SearchEngine.SearchCallback<SearchBean>() {
        @Override
        public void onSearchResult(String query, ArrayList<SearchBean> res) {
            answeredQuery = query;
            for (SearchBean b : res) found.add(b.getTitle());
        }

        @Override
        public void onSearchStart() {
        }
    };

    private static List<SearchBean> beans(String... items) {
        List<SearchBean> list = new ArrayList<>();
        for (String s : items) list.add(new SearchBean(s));
        return list;
    }

    @Test
    public void resultsKeepTitlesHoldingTheQueryLettersInOrderIgnoringCase() {
        SearchEngine<SearchBean> engine = new SearchEngine<>();
        engine.setBeans(beans("Fire_works", "Kwf", "Frog walk", "fw"));

        // FWK keeps "Fire works" (F, w, k) and "Frog walk" (F, w, k). It drops "Kwf", whose
        // letters come in the wrong order, and "fw", which has no k. The first title comes back
        // with its underscore shown as a space.
        engine.searchAsync("FWK", callback);
        shadowOf(getMainLooper()).idle();

        assertEquals("FWK", answeredQuery);
        assertEquals(Arrays.asList("Fire works", "Frog walk"), found);
    }

    @Test
    public void emptyQueryMatchesNothing() {
        SearchEngine<SearchBean> engine = new SearchEngine<>();
        engine.setBeans(beans("Bells"));

        assertEquals(0, engine.search("").size());
    }

    @Test
    public void accentInsensitiveSearchIgnoresAccentsStrokesAndSurroundingSpaces() {
        AccentInsensitiveSearch<SearchBean> engine = new AccentInsensitiveSearch<>();
        engine.setBeans(beans("Café Łódź", "Cafe Rio"));

        engine.searchAsync(" cafe lodz ", callback);
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("Café Łódź"), found);
    }

    @Test
    public void normalizerStripsMarksAndBothStrokedLs() {
        assertEquals("Lodz lukasz Zolc", StringNormalizer.normalize("Łódź łukasz Żółć"));
    }

    @Test
    public void cancelPendingDropsUndeliveredResults() {
        SearchEngine<SearchBean> engine = new SearchEngine<>();
        engine.setBeans(beans("Bells"));

        engine.searchAsync("b", callback);
        // Cancelling before the looper runs means the queued result is never delivered, so
        // answeredQuery stays null.
        engine.cancelPending(true);
        shadowOf(getMainLooper()).idle();

        assertNull(answeredQuery);
    }
}
