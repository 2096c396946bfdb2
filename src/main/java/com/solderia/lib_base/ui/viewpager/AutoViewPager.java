/*
 * A ViewPager that advances one page every three seconds while attached to a window, wrapping from
 * the last page to the first. Attaching registers a listener that records the selected position
 * and scroll state, then starts an RxJava interval on the main thread; detaching stops the
 * interval and removes the listener. A tick does nothing while the static touched flag is set, the
 * pager isn't idle, or the adapter is missing or empty.
 */
package com.solderia.lib_base.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.solderia.logging.Logger;

import java.util.concurrent.TimeUnit;

/**
 * 滚动 ViewPager, 支持循环播放
 */
public class AutoViewPager extends ViewPager {
    private View.OnTouchListener touchListener;

    /**
     * Static, so one flag is shared by every AutoViewPager; reset to false on attach and detach.
     */
    public static boolean touched = false;
    /**
     * Mirrors pager state into currentPosition and scrollState, which scrollToNext reads on each
     * tick.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        AutoViewPager pager = AutoViewPager.this;
        @Override
        public void onPageSelected(int position) {
            pager.currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            pager.scrollState = state;
        }
    };
    int currentPosition;
    int scrollState;

    protected CompositeDisposable disposables;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // The listener's return value is ignored, so it can observe events but not consume
            // them.
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void addDisposable(Disposable s){
        if(disposables == null){
            disposables = new CompositeDisposable();
        }
        disposables.add(s);
    }

    public void startAutoScroll(){
        AutoViewPager pager = this;
        // Cancels any running interval first so repeated starts never stack timers.
        stopAutoScroll();
        // 每 3 秒尝试切换到下一页
        addDisposable(
                Observable.interval(3L, 3L, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<Long>) pager::scrollToNext)
        );

    }

    private void scrollToNext(Long l) {
        Logger.info("AutoViewPager", "touched " + touched);
        Logger.info("AutoViewPager", "status " + scrollState);

        // Skips only this tick; the next tick three seconds later tries again.
        if (touched || scrollState != SCROLL_STATE_IDLE)
            return;
        PagerAdapter adapter = getAdapter();
        int size = 0;
        if (adapter != null) {
            size = adapter.getCount();
        }
        if (size <= 0)
            return;

        // Wraps around: with 4 pages and currentPosition 3, (3 + 1) % 4 = 0 returns to the first
        // page.
        setCurrentItem((currentPosition + 1) % size);
    }

    public void stopAutoScroll(){
        if(disposables!=null)
            disposables.clear();
    }

    protected AutoViewPager() {
        super(null);
    }

    public AutoViewPager(Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        touched = false;
        Logger.info("AutoViewPager", "onAttachedToWindow");
        // Added on attach and removed on detach, so reattaching never registers it twice.
        addOnPageChangeListener(pageChangeListener);
        startAutoScroll();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.info("AutoViewPager", "onDetachedFromWindow");
        touched = false;
        stopAutoScroll();

        removeOnPageChangeListener(pageChangeListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        Logger.info("AutoViewPager", "finalize");
    }
}
