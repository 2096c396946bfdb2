/*
 * Supplies a page count and the view for each page position.
 */
package com.solderia.lib_base.ui.viewpager.pager;

import android.view.View;

public interface PageProvider {

    int getCount();

    View getView(int position);

}
