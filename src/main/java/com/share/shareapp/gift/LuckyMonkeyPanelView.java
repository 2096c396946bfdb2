/*
 * Draws eight prize slots arranged in a ring over two background images. While the view is
 * attached, a worker thread swaps the backgrounds every 250 ms. startSpin starts another thread
 * that sleeps a changing delay and then posts a step moving the focus one slot along the ring.
 * stopAt sets the target; the delay then climbs back to 150 ms, and the first step at 150 ms that
 * reaches the target clears spinning, which ends the loop. The worker threads and the UI thread
 * share plain fields, and views are changed only inside posted runnables.
 */
package com.share.shareapp.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class LuckyMonkeyPanelView extends FrameLayout {


    private PanelItemView item1;
    private PanelItemView item2;
    private PanelItemView item3;
    private PanelItemView item4;
    private PanelItemView item6;
    private PanelItemView item7;
    private PanelItemView item8;
    private PanelItemView item9;
    private ImageView bgImageOne;
    private ImageView bgImageTwo;

    /**
     * The ring that currentIndex, targetIndex and stopAt index into, holding eight entries in the
     * order bindViews assigns.
     */
    private FocusableItem[] items = new FocusableItem[8];
    /**
     * Not reset by startSpin, so a new spin continues from the slot where the last one landed.
     */
    private int currentIndex = 0;
    /**
     * Counts every step across all spins, because startSpin does not reset it.
     */
    private int tickCount = 0;
    private int targetIndex = 0;
    private boolean blinking = false;
    /**
     * The blink loop exits once this no longer refers to its own thread, so starting a newer blink
     * thread retires the older one at its next check.
     */
    private volatile Thread blinkThread;
    private boolean spinning = false;
    private boolean stopping = false;
    /**
     * Milliseconds between steps, kept within 50 to 150.
     */
    private int interruptDelay = 150;

    public LuckyMonkeyPanelView(@NonNull Context context) {
        this(context, null);
    }

    public LuckyMonkeyPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyMonkeyPanelView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the slots, so bindViews can find them
        // right afterwards.
        inflate(context, R.layout.view_lucky_mokey_panel, this);
        bindViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Blinking runs only while attached; detaching clears the flag through stopAll.
        startBlinking();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAll();
        super.onDetachedFromWindow();
    }

    private void bindViews() {
        try {
            bgImageOne = findViewById(R.id.bg_1);
            bgImageTwo = findViewById(R.id.bg_2);

            item1 = findViewById(R.id.item1);
            item2 = findViewById(R.id.item2);
            item3 = findViewById(R.id.item3);
            item4 = findViewById(R.id.item4);
            item6 = findViewById(R.id.item6);
            item7 = findViewById(R.id.item7);
            item8 = findViewById(R.id.item8);
            item9 = findViewById(R.id.item9);

            // Items in clockwise order around the panel
            items[0] = item4;
            // Ring positions differ from item numbers; for example, stopAt(5) lands on item9 and
            // stopAt(0) on item4.
            items[1] = item1;
            items[2] = item2;
            items[3] = item3;
            items[4] = item6;
            items[5] = item9;
            items[6] = item8;
            items[7] = item7;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Only clears the flags. Each worker loop ends after its current sleep, so one more blink
     * toggle may still run; a spin step posted after the stop does nothing.
     */
    private void stopAll() {
        try {
            blinking = false;
            spinning = false;
            stopping = false;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void startBlinking() {
        blinking = true;
        blinkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (blinking && Thread.currentThread() == blinkThread) {
                        try {
                            // An interrupted sleep is reported and the loop still goes on to
                            // toggle.
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            EventReporter.reportError(e);
                        }
                        // The toggle is posted so that view visibility changes only on the UI
                        // thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The background images stay null if bindViews failed, and the
                                // toggle is then skipped.
                                if (bgImageOne != null && bgImageTwo != null) {
                                    if (bgImageOne.getVisibility() == VISIBLE) {
                                        bgImageOne.setVisibility(GONE);
                                        bgImageTwo.setVisibility(VISIBLE);
                                    } else {
                                        bgImageOne.setVisibility(VISIBLE);
                                        bgImageTwo.setVisibility(GONE);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        });
        blinkThread.start();
    }

    // Speeds up after the first full round, slows back down once stopping
    private long getInterruptTime() {
        // Called once per step, just before that step's sleep. While not stopping, the delay drops
        // by 10 from the eighth counted step on (8/8 = 1), so going from 150 ms to 50 ms takes ten
        // steps. Once stopping, each step adds 10 ms until the 150 ms cap.
        try {
            tickCount++;
            if (stopping) {
                interruptDelay += 10;
                if (interruptDelay > 150) {
                    interruptDelay = 150;
                }
            } else {
                if (tickCount / items.length > 0) {
                    interruptDelay -= 10;
                }
                if (interruptDelay < 50) {
                    interruptDelay = 50;
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return interruptDelay;
    }

    public boolean isSpinning() {
        return spinning;
    }

    /**
     * GiftActivity calls this only after isSpinning() returns false. Each call starts a new
     * stepping thread and resets the delay to 150 ms.
     */
    public void startSpin() {
        spinning = true;
        stopping = false;
        interruptDelay = 150;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ends when spinning turns false, either from the landing step or from
                    // stopAll.
                    while (spinning) {
                        try {
                            Thread.sleep(getInterruptTime());
                        } catch (InterruptedException e) {
                            EventReporter.reportError(e);
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // A step posted after spinning was cleared moves nothing.
                                if (!spinning) {
                                    return;
                                }
                                int lastIndex = currentIndex;
                                currentIndex++;
                                // Wraps around the ring; for example, after position 7 the focus
                                // moves to position 0.
                                if (currentIndex >= items.length) {
                                    currentIndex = 0;
                                }
                                items[lastIndex].setFocus(false);
                                items[currentIndex].setFocus(true);
                                // Worked example: with target 2, if the delay first reads 150
                                // while the focus is on position 6, the panel steps through 7, 0
                                // and 1 and stops at 2.
                                if (stopping && interruptDelay == 150) {
                                    if (targetIndex == currentIndex) {
                                        spinning = false;
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }).start();
    }

    /**
     * Does not stop the panel at once; it starts the slowdown. Only indexes from 0 to 7 can ever
     * match currentIndex.
     */
    public void stopAt(int index) {
        targetIndex = index;
        stopping = true;
    }

}
