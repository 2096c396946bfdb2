/*
 * Model for the web fragment, adding nothing to BaseViewModel.
 */
package com.solderia.lib_base.ui.webview;

import com.solderia.lib_base.ui.BaseViewModel;

public class WebViewFragmentViewModel extends BaseViewModel {

}
