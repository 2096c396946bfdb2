/*
 * Matches a title against the query as an in-order character subsequence, after lowercasing,
 * trimming the query and stripping diacritics from both.
 */
package com.share.shareapp.search;

import com.video.bean.BaseSearchBean;

public class AccentInsensitiveSearch<T extends BaseSearchBean> extends SearchEngine {

    @Override
    protected boolean matches(BaseSearchBean toMatch, String queryCaseLower) {
        final String x = StringNormalizer.normalize(toMatch.getTitle().toLowerCase());
        final String y = StringNormalizer.normalize(queryCaseLower.trim());
        return super.containsInOrder(x, y);
    }
}
