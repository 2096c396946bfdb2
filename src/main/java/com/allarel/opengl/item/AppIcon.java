/*
 * Places one launcher icon on a four-column grid and draws it with OpenGL ES. Each index is split
 * into a row and column, then turned into an x/y offset from the screen centre, and draw
 * translates by that offset before drawing a textured quad of two triangles held in a direct float
 * buffer. The first constructor sizes the quad from the icon bitmap through setSize and can pin
 * calendar or weather tiles at fixed x positions. The second constructor uses unscaled cells and
 * builds the reflection quad through initVertices, and setIndex recomputes the offsets when an
 * icon moves. open launches the calendar, the weather screen or the inherited target, and every
 * method reports exceptions to EventReporter instead of throwing, so a failed step leaves the
 * object partly set up.
 */
package com.allarel.opengl.item;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;

import com.allarel.model.bean.AppInfo;
import com.allarel.model.favorites.FavoriteItem;
import com.allarel.util.DesktopConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.weather.WeatherActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class AppIcon extends AppItemData {
    /**
     * Grid position derived from index as index / 4 and index % 4; it stays -1 when the
     * no-argument constructor is used until setIndex runs.
     */
    public int row = -1;
    public int column = -1;
    public FloatBuffer reflectBuffer;
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;
    public float offsetZ = 0.0F;
    /**
     * Direct buffer of 72 bytes, exactly 18 floats (six vertices of x, y, z); setSize reuses it on
     * every call, so quadBuffer is always a view over this same memory.
     */
    public ByteBuffer rawBuffer = ByteBuffer.allocateDirect(72);
    public FloatBuffer quadBuffer;
    public int index;
    public Bitmap icon;
    public int frontTexture;
    public int backTexture;
    public Bitmap backIcon;
    
    /**
     * Read once, when the class is initialised. A later change to DesktopConfig.halfWidth or
     * halfHeight does not resize cells. With a 720-wide screen, cellWidth is 360.
     */
    public static float cellWidth = DesktopConfig.halfWidth / 2.0F, cellHeight = DesktopConfig.halfHeight / 3.19F;
    
    public int itemType;
    public boolean isCalendar = false;
    public boolean isWeather = false;
    public int priority;

    public float scaleX;
    public float scaleY;
    public AppInfo appInfo2;

    public AppIcon() {}

    /**
     * Weather and calendar tiles get fixed horizontal positions at 0.6 and -0.55 of halfWidth,
     * while other icons sit in their column with a 0.95 margin; all use the same row-based y. icon
     * must be assigned before setSize, which reads its size to keep the aspect ratio.
     */
    public AppIcon(int index, float scaleX, float scaleY, Bitmap icon, int frontTexture, ResolveInfo resolveInfo, int priority, boolean isCalendar, boolean isWeather) {
        try {
            this.itemType = 1;
            this.index = index;
            this.row = index / 4;
            this.column = index % 4;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.icon = icon;
            this.frontTexture = frontTexture;
            this.resolveInfo = resolveInfo;
            this.priority = priority;
            // Truncated to int, so the halving below also truncates: halfWidth 720 and scaleX 1
            // give 360, and column 1 lands at 180 + 360 - 684 = -144.
            int scaledCellWidth = (int)(cellWidth * scaleX);
            int scaledCellHeight = (int)(cellHeight * scaleY);
            int rowIndex = index / 4;
            int columnIndex = index % 4;
            if(isWeather) {
                this.offsetX = DesktopConfig.halfWidth * 0.6F;
            }
            else if(isCalendar) {
                this.offsetX = -DesktopConfig.halfWidth * 0.55F;
            }
            else {
                this.offsetX = scaledCellWidth / 2 + columnIndex * scaledCellWidth - DesktopConfig.halfWidth * 0.95F;
            }
            // Rows grow downward from 0.9 of halfHeight. With halfHeight 1280, cellHeight is about
            // 401.25, truncated to 401, so row 1 gives -(200 + 401) + 1152 = 551.
            this.offsetY = -(scaledCellHeight / 2 + rowIndex * scaledCellHeight) + DesktopConfig.halfHeight * 0.9F;
            this.setSize(scaleX, scaleY);
            // The flags are stored only after positioning, which reads the parameters directly;
            // open relies on these fields.
            this.isCalendar = isCalendar;
            this.isWeather = isWeather;
            this.label = this.getLabel();
            this.packageName = this.getPackageName();
            this.className = this.getClassName();
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Uses scale 1 and full-width columns with no margin or special tiles, and builds the
     * reflection quad from reflectionWidth instead of the sized front quad.
     */
    public AppIcon(AppInfo info, int itemType, int index, Bitmap icon, Bitmap backIcon, int frontTexture, int backTexture, ResolveInfo resolveInfo, int priority, int reflectionWidth) {
        super();
        try {
            this.appInfo2 = info;
            this.itemType = itemType;
            this.index = index;
            this.row = index / 4;
            this.column = index % 4;
            this.scaleX = 1.0F;
            this.scaleY = 1.0F;
            this.icon = icon;
            this.backIcon = backIcon;
            this.frontTexture = frontTexture;
            this.backTexture = backTexture;
            this.resolveInfo = resolveInfo;
            this.priority = priority;
            int rowIndex = index / 4;
            int columnIndex = index % 4;
            // Column centres relative to screen centre. With halfWidth 720 (cellWidth 360),
            // column 0 gives 180 - 720 = -540.
            this.offsetX = cellWidth / 2.0F + ((float)columnIndex) * cellWidth - DesktopConfig.halfWidth;
            this.offsetY = -(cellHeight / 2.0F + ((float)rowIndex) * cellHeight) + 0.9f*DesktopConfig.halfHeight;
            this.initVertices(reflectionWidth);
            this.label = this.getLabel();
            this.packageName = this.getPackageName();
            this.className = this.getClassName();
            // Called for its side effect of copying label and launch target into appInfo, so it
            // has to follow the three assignments above.
            this.getFavoriteItem();
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public FavoriteItem getFavoriteItem() {
        this.appInfo.title = this.label;
        this.appInfo.intent = this.packageName + '/' + this.className;
        this.appInfo.itemType = 1;
        return this.appInfo;
    }

    // Builds the reflection quad drawn below the icon
    public void initVertices(int width) {
        try {
            float heightFactor;
            // Larger text needs a taller reflection: 27 shrinks it to 0.9, 30 to about 0.93, 40
            // stretches it to 1.25, and any other size keeps 1.
            switch(DesktopConfig.textSize) {
                case 27: {
                    heightFactor = 0.9f;
                    break;
                }
                case 30: {
                    heightFactor = 0.933333f;
                    break;
                }
                case 40: {
                    heightFactor = 1.25f;
                    break;
                }
                default: {
                    heightFactor = 1f;
                    break;
                }
            }

            float[] floats = new float[18];

            // A width of 50 gives an extent of 1. The quad spans -extent..extent times scaleA
            // horizontally.
            float extent = ((float)(width)/50f);

            // With scaleA 1 and textSize 40, the top edge sits at -1.3 and the bottom at -1.3 -
            // 0.72 * 1.25 = -2.2.
            floats[0] = extent * (DesktopConfig.scaleA);
            floats[1] = -1.3f * (DesktopConfig.scaleA);
            floats[2] = 0f;
            floats[3] = -extent * (DesktopConfig.scaleA);
            floats[4] = -1.3f * (DesktopConfig.scaleA);
            floats[5] = 0f;
            floats[6] = -extent * (DesktopConfig.scaleA);
            // The bottom edge lies 0.72 * scaleA * heightFactor below the top edge at -1.3 *
            // scaleA. Vertices 0-2 and 3-5 form two triangles.
            floats[7] = -1.3f * (DesktopConfig.scaleA) - 0.72f * (DesktopConfig.scaleA) * heightFactor;
            floats[8] = 0f;
            floats[9] = -extent * (DesktopConfig.scaleA);
            floats[10] = -1.3f * (DesktopConfig.scaleA) - 0.72f * (DesktopConfig.scaleA) * heightFactor;
            floats[11] = 0f;
            floats[12] = extent* (DesktopConfig.scaleA);
            floats[13] = -1.3f* (DesktopConfig.scaleA) - 0.72f * (DesktopConfig.scaleA) * heightFactor;
            floats[14] = 0f;
            floats[15] = extent* (DesktopConfig.scaleA);
            floats[16] = -1.3f* (DesktopConfig.scaleA);
            floats[17] = 0f;

            // Four bytes per float in native byte order, because OpenGL reads client vertex arrays
            // straight from the buffer; rewinding to 0 makes the draw start at the first vertex.
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(floats.length * 4);
            allocateDirect.order(ByteOrder.nativeOrder());
            this.reflectBuffer = allocateDirect.asFloatBuffer();
            this.reflectBuffer.put(floats);
            this.reflectBuffer.position(0);
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Moves the icon to a new slot using the second constructor's layout, unscaled and without
     * margin, even for icons built with the first constructor; index 6 gives row 1, column 2. Only
     * the offsets change, so quads built earlier keep their size.
     */
    public void setIndex(int index) {
        try {
            this.index = index;
            this.row = index / 4;
            this.column = index % 4;
            int rowIndex = index / 4;
            int columnIndex = index % 4;
            this.offsetX = cellWidth / 2.0F + ((float)columnIndex) * cellWidth - DesktopConfig.halfWidth;
            this.offsetY = -(cellHeight / 2.0F + ((float)rowIndex) * cellHeight) + 0.9f*DesktopConfig.halfHeight;
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void setSize(float widthScale, float heightScale) {
        try {
            // Half the scaled cell width sets the quad's half-width, and the half-height follows
            // the bitmap's aspect ratio: cellWidth 360 and scale 1 give 180, and a 100 x 150 icon
            // then gives 270. Without an icon the quad is square; a zero-width bitmap yields an
            // infinite or NaN height, not an exception.
            float halfWidth = cellWidth * widthScale / 2.0F;
            float halfHeight = 0f;
            if(this.icon != null) {
                halfHeight = (((float)this.icon.getHeight()) * halfWidth /((float)this.icon.getWidth()));
            }
            else {
                halfHeight = cellWidth * widthScale / 2.0F;
            }
            float[] floats = new float[18];
            float pW = halfWidth;

            floats[0] = pW;
            floats[1] = halfHeight;
            floats[2] = 0f;
            floats[3] = -pW;
            floats[4] = halfHeight;
            floats[5] = 0f;
            floats[6] = -pW;
            floats[7] = -halfHeight;
            floats[8] = 0f;
            floats[9] = -pW;
            floats[10] = -halfHeight;
            floats[11] = 0f;
            floats[12] = pW;
            floats[13] = -halfHeight;
            floats[14] = 0f;
            floats[15] = pW;
            floats[16] = halfHeight;
            floats[17] = 0f;
            // The order must be set before asFloatBuffer, since a view keeps the order it was
            // created with; each new view starts at position 0 of rawBuffer because only the
            // view's own position is advanced.
            this.rawBuffer.order(ByteOrder.nativeOrder());
            this.quadBuffer = this.rawBuffer.asFloatBuffer();
            this.quadBuffer.put(floats);
            this.quadBuffer.position(0);
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Frees both bitmaps' pixel memory but leaves the fields pointing at them, so icon and
     * backIcon must not be drawn or read afterwards; GL textures are not touched.
     */
    public void hasMoved() {
        try {
            if(this.icon != null) {
                this.icon.recycle();
            }

            if(this.backIcon != null) {
                this.backIcon.recycle();
            }
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void draw(GL10 gl) {
        try {
            // The translation accumulates on the current matrix, so the caller has to save and
            // restore it around each icon.
            gl.glTranslatef(this.offsetX, this.offsetY, this.offsetZ);
            if(this.itemType == 1 || this.itemType == 2) {
                // Types 1 and 2 use their own quad, others the shared one.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.quadBuffer);
            }
            else {
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, DesktopConfig.bufferC);
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.frontTexture);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, DesktopConfig.vertexCount);
            // Only item types other than 1 and 2 get a second pass with reflectBuffer and
            // backTexture, so for them initVertices must have run.
            if(DesktopConfig.reflectionEnabled) {
                if(this.itemType == 1 || this.itemType == 2) {
                    return;
                }

                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.reflectBuffer);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, this.backTexture);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, DesktopConfig.vertexCount);
            }
        }
        catch(Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void open() {
        // Calendar and weather tiles launch fixed targets; any other icon uses the inherited
        // launch.
        if(this.isCalendar) {
            try {
                Intent intent = new Intent();
                ComponentName component = null;
                // From API level 8 (FROYO) the platform calendar package is used, on older systems
                // the Google calendar package, with the same activity class.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    component = new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity");
                }
                else {
                    component = new ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity");
                }
                intent.setComponent(component);
                // The application context is not an activity, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance().startActivity(intent);
            }
            catch(Exception e) {
                EventReporter.reportError(e);
            }
        }
        else if(this.isWeather) {
            try {
                Intent intent = new Intent(MyApplication.getInstance(), WeatherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance().startActivity(intent);
            }
            catch(Exception e) {
                EventReporter.reportError(e);
            }
        }
        else {
            super.open();
        }
    }
}
