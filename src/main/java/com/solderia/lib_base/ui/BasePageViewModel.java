/*
 * Holds paging state for list view models, adding to BaseViewModel a second loading flag, refresh,
 * load-more and error flags, and a page index starting at 1 with a limit of Integer.MAX_VALUE.
 */
package com.solderia.lib_base.ui;

import androidx.databinding.ObservableBoolean;

/**
 * 带分页列表基类
 */
public abstract class BasePageViewModel<T> extends BaseViewModel {
    public final ObservableBoolean loading2 = new ObservableBoolean(false);
    @Deprecated
    public boolean isEmpty = false;

    /**
     * 下拉刷新标志位
     */
    public boolean isRefreshing = false;
    /**
     * 上拉加载更多标志位
     */
    public boolean isLoadingMore = false;
    /**
     * 请求数据失败错误标志位
     */
    public boolean hasError = false;
    private int pageIndex = 1;
    private int pageLimit = Integer.MAX_VALUE;

}
