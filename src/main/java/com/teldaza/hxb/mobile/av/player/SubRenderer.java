/*
 * onSurfaceCreated makes the OES texture, the shader program and the SurfaceTexture on the GL
 * thread. The frame listener only sets volatile flags and calls mOnRenderListener. onDrawFrame
 * latches the newest frame and draws it with matrix, a field of AbsSubRenderer. release detaches
 * the listener and frees the SurfaceTexture.
 */
package com.teldaza.hxb.mobile.av.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one video source. Its SurfaceTexture (an external OES texture) is what the camera or a
 * decoder renders into; each new frame asks for a redraw, and onDrawFrame draws the latest frame
 * on the full-view quad moved by the screen's matrix.
 */
public class SubRenderer extends AbsSubRenderer {

    /**
     * uMatrix places the full-view quad on screen, and uTexMatrix applies the SurfaceTexture's
     * transform to each texture coordinate.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMatrix * aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * The external-image extension and samplerExternalOES are required to sample a texture bound
     * to GL_TEXTURE_EXTERNAL_OES.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";
    /**
     * The corners of clip space from -1 to 1, in triangle-strip order. TEX_COORDS gives each
     * corner the matching texture corner from 0 to 1.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final Context context;
    /**
     * Direct buffers in native byte order, because glVertexAttribPointer reads them straight from
     * native memory.
     */
    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer texCoordBuffer = floatBuffer(TEX_COORDS);
    /**
     * Filled by getTransformMatrix on each latched frame and kept, so redraws without a new frame
     * use the same transform.
     */
    private final float[] texMatrix = new float[16];
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private int program;
    /**
     * Set by the frame listener outside onDrawFrame and cleared by onDrawFrame. It is volatile so
     * the GL thread sees the change.
     */
    private volatile boolean frameAvailable;
    /** False from clearSurfaceTexture until the next frame arrives: nothing is drawn meanwhile. */
    private volatile boolean hasPicture;

    public SubRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures allow no mipmaps or repeat wrapping, so linear filtering and edge
        // clamping are set.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        program = createProgram();

        // The SurfaceTexture exists only from here on, so getSurfaceTexture returns null until
        // onSurfaceCreated has run and again after release.
        surfaceTexture = new SurfaceTexture(textureId);
        // Runs when a producer queues a frame. It only flags the frame and asks for a redraw,
        // because updateTexImage must run on the GL thread in onDrawFrame.
        surfaceTexture.setOnFrameAvailableListener(st -> {
            frameAvailable = true;
            hasPicture = true;
            if (mOnRenderListener != null) {
                mOnRenderListener.onRender();
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn before onSurfaceCreated or after release, when the field is null.
        SurfaceTexture st = surfaceTexture;
        if (st == null) {
            return;
        }
        // updateTexImage latches only the newest queued frame. With no new frame, the previous
        // texture and texMatrix are drawn again.
        if (frameAvailable) {
            frameAvailable = false;
            st.updateTexImage();
            st.getTransformMatrix(texMatrix);
        }
        // program is 0 when linking failed, and hasPicture is false after clearSurfaceTexture, so
        // either case draws nothing.
        if (!hasPicture || program == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        // Texture unit 0 carries the external texture, and uTexture is pointed at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        // Four vertices as a triangle strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void clearSurfaceTexture() {
        // Only stops drawing. The SurfaceTexture stays, and its next frame sets hasPicture again.
        hasPicture = false;
    }

    @Override
    public void release() {
        hasPicture = false;
        if (surfaceTexture != null) {
            // The listener is removed first so no late frame callback reaches mOnRenderListener.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        mOnRenderListener = null;
    }

    private static int createProgram() {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // A failed link returns 0, which onDrawFrame takes as nothing to draw.
        if (linked[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound to 0 so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
