/*
 * Sorts label strings with the default-locale Collator. When the text before the first ':' of one
 * label contains that of the other, whitespace is removed from both first; e.g. "Mail:Work" and
 * "Mail: Home" are collated as "Mail:Work" and "Mail:Home". A failure such as a null label returns
 * 0.
 */
package com.allarel.util;

import com.share.shareapp.log.EventReporter;

import java.text.Collator;
import java.util.Comparator;

public class LabelComparator implements Comparator{
    public Collator collator;
    public LabelComparator() {
        collator = Collator.getInstance();
    }
    @Override
    public int compare(Object o1, Object o2) {
        return compareLabels((String)o1,(String)o2);
    }
    /**
     * Compare Label
     */
    public int compareLabels(String o1, String o2){

        try
        {


            String[] o1s = o1.split(":");
            String[] o2s = o2.split(":");

            if(o1s[0].contains(o2s[0])||o2s[0].contains(o1s[0])){
                o1=o1.replaceAll("\\s","");
                o2=o2.replaceAll("\\s","");
            }

            return collator.compare(o1,o2);

        }catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }

        return 0;

    }
}
