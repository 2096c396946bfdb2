package com.share.shareapp.search;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class StringNormalizer {

    private final static Pattern DIACRITICS_PATTERN = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /**
     * We need to search words accent-insensitively.
     *
     * FORM NFD is the decomposed form of the input string: NFD = Normalization Form Decomposition
     * From this form we can perform a replace action with regex and obtain the accent-stripped results!
     *
     * ---
     * Also 'ł' (U+0142 Latin small letter L with stroke) cannot be decomposed, so we will manually replace it with 'l',
     * and 'Ł' (U+0141 Latin capital letter L with stroke) with 'L'
     *
     * @param input the string to be stripped;
     * @return the accent-stripped string.
     */
    public static String normalize(String input) {
        // NFD splits a letter like 'é' into 'e' plus a combining acute accent, which the pattern
        // below removes.
        StringBuilder stringBuilder = new StringBuilder(Normalizer.normalize(input, Normalizer.Form.NFD));

        // Each replacement swaps exactly one char, so the length stays the same and the index loop
        // stays aligned.
        for (int i = 0; i < stringBuilder.length(); i++) {
            if (stringBuilder.charAt(i) == '\u0141') {
                stringBuilder.deleteCharAt(i);
                stringBuilder.insert(i, 'L');
            } else
                if (stringBuilder.charAt(i) == '\u0142') {
                    stringBuilder.deleteCharAt(i);
                    stringBuilder.insert(i, 'l');
                }
        }

        // Only marks in the Combining Diacritical Marks block are removed. Marks from other
        // combining blocks remain.
        return DIACRITICS_PATTERN.matcher(stringBuilder).replaceAll("");
    }
}
