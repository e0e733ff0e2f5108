/*
 * Draws a capture id as a horizontal row of solid colored bars with GLES20. Each digit in base
 * mBase (2 or 3) becomes a red, green or blue bar, with white bars between and around the digits.
 * The shader is compiled lazily on the first draw, so drawing and release need the thread holding
 * the GL context. Each bar is drawn by setting the viewport to the bar's rectangle and filling a
 * full clip-space quad, so the viewport is left changed after a draw.
 */
package org.webrtc;

import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

class GlWatermarkDrawer {
    /**
     * Default base and also the upper limit the constructor clamps to.
     */
    public static final int BASE_TERNARY = 3;
    private static final String TAG = "GlWatermarkDrawer";


    /**
     * This overload has an empty body and draws nothing.
     */
    public void drawCaptureId(int captureId, int n, int x, int y, int w, int h,float[] mvpMatrix) {
    }

    private static final String VERTEX_SHADER_STRING = "precision mediump float;\n"
            + "attribute vec4 in_pos;\n"
            + "attribute vec4 in_color;\n"
            + "varying vec4 out_color;\n"
            + "uniform mat4 in_mvp_mat;\n"
            + "void main() {\n"
            + "  gl_Position = in_mvp_mat*in_pos;\n"
            + "  out_color = in_color;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER_STRING = "precision mediump float;\n"
            + "varying vec4 out_color;\n"
            + "void main() {\n"
            + "  gl_FragColor =  out_color;\n"
            + "}\n";

    private static final String INPUT_VERTEX_COORDINATE_NAME = "in_pos";
    /**
     * Holds the name of the color attribute, not a texture coordinate.
     */
    private static final String INPUT_TEXTURE_COORDINATE_NAME = "in_color";
    private static final String INPUT_MVP_MATRIX_NAME = "in_mvp_mat";


    /**
     * Drawn as a triangle strip with an identity MVP; the viewport limits it to one bar.
     */
    private static final FloatBuffer FULL_RECTANGLE_BUFFER = GlUtil.createFloatBuffer(new float[] {
            -1.0f, -1.0f, // Bottom left.
            1.0f, -1.0f, // Bottom right.
            -1.0f, 1.0f, // Top left.
            1.0f, 1.0f // Top right.
    });


    /**
     * Digit 0 maps to red, 1 to green and 2 to blue, all with alpha 0; separators use opaque
     * white.
     */
    private static final FloatBuffer COLOR_R = GlUtil.createFloatBuffer(new float[] {
            1.0f, 0.0f, 0.0f, 0.0f, // Bottom left.
            1.0f, 0.0f, 0.0f, 0.0f, // Bottom right.
            1.0f, 0.0f, 0.0f, 0.0f, // Top left.
            1.0f, 0.0f, 0.0f, 0.0f // Top right.
    });
    private static final FloatBuffer COLOR_G = GlUtil.createFloatBuffer(new float[] {
            0.0f, 1.0f, 0.0f, 0.0f, // Bottom left.
            0.0f, 1.0f, 0.0f, 0.0f, // Bottom right.
            0.0f, 1.0f, 0.0f, 0.0f, // Top left.
            0.0f, 1.0f, 0.0f, 0.0f // Top right.
    });
    private static final FloatBuffer COLOR_B = GlUtil.createFloatBuffer(new float[] {
            0.0f, 0.0f, 1.0f, 0.0f, // Bottom left.
            0.0f, 0.0f, 1.0f, 0.0f, // Bottom right.
            0.0f, 0.0f, 1.0f, 0.0f, // Top left.
            0.0f, 0.0f, 1.0f, 0.0f // Top right.
    });
    private static final FloatBuffer COLOR_WHITE = GlUtil.createFloatBuffer(new float[] {
            1.0f, 1.0f, 1.0f, 1.0f, // Bottom left.
            1.0f, 1.0f, 1.0f, 1.0f, // Bottom right.
            1.0f, 1.0f, 1.0f, 1.0f, // Top left.
            1.0f, 1.0f, 1.0f, 1.0f // Top right.
    });

    private GlShader mCurrentShader;

    private int mInPosLocation;
    private int mInColorLocation;
    private int mInMvpLocation;
    private int mBase;
    private float[] mIdentityMatrix;


    public GlWatermarkDrawer() {
        this(BASE_TERNARY);
    }
    /**
     * Clamped to 2 or 3: 1 or less becomes 3 and so does anything above 3, e.g. 10 becomes 3.
     */
    public GlWatermarkDrawer(int base) {
        if (base <= 1) {
            base = BASE_TERNARY;
        }
        mBase = base;
        if (mBase > BASE_TERNARY) {
            mBase = BASE_TERNARY;
        }
        // An identity android Matrix converted to a GL float array, used as the MVP so quad
        // positions pass through unchanged.
        Matrix mMatrix = new Matrix();
        mMatrix.reset();
        mIdentityMatrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(mMatrix);
    }

    public void drawCaptureId(int captureId, int n, int x, int y, int w, int h,
                               boolean isEvenFrame) {
        // A negative id or fewer than one digit draws nothing.
        if (captureId < 0 || n < 1) {
            return;
        }


        prepareShader(0,0,w,h);

        GLES20.glUniformMatrix4fv(mInMvpLocation, 1, false, mIdentityMatrix, 0);
        GLES20.glEnableVertexAttribArray(mInColorLocation);

        // Each bar is w / (2n) wide, e.g. n = 2 and w = 100 give 25; bars are placed right to left
        // starting at x + w - segW.
        int segCount = n * 2;
        int segW = w / segCount;
        int x0 = x + w;
        int y0 = y;
        // Digits of captureId in base mBase, separated by white segments
        int[] cList = new int[segCount + 1];
        // Digits are stored least significant first at odd indices, with 4 (white) at even ones;
        // higher digits beyond n are dropped. Example: id 5, base 3, n = 2 gives [4, 2, 4, 1, 4].
        for (int i = 0; i < n; i++) {
            cList[i * 2] = 4;
            cList[i * 2 + 1] = captureId % mBase;
            captureId = captureId / mBase;
        }
        cList[segCount] = 4;

        for (int i = 0; i < segCount + 1; i++) {
            FloatBuffer colorBuffer;
            // The rightmost bar is drawn first. With the example above, odd frames put the least
            // significant digit (2) nearest the right and even frames reverse the order.
            if (isEvenFrame) {
                colorBuffer = getColor(cList[segCount - i]);
            } else {
                colorBuffer = getColor(cList[i]);
            }

            x0 = x0 - segW;
            // Four color floats per vertex, matching the vec4 in_color attribute.
            GLES20.glVertexAttribPointer(mInColorLocation, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
            GLES20.glViewport(x0, y0, segW, h);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);



    }

    /**
     * Any value other than 0, 1 or 2, including the separator value 4, draws white.
     */
    private FloatBuffer getColor(int num) {
        if (num == 0) {
            return COLOR_R;
        } else if (num == 1) {
            return COLOR_G;
        } else if (num == 2) {
            return COLOR_B;
        }
        return COLOR_WHITE;
    }

    /**
     * Prepare shader and vertex attributes. Must be called on the rendering thread.
     */
    private void prepareShader(int x,int y,int w, int h) {
        // Compiled once; attribute and uniform locations are cached with it.
        if (mCurrentShader == null) {
            mCurrentShader = new GlShader(VERTEX_SHADER_STRING, FRAGMENT_SHADER_STRING);
            mCurrentShader.useProgram();
            GlUtil.checkNoGLES2Error("Create shader");

            mInPosLocation = mCurrentShader.getAttribLocation(INPUT_VERTEX_COORDINATE_NAME);
            mInColorLocation = mCurrentShader.getAttribLocation(INPUT_TEXTURE_COORDINATE_NAME);
            mInMvpLocation = mCurrentShader.getUniformLocation(INPUT_MVP_MATRIX_NAME);
        }
        if (mCurrentShader == null) {
            return;
        }


        mCurrentShader.useProgram();

        GLES20.glEnableVertexAttribArray(mInPosLocation);
        // Two floats per vertex for the quad corners.
        GLES20.glVertexAttribPointer(mInPosLocation, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE_BUFFER);

        GlUtil.checkNoGLES2Error("Prepare shader");

    }

    /**
     * Release all GLES resources. This needs to be done manually, otherwise the resources are leaked.
     */
    public void release() {
        // After release the next draw compiles a new shader.
        if (mCurrentShader != null) {
            mCurrentShader.release();
            mCurrentShader = null;
        }
    }
}
