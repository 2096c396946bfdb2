/*
 * Holds one textured, optionally coloured rectangle for OpenGL ES 1.x: two triangles centred on
 * zero in a direct float buffer, plus an optional per-vertex colour buffer. Callers place it with
 * originX/originY, test touches with contains(), and draw it with draw() or drawRotated(). Vertex
 * size depends on the static scale, which every updateVertices call overwrites, so all quads share
 * the scale set by the most recent quad built or resized. currentX/currentY hold a position that
 * hasMoved() compares with the origin and then resets.
 */
package com.allarel.opengl;

import com.share.AppConfig;
import com.allarel.util.DesktopConfig;
import com.share.shareapp.log.EventReporter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlQuad {
    public static float scale;
    public FloatBuffer vertexBuffer;
    public IntBuffer colorBuffer;
    public float halfWidth;
    public float halfHeight;
    public float originX;
    public float originY;
    public float currentX;
    public float currentY;
    public float width;
    public float height;
    public int textureId;
    public float aspect;
    /**
     * Fourth value of every vertex colour written by setColor; 65535 is the top of the same
     * 0..65535 range the RGB channels are scaled into.
     */
    public int color = 65535;
    /**
     * Set only by the colour constructor; it widens the horizontal touch padding in contains().
     */
    public boolean hasColor = false;

    public GlQuad(float originX, float originY, float width, float height, int textureId, boolean scaleFlag) {
        try {
            this.originX = originX;
            this.originY = originY;
            this.currentX = originX;
            this.currentY = originY;
            this.width = width;
            this.height = height;
            this.textureId = textureId;

            // Float division, so a zero width yields Infinity or NaN instead of throwing.
            aspect = height / width;

            updateVertices(scaleFlag);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Leaves origin and current position at 0 and the quad uncoloured.
     */
    public GlQuad(float width, float height, int textureId) {
        try {
            this.width = width;
            this.height = height;
            this.textureId = textureId;
            aspect = height / width;

            updateVertices(false);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public GlQuad(float originX, float originY, float width, float height, int textureId,
                  int red, int green, int blue) {
        // Runs first, so vertices and scale exist before origin and colour are set; the color
        // field is already initialised when setColor reads it.
        this(width, height, textureId);
        try {
            this.originX = originX;
            this.originY = originY;
            this.currentX = originX;
            this.currentY = originY;

            hasColor = true;
            // Channels go from 0..255 to 0..65535, a factor of 257, so 128 becomes 32896.
            setColor((int) (red * 65535 / 255f),
                    (int) (green * 65535 / 255f), (int) (blue * 65535 / 255f));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void setSize(float width, float height) {
        try {
            this.width = width;
            this.height = height;

            aspect = height / width;

            updateVertices(false);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * width and height are half-extents. The quad spans -halfWidth..+halfWidth, so it is
     * 2*width*scale across. For example, with halfWidth 650 the scale is 0.5, so width 100 gives
     * halfWidth 50 and a quad 100 across.
     */
    public void updateVertices(boolean scaleFlag) {
        if (scaleFlag) {
            scale = 1;
        } else {
            // For example, screenWidth 1080 gives a scale of about 0.831, so width 100 becomes a
            // halfWidth of about 83.1.
            scale = AppConfig.screenWidth / 1300.0f;
        }
        halfWidth = width * scale;
        halfHeight = height * scale;

        // Six vertices form two triangles that share the top-right to bottom-left diagonal, all at
        // z 0.
        float[] vertices = {
                halfWidth, halfHeight, 0.0f,    // 0, Top Right
                -halfWidth, halfHeight, 0.0f,    // 1, Top Left
                -halfWidth, -halfHeight, 0.0f,    // 2, Bottom Left

                -halfWidth, -halfHeight, 0.0f,    // 3, Bottom Left
                halfWidth, -halfHeight, 0.0f,    // 4, Bottom Right
                halfWidth, halfHeight, 0.0f    // 5, Top Right
        };

        // Four bytes per float. GL pointer calls need a direct buffer in native byte order, and
        // position(0) rewinds it so GL reads from the first vertex.
        ByteBuffer byteBuffer = ByteBuffer
                .allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    public void setColor(int red, int green, int blue) {
        // Each of the six vertices gets the same RGB plus the color field, four ints per vertex,
        // in the same order as the vertex buffer.
        int[] colorPointer = {
                red, green, blue, color,
                red, green, blue, color,
                red, green, blue, color,

                red, green, blue, color,
                red, green, blue, color,
                red, green, blue, color
        };

        ByteBuffer cb = ByteBuffer.allocateDirect(colorPointer.length * 4);
        cb.order(ByteOrder.nativeOrder());
        colorBuffer = cb.asIntBuffer();
        colorBuffer.put(colorPointer);
        colorBuffer.position(0);
    }

    /**
     * True when the vertical drift is over 10% of halfWidth. For example, with halfWidth 1000 a drift of
     * 150 gives 0.15, so the result is true. Either way the current position snaps back to the
     * origin.
     */
    public boolean hasMoved() {
        try {
            // Only vertical drift counts, divided by AppConfig.screenWidth. For example,
            // screenWidth 1080 with a drift of 120 gives about 0.111, which exceeds 0.1.
            float scrollRatio = Math.abs(currentY - originY) / AppConfig.screenWidth;

            if (scrollRatio > .1f) {
                currentX = originX;
                currentY = originY;
                return true;
            } else {
                currentX = originX;
                currentY = originY;
                return false;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }

    /**
     * GL x runs from -halfWidth to +halfWidth, so adding halfWidth turns it into a screen x.
     */
    public float getX() {
        // For example, halfWidth 540 and originX -100 give 440.
        return DesktopConfig.halfWidth + originX;
    }

    /**
     * Screen y grows downward, so it is flipped against halfHeight.
     */
    public float getY() {
        // For example, halfHeight 960 and originY 200 give 760.
        return DesktopConfig.halfHeight - originY;
    }

    /**
     * Horizontal padding is 40 for coloured quads and 5 otherwise, scaled to a 720-wide reference.
     * Height is scaled to a 1280 reference through halfHeight. For example, a coloured quad with width
     * 100 and halfWidth 1440 gets ±280 around getX().
     */
    public boolean contains(float x, float y) {
        try {
            // Both branches test vertically against ±height scaled by screenHeight/1280; for
            // example, height 50 on a 1920-high screen gives ±75 around getY().
            if (hasColor) {
                return x >= getX() - (width + 40f) * AppConfig.screenWidth / 720f
                        && x <= getX() + (width + 40f) * AppConfig.screenWidth / 720f
                        && y >= getY() - (height) * AppConfig.screenHeight / 1280f
                        && y <= getY() + (height) * AppConfig.screenHeight / 1280f;
            } else {
                return x >= getX() - (width + 5f) * AppConfig.screenWidth / 720f
                        && x <= getX() + (width + 5f) * AppConfig.screenWidth / 720f
                        && y >= getY() - (height) * AppConfig.screenHeight / 1280f
                        && y <= getY() + (height) * AppConfig.screenHeight / 1280f;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }

    /**
     * draw() reads vertexBuffer, so updateVertices or setSize has to run before this quad is drawn
     * again.
     */
    public void release() {
        vertexBuffer = null;
        colorBuffer = null;
    }

    public void draw(GL10 gl) {
        try {
            // Draws DesktopConfig.vertexCount vertices rather than a count taken from this buffer,
            // which holds six.
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, DesktopConfig.vertexCount);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void drawRotated(GL10 gl, float rotationAngle) {
        try {
            // Translating before rotating about z spins the quad around its own centre, placed at
            // the origin; the current matrix is left changed.
            gl.glTranslatef(originX, originY, 0.0f);
            gl.glRotatef(rotationAngle, 0.0f, 0.0f, 1.0f);
            draw(gl);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
