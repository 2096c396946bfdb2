/*
 * View model for the manager fragment, adding nothing beyond BaseViewModel.
 */
package com.allarel.ui.manager;

import com.solderia.lib_base.ui.BaseViewModel;

public class LauncherManangerMainFragmentViewModel extends BaseViewModel {

    public LauncherManangerMainFragmentViewModel() {
    }
}
