/*
 * Splits the shared ShortCutManager.screenItems array into groups of four and draws them with
 * OpenGL ES, either as a ring of groups around the Y axis or as four flat columns. The constructor
 * reads the items array once: it builds the group tables, writes each item's slotIndex and tiltY,
 * and fills the slot tables that draw walks every frame, so the array must be filled before
 * construction and keep its length afterwards. release nulls the tables, after which draw still
 * renders the quad but its table lookups throw and are only reported.
 */
package com.allarel.carousel;

import com.allarel.opengl.GlQuad;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.util.DesktopConfig;
import com.share.shareapp.log.EventReporter;

import javax.microedition.khronos.opengles.GL10;

public class CarouselRenderer {
    /**
     * Groups the flat layout shows in columns 0 to 3; the constructor sets it to 0, 1, 2, 3.
     */
    public int[] drawOrder;
    /**
     * drawIndex, iconIndex and itemIndex are loop counters kept as fields; draw resets each before
     * its loop, and iconIndex walks screenItems from a group's first item.
     */
    int drawIndex;
    int iconIndex;
    int itemIndex;
    public float rotation;
    public int count;
    /**
     * rowSizes holds each group's item count and rowStarts the screenItems index of its first
     * item, so group g covers rowStarts[g] through rowStarts[g] + rowSizes[g] - 1.
     */
    public int[] rowSizes;
    public int[] rowStarts;
    /**
     * Maps each visible ring position to a group index; 8 entries cover every case, since at most
     * 8 positions are used.
     */
    public int[] slotOrder;
    public int visibleCount;
    public int slotAngle;
    int anglePerSlot;

    public CarouselRenderer() {
        this.slotOrder = new int[8];
        this.drawOrder = new int[4];
        this.visibleCount = 0;
        this.slotAngle = 45;
        this.anglePerSlot = 45;
        this.iconIndex = 0;
        try {
            // Group count is the item count divided by 4, rounded up: 10 items give 2 + 1 = 3
            // groups.
            this.count = (ShortCutManager.screenItems.length / 4) + (ShortCutManager.screenItems.length % 4 != 0 ? 1 : 0);
            this.rowSizes = new int[this.count];
            this.rowStarts = new int[this.count];
            if (this.count != 0) {
                for (int i = 0; i < this.count - 1; i++) {
                    this.rowSizes[i] = 4;
                }
                // The last group takes the remainder, so 10 items give sizes 4, 4, 2 and starts 0,
                // 4, 8.
                this.rowSizes[this.count - 1] = ShortCutManager.screenItems.length - ((this.count - 1) * 4);
                this.rowStarts[0] = 0;
                for (int i2 = 1; i2 < this.count; i2++) {
                    this.rowStarts[i2] = this.rowStarts[i2 - 1] + rowSizes[i2 - 1];
                }
            }
            int currentIndex = 0;
            // Items in a group stack down from the top. With halfHeight 200, rowHeight is 100, so
            // tiltY is 150, 50, -50, -150.
            float rowHeight = (DesktopConfig.halfHeight * 1.0f) / 2.0f;
            for (int i3 = 0; i3 < this.count; i3++) {
                for (int j = 0; j < this.rowSizes[i3]; j++) {
                    try {
                        if (ShortCutManager.screenItems != null) {
                            if (currentIndex < ShortCutManager.screenItems.length && ShortCutManager.screenItems[currentIndex] != null) {
                                ShortCutManager.screenItems[currentIndex].slotIndex = i3;
                                ShortCutManager.screenItems[currentIndex].tiltY = (-((rowHeight / 2.0f) + (j * rowHeight))) + DesktopConfig.halfHeight;
                            }
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    // currentIndex advances even for null or failing items, so every later item
                    // stays at the position its group expects.
                    currentIndex++;
                }
            }
            // With no items count is 0, this division throws, and the outer catch reports it
            // before the slot tables are set, leaving visibleCount 0 so nothing is drawn.
            this.anglePerSlot = 360 / this.count;
            // With 8 or more groups, 8 ring positions at 45 degrees are used: groups 0 to 5 plus
            // the last two, so 10 groups show 0 to 5, 8 and 9.
            if (this.count >= 8) {
                this.visibleCount = 8;
                this.slotAngle = 45;
                this.slotOrder[0] = 0;
                this.slotOrder[1] = 1;
                this.slotOrder[2] = 2;
                this.slotOrder[3] = 3;
                this.slotOrder[4] = 4;
                this.slotOrder[5] = 5;
                this.slotOrder[6] = this.count - 2;
                this.slotOrder[7] = this.count - 1;
            } else {
                // With fewer groups each one gets a position, spread evenly: 3 groups sit 120
                // degrees apart.
                this.visibleCount = this.count;
                this.slotAngle = this.anglePerSlot;
                for (int i5 = 0; i5 < this.count; i5++) {
                    this.slotOrder[i5] = i5;
                }
            }
            this.drawOrder[0] = 0;
            this.drawOrder[1] = 1;
            this.drawOrder[2] = 2;
            this.drawOrder[3] = 3;
        } catch (Exception e2) {
            EventReporter.reportError(e2);
        }
    }

    public void release() {
        try {
            this.rowSizes = null;
            this.rowStarts = null;
            this.slotOrder = null;
            this.drawOrder = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void draw(GL10 gl10, GlQuad glQuad, float f) {
        try {
            gl10.glPushMatrix();
            // The quad turns by -f inside its own push and pop, so this turn does not carry over
            // to the items.
            gl10.glRotatef(-f, 0.0f, 1.0f, 0.0f);
            gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
            if (glQuad != null) {
                try {
                    glQuad.draw(gl10);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl10.glPopMatrix();
            if (DesktopConfig.tilted || DesktopConfig.rotating) {
                // Rows placed around the Y axis as a carousel
                gl10.glRotatef(f, 0.0f, 1.0f, 0.0f);
                // The rotation by f above is not pushed, so it remains on the caller's matrix
                // after draw returns; each group below is pushed and popped on top of it.
                this.drawIndex = 0;
                while (this.drawIndex < this.visibleCount) {
                    this.iconIndex = this.rowStarts[this.slotOrder[this.drawIndex]];
                    gl10.glPushMatrix();
                    // Each position turns slotAngle further than the one before, starting at 67.5
                    // degrees: with slotAngle 45, positions 0, 1 and 2 sit at 67.5, 22.5 and
                    // -22.5, and the translate moves each group out to radius halfWidth.
                    gl10.glRotatef(((float) ((-this.slotAngle) * this.drawIndex)) + 67.5f, 0.0f, 1.0f, 0.0f);
                    gl10.glTranslatef(0.0f, 0.0f, DesktopConfig.halfWidth * 1.0f);
                    this.itemIndex = 0;
                    while (this.itemIndex < this.rowSizes[this.slotOrder[this.drawIndex]]) {
                        gl10.glPushMatrix();
                        try {
                            // iconIndex is incremented before drawTilted runs, so an item that
                            // throws still moves the walk on to the next one.
                            ShortCutManager.screenItems[this.iconIndex++].drawTilted(gl10);
                        } catch (Exception e2) {
                            EventReporter.reportError(e2);
                        }
                        gl10.glPopMatrix();
                        this.itemIndex++;
                    }
                    gl10.glPopMatrix();
                    this.drawIndex++;
                }
                // scrollOffset drops by scrollStep on each tilted or rotating frame and snaps to 0
                // once below 2: 7 with step 3 goes 7, 4, 1, then 0.
                if (DesktopConfig.scrollOffset < 2) {
                    DesktopConfig.scrollOffset = 0;
                } else {
                    DesktopConfig.scrollOffset -= DesktopConfig.scrollStep;
                }
            } else {
                // Flat layout of four columns
                gl10.glTranslatef(0.0f, 0.0f, (DesktopConfig.halfWidth * 1.0f) / 2.0f);
                // As in the ring branch, the translate to depth halfWidth / 2 is not pushed and
                // remains on the caller's matrix.
                this.drawIndex = 0;
                // The flat layout reads groups 0 to 3. With fewer groups, only the existing groups
                // are drawn.
                while (this.drawIndex < 4 && this.drawIndex < this.count) {
                    gl10.glPushMatrix();
                    // Column x is 0.75 halfWidth minus half a cell per column. With halfWidth 100
                    // that gives 75, 25, -25, -75.
                    gl10.glTranslatef(-DesktopConfig.halfWidth / 2.0f * this.drawIndex + DesktopConfig.halfWidth * 1.5f / 2.0f, 0.0f, 0.0f);
                    // drawOrder is 0, 1, 2, 3, so column n shows group n.
                    this.iconIndex = this.rowStarts[this.drawOrder[this.drawIndex]];
                    this.itemIndex = 0;
                    while (this.itemIndex < this.rowSizes[this.drawOrder[this.drawIndex]]) {
                        gl10.glPushMatrix();
                        try {
                            ShortCutManager.screenItems[this.iconIndex++].drawTilted(gl10);
                        } catch (Exception e3) {
                            EventReporter.reportError(e3);
                        }
                        gl10.glPopMatrix();
                        this.itemIndex++;
                    }
                    gl10.glPopMatrix();
                    this.drawIndex++;
                }
            }
        } catch (Exception e4) {
            EventReporter.reportError(e4);
        }
    }
}
