/*
 * Holds one app icon's textures and layout positions and draws it with OpenGL ES 1.x in several
 * placements: at an offset, swung around the y axis, in a four-column grid cell, shifted
 * vertically, or in a label slot. The icon quad comes from the shared DesktopConfig.bufferA
 * (bufferB for labels); only the badge quad is built per sprite, from the density. setPosition and
 * setLabelIndex precompute the translations that drawAtCell and drawLabel apply. Each placement
 * translates the current GL matrix before calling draw() and leaves it changed.
 */
package com.allarel.opengl.item;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.allarel.model.bean.AppInfo;
import com.allarel.util.DesktopConfig;
import com.share.shareapp.log.EventReporter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class AppIconSprite extends AppItemData {

    /**
     * Static, so both are computed once from DesktopConfig's half sizes when the class loads and
     * do not follow later changes. iconCenterX is a quarter of the GL width, the width of one grid
     * column.
     */
    public static float iconCenterX = DesktopConfig.halfWidth / 2.0f;
    public static float iconCenterY = DesktopConfig.halfHeight / 2.90f;
    public Bitmap iconBitmap;
    public int iconTexture;
    public int badgeTexture;
    public FloatBuffer shadowBuffer;
    public Bitmap badgeBitmap;
    public AppInfo rightInfo;
    public AppInfo leftInfo;
    public AppInfo info;
    public boolean selected;
    /**
     * Stays -1 until setPosition assigns a grid slot; row and column are derived from it.
     */
    public int position = -1;
    public int row = 0;
    public int column = 0;
    public float offsetX = 0;
    public float offsetY = 0;
    public float tiltY = 0;
    /**
     * Stays -1 until setLabelIndex runs.
     */
    public int labelIndex = -1;
    public float labelX = 0;
    public float labelY = 0;
    public float cellX = 0;
    public float cellY = 0;
    public int folderIndex;
    public int pageIndex;
    public int slotIndex;

    /**
     * resolveInfo has to be set before getLabel, getPackageName and getClassName read it.
     * getFavoriteItem runs last, after label, package and class are filled in, so it can copy them
     * into the cached FavoriteItem; its return value is ignored.
     */
    public AppIconSprite(Bitmap bitmap, Bitmap badgeBitmap, int iconTexture,
                         int badgeTexture, ResolveInfo resolveInfo, int density,
                         boolean selected, boolean labelVisible) {
        try {
            this.iconBitmap = bitmap;
            this.badgeBitmap = badgeBitmap;
            this.iconTexture = iconTexture;
            this.badgeTexture = badgeTexture;
            this.resolveInfo = resolveInfo;

            buildVertices(density);
            this.selected = selected;
            this.labelVisible = labelVisible;
            this.label = getLabel();
            this.packageName = getPackageName();
            this.className = getClassName();
            getFavoriteItem();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void setPosition(int position, AppInfo left, AppInfo right) {
        try {
            this.leftInfo = left;
            this.rightInfo = right;
            this.position = position;
            // Four icons per row, so position 9 gives row 2, column 1.
            this.row = position / 4;
            this.column = position % 4;

            int row = position / 4;
            int column = position % 4;
            // The GL x range is 2*halfWidth wide, so each of the four columns is iconCenterX
            // wide. For example, with halfWidth 720, column 2 gives 180 + 720 - 720 = 180, and
            // columns 0..3 give -540..540.
            cellX = iconCenterX / 2 + column * iconCenterX - DesktopConfig.halfWidth;
            // Rows start at 0.85*halfHeight and step down by iconCenterY.
            cellY = -(iconCenterY / 2 + row * iconCenterY) + DesktopConfig.halfHeight * .85f;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void setLabelIndex(int index) {
        try {
            this.labelIndex = index;
            // Slots are halfWidth/2.5 apart. For example, with halfWidth 720, index 0 is at
            // about -548.3 and index 1 at about -260.3.
            labelX = -DesktopConfig.halfWidth + DesktopConfig.halfWidth / 2.5f * index
                    + DesktopConfig.halfWidth / 5f + DesktopConfig.halfWidth / 26f;
            // Every label slot shares one row at 0.87 of halfHeight below centre, which is -1113.6
            // with halfHeight 1280.
            labelY = -DesktopConfig.halfHeight * .87f;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Builds the badge quad. Its half-width is density/50*scaleA, and it runs from y =
     * -1.3*scaleA down by 0.72*scaleA*m. For example, with density 50, scaleA 100 and m 1,
     * it spans x ±100 and y -130 to -202.
     */
    public void buildVertices(int density) {
        float m = 1;
        try {
            // textSize 27 scales the badge height by 0.9, 40 by 1.25, and every other value
            // leaves it at 1.
            switch (DesktopConfig.textSize) {
                case 27:
                    m = .9f;
                    break;
                case 40:
                    m = 1.25f;
                    break;
            }
            // Two triangles for the quad drawn with badgeTexture
            float[] vertices = {
                    +(density / 50f) * (DesktopConfig.scaleA), (-1.3f) * (DesktopConfig.scaleA),
                    0.0f,
                    (-density / 50f) * (DesktopConfig.scaleA), (-1.3f) * (DesktopConfig.scaleA),
                    0.0f, (-density / 50f) * (DesktopConfig.scaleA), ((-1.3f) * (DesktopConfig.scaleA) - (DesktopConfig.scaleA * 0.72f * m)),
                    0.0f,
                    (-density / 50f) * (DesktopConfig.scaleA), ((-1.3f) * (DesktopConfig.scaleA) - (DesktopConfig.scaleA * 0.72f * m)),
                    0.0f,
                    +(density / 50f) * (DesktopConfig.scaleA), ((-1.3f) * (DesktopConfig.scaleA) - (DesktopConfig.scaleA * 0.72f * m)),
                    0.0f,
                    +(density / 50f) * (DesktopConfig.scaleA), (-1.3f) * (DesktopConfig.scaleA),
                    0.0f,};

            // density/50f is float division, so density 0 gives a zero-width badge instead of an
            // error. The floats go into a direct native-order buffer, four bytes each, rewound so
            // GL reads from the start.
            ByteBuffer byteBuffer = ByteBuffer
                    .allocateDirect(vertices.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            shadowBuffer = byteBuffer.asFloatBuffer();
            shadowBuffer.put(vertices);
            shadowBuffer.position(0);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void draw(GL10 gl) {
        try {
            // The icon is drawn first on the shared bufferA geometry, and the badge after it so
            // the badge lands on top.
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, DesktopConfig.bufferA);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, iconTexture);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, DesktopConfig.vertexCount);

            // A badgeTexture of -1 skips the badge even when badges are enabled.
            if (DesktopConfig.badgeEnabled && badgeTexture != -1) {
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, shadowBuffer);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, badgeTexture);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, DesktopConfig.vertexCount);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void drawOffset(GL10 gl) {
        try {
            gl.glTranslatef(offsetX, offsetY, 0.0f);
            draw(gl);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void drawRotated(GL10 gl, float angle) {
        try {
            // Rotating about y before pushing out along z by halfWidth/5.5 swings the icon around
            // a circle of that radius, about 130.9 with halfWidth 720.
            gl.glTranslatef(offsetX, offsetY, 0.0f);
            gl.glRotatef(angle, 0, 1, 0);
            gl.glTranslatef(0.0f, 0.0f, DesktopConfig.halfWidth / 5.5f);
            draw(gl);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void drawLabel(GL10 gl) {
        try {
            gl.glTranslatef(labelX, labelY, 0.0f);
            // Label placement reuses the icon texture on the shared bufferB geometry and draws no
            // badge.
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, DesktopConfig.bufferB);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, iconTexture);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, DesktopConfig.vertexCount);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void drawTilted(GL10 gl) {
        try {
            gl.glTranslatef(0.0f, tiltY, 0.0f);
            draw(gl);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void drawAtCell(GL10 gl) {
        try {
            // Uses the cell computed by setPosition; if that never ran, cellX and cellY are 0 and
            // the icon draws at the centre.
            gl.glTranslatef(cellX, cellY, 0.0f);
            draw(gl);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Only the badge bitmap is recycled; the icon bitmap reference is simply dropped. Afterwards
     * resolveInfo is null, so getPackageName and getClassName return empty strings.
     */
    public void hasMoved() {
        try {
            resolveInfo = null;
            shadowBuffer = null;
            iconBitmap = null;
            if (badgeBitmap != null) {
                badgeBitmap.recycle();
            }
            badgeBitmap = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
