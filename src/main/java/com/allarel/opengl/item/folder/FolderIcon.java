/*
 * Represents a desktop folder as an AppIcon of item type 2 with two collections: apps, the AppInfo
 * list used to paint a preview, and children, the sprites shown when the folder is open, whose
 * slots are tracked in a 5 x 4 occupied grid. buildPreview paints up to four app icons in a 2 x 2
 * layout on a rounded bitmap stored in icon. draw renders the closed folder and drawChildren
 * renders the header and opened contents. open selects the folder in ShortCutManager.cellGrid and
 * sets the DesktopConfig flags that drive the next frame, while hasMoved clears the grid, name and
 * header, after which addChild can no longer place children.
 */
package com.allarel.opengl.item.folder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.allarel.model.bean.AppInfo;
import com.allarel.opengl.GlQuad;
import com.allarel.opengl.item.AppIcon;
import com.allarel.opengl.item.AppIconSprite;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.carousel.Carousel;
import com.allarel.util.AppUtils;
import com.allarel.util.DesktopConfig;
import com.share.data.app.MyApplication;
import com.allarel.util.IconLoader;
import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;
import com.share.util.BitmapUtils;
import com.smart.edge_screen_song.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class FolderIcon extends AppIcon {
    /**
     * Position of this folder in cellGrid.columns, set by open.
     */
    private int selectedIndex;
    public Bitmap previewBitmap;

    /**
     * Equivalent to new boolean[5][4]: five rows of four, 20 slots, matching the 20-child cap in
     * drawChildren; entries start false.
     */
    public boolean[][] occupied = ((boolean[][])Array.newInstance(Boolean.TYPE, 5, 4));
    public GlQuad header;
    public String folderName;
    public List<AppIconSprite> children = new ArrayList();
    public List<AppInfo> apps = new ArrayList();

    /**
     * Sets only the type, unit scale and name; offsets, textures and quads keep their defaults,
     * and row and column stay -1.
     */
    public FolderIcon(String name) {
        super();
        try {
            this.itemType = 2;
            this.scaleX = 1.0F;
            this.scaleY = 1.0F;
            this.folderName = name;
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void hasMoved() {
        try {
            this.occupied = null;
            this.folderName = null;
            if(this.header != null) {
                this.header.release();
                this.header = null;
            }
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void addChild(AppIconSprite child) {
        boolean taken = false;
        try {
            if(child != null) {
                // The slot comes from rightInfo's position, not from the position field that
                // findChildById matches: position 6 maps to row 1, column 2. A slot already taken
                // silently drops the child, and a position outside 0..19 throws out of range and
                // is reported without adding.
                taken = this.occupied[child.rightInfo.getPosition() / 4][child.rightInfo.getPosition() % 4];
                if(taken) {
                    return;
                }

                try {
                    this.children.add(child);
                    this.occupied[child.rightInfo.getPosition() / 4][child.rightInfo.getPosition() % 4] = true;
                }
                catch(Exception e) {
                    EventReporter.reportError(e);
                }

                return;
            }
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Null is ignored and duplicates are kept; the first four entries feed buildPreview.
     */
    public void addApp(AppInfo info) {
        if(info != null) {
            try {
                this.apps.add(info);
            }
            catch(Exception e) {
                EventReporter.reportError(e);
            }
        }
    }

    /**
     * Linear scan returning the first child whose position equals pos, or null when none does.
     */
    public AppIconSprite findChildById(int pos) {
        try {
            for(AppIconSprite child : this.children) {
                if(child.position == pos) {
                    return child;
                }
            }
            return null;
        }
        catch(Exception e) {
            EventReporter.reportError(e);
            return null;
        }
    }

    @Override
    public void draw(GL10 gl) {
        try {
            // An empty folder draws nothing and does not even translate, so the matrix is left
            // untouched.
            if(this.apps == null || this.apps.size() <= 0) {

            }
            else {
                gl.glTranslatef(this.offsetX, this.offsetY, 0.0f);
                // The closed folder uses DesktopConfig.bufferC, not the quadBuffer that
                // AppIcon.draw picks for type 2.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, DesktopConfig.bufferC);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, this.frontTexture);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, DesktopConfig.vertexCount);
                // Unlike AppIcon.draw, a folder draws its reflection whenever reflectBuffer
                // exists.
                if(DesktopConfig.reflectionEnabled && this.reflectBuffer != null && gl != null) {
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.reflectBuffer);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.backTexture);
                    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, DesktopConfig.vertexCount);
                }
            }
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    // Draws the folder header and up to 20 child icons
    public void drawChildren(GL10 gl) {
        try {
            // The header is lifted to 0.85 of halfHeight inside its own push and pop, so the
            // offset does not carry over to the children.
            gl.glPushMatrix();
            gl.glTranslatef(0.0f, DesktopConfig.halfHeight * 0.85f, 0.0f);
            try {
                if(this.header != null) {
                    try {
                        this.header.draw(gl);
                    }
                    catch(Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            }
            catch(Exception e) {
                EventReporter.reportError(e);
            }
            gl.glPopMatrix();

            if(this.children != null) {
                for(int i = 0; i < this.children.size() && i < 20; ++i) {
                    // Each child gets a fresh copy of the matrix, so transforms inside drawAtCell
                    // do not pile up from one child to the next; an exception from one child is
                    // reported and the loop goes on.
                    gl.glPushMatrix();
                    try {
                        this.children.get(i).drawAtCell(gl);
                    }
                    catch(Exception e) {
                        EventReporter.reportError(e);
                    }
                    gl.glPopMatrix();
                }
            }
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Frees and clears backIcon and the preview bitmap only; icon, which buildPreview fills, is
     * left alone.
     */
    public void recycleImages() {
        if(this.backIcon != null) {
            BitmapUtils.recycleBitmap(this.backIcon);
            this.backIcon = null;
        }

        if(this.previewBitmap != null) {
            BitmapUtils.recycleBitmap(this.previewBitmap);
            this.previewBitmap = null;
        }
    }

    public void buildPreview() {
        try {
            if(this.icon != null) {
                this.icon.recycle();
                this.icon = null;
            }
            // Laid out on a 200-unit square and scaled by toPreviewPx, so the bitmap is 121 x 121
            // pixels; alpha 155 of 255 makes the background translucent before the corners are
            // rounded.
            this.icon = Bitmap.createBitmap(this.toPreviewPx(200), this.toPreviewPx(200), Bitmap.Config.ARGB_4444);
            Paint paint1 = new Paint();
            paint1.setAntiAlias(true);
            paint1.setAlpha(255);
            new Canvas(this.icon).drawARGB(155, 0, 255, 255);
            this.icon = BitmapUtils.toRoundedCorner(this.icon);
            // If rounding fails, icon stays null and no app icons are drawn.
            if(this.icon == null) {
                return;
            }
            Canvas canvas = new Canvas(this.icon);
            if(this.apps == null || this.apps.size() <= 0) {

            }
            else {
                int i = 0;
                while(i < this.apps.size()) {
                    Bitmap bitmap = null;
                    // Only the first four apps are drawn; later entries pass through the loop
                    // without effect.
                    if(i < 4) {
                        // Bitmaps converted from app drawables are not recycled here
                        boolean keepBitmap = false;
                        int row = i / 2;
                        int column = i % 2;
                        AppInfo info = this.apps.get(i);
                        // When iconType is 5 or info is null the icon comes from the app's
                        // drawable; otherwise IconLoader is tried first with the drawable as
                        // fallback, and the i_market resource is used if both fail.
                        if(AppConfig.iconType == 5 || info == null) {
                            keepBitmap = true;
                            bitmap = BitmapUtils.drawableToBitmap(AppUtils.loadIcon2(AppUtils.resolveAppInfo(info)));
                        }
                        else {
                            bitmap = IconLoader.loadIcon(AppConfig.iconType, AppUtils.resolveAppInfo(info));
                            if(bitmap == null) {
                                bitmap = BitmapUtils.drawableToBitmap(AppUtils.loadIcon2(AppUtils.resolveAppInfo(info)));
                                keepBitmap = true;
                            }
                        }
                        if(bitmap == null) {
                            bitmap = AppConfig.decodeSampledBitmapFromResource(MyApplication.getInstance().getResources(), R.drawable.i_market);
                            keepBitmap = false;
                        }
                        Rect rect = new Rect();
                        // Tiles are 62 units with a 90-unit pitch starting at 26: app 3 sits in
                        // row 1, column 1 at 116..178, which becomes pixels 70..107.
                        int top = row * 90 + 26;
                        int left = column * 90 + 26;
                        rect.set(this.toPreviewPx(left), this.toPreviewPx(top), this.toPreviewPx(left + 62), this.toPreviewPx(top + 62));
                        canvas.drawBitmap(bitmap, null, rect, paint1);
                        // Bitmaps from IconLoader or the resource are freed once painted.
                        if(bitmap != null && !keepBitmap) {
                            bitmap.recycle();
                        }
                    }
                    ++i;
                }
            }
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Maps the 200-unit layout onto 121 pixels, truncating: 200 gives 121 and 26 gives 15.
     */
    public int toPreviewPx(int px) {
        return (int)(px * 121 / 200.0F);
    }

    @Override
    public void open() {
        try {
            // indexOf matches by equals and yields -1 if the folder is not in columns.
            this.selectedIndex = ShortCutManager.cellGrid.columns.indexOf(this);
            Carousel.selectedIndex = this.selectedIndex;
            // With at least four visible slots the ring is centred on this folder: slot 0 is the
            // folder, slots 1 and 2 the next two columns and slot 3 the previous one, wrapping by
            // columnCount; selectedIndex 0 with columnCount 6 gives 0, 1, 2, 5. A columnCount of 0
            // throws on the modulo, and the outer catch then skips all flag updates.
            if(ShortCutManager.cellGrid.visibleCount >= 4) {
                ShortCutManager.cellGrid.slotIndexes[0] = this.selectedIndex;
                ShortCutManager.cellGrid.angleOffset = 0.0f;
                ShortCutManager.cellGrid.slotIndexes[1] = (this.selectedIndex + 1) % ShortCutManager.cellGrid.columnCount;
                ShortCutManager.cellGrid.slotIndexes[2] = (this.selectedIndex + 2) % ShortCutManager.cellGrid.columnCount;
                ShortCutManager.cellGrid.slotIndexes[3] = this.selectedIndex - 1 < 0 ? this.selectedIndex - 1 +
                        ShortCutManager.cellGrid.columnCount : this.selectedIndex - 1;
            }
            else {
                // With fewer slots they show columns from 0 upward, and the view is scrolled by
                // selectedIndex times viewHeight instead.
                ShortCutManager.cellGrid.angleOffset = ((float)this.selectedIndex) * ShortCutManager.cellGrid.viewHeight;
                for(int i = 0; i < ShortCutManager.cellGrid.visibleCount; ++i) {
                    ShortCutManager.cellGrid.slotIndexes[i] = i;
                }
            }

            // Set before the hotseat call, whose own try keeps a failure there from skipping the
            // resets of dragOffset and needsRedraw.
            DesktopConfig.isDirty = true;
            DesktopConfig.currentMode = DesktopConfig.nextMode;
            try {
                DesktopConfig.desktopController.dropSelectedIntoHotseat();
            }
            catch(Exception e) {
                EventReporter.reportError(e);
            }

            DesktopConfig.dragOffset = 0;
            DesktopConfig.needsRedraw = true;
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public String getLabel() {
        return this.folderName;
    }
}
