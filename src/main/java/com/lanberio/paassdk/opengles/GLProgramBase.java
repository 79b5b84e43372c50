/*
 * Shared machinery for drawing a textured quad over the whole viewport. buildProgram compiles the
 * fixed vertex shader with the subclass's fragment shader, links them, finds the attributes, lets
 * the subclass find its samplers and prepares the vertex buffers. Subclasses upload frames with
 * buildTextures, and drawFrame binds those textures and draws the quad as a four-vertex triangle
 * strip. release deletes the textures and the program but keeps the buffers.
 */
package com.lanberio.paassdk.opengles;

import android.opengl.GLES20;

import com.lanberio.paassdk.utils.log.DBYLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GLES2 program that draws one frame over the whole viewport. Subclasses give the fragment
 * shader, their textures and the buildTextures form of their pixel format; the other form does
 * nothing. All GL calls run on the GL thread, except createBuffers, which only builds Java buffers.
 */
public abstract class GLProgramBase {
    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  gl_Position = vPosition;\n"
                    + "  tc = aTexCoord;\n"
                    + "}\n";
    /**
     * Four corners in strip order bottom-left, bottom-right, top-left, top-right, covering clip
     * space from -1 to 1 as two triangles.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Row 0 of an image is its top, so the texture is flipped against GL's bottom-left origin.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * First texture unit used, GL_TEXTURE0 + this.
     */
    protected final int textureUnit;
    protected int program;
    private int positionHandle;
    private int texCoordHandle;
    /**
     * Volatile because createBuffers is the one method that may run off the GL thread.
     */
    private volatile FloatBuffer vertexBuffer;
    private volatile FloatBuffer texCoordBuffer;
    /**
     * Set true only as the last step of a successful buildProgram and set false by release;
     * drawFrame draws nothing while it is false.
     */
    private volatile boolean built;
    private OpenglSupport openglSupport;

    protected GLProgramBase(int textureUnit) {
        this.textureUnit = textureUnit;
    }

    public void setOpenglSupport(OpenglSupport openglSupport) {
        this.openglSupport = openglSupport;
    }

    protected abstract String fragmentShader();

    /**
     * Looks up the sampler uniforms once the program is linked.
     */
    protected abstract void onProgramBuilt();

    /**
     * Binds the frame's textures to their units before the draw.
     */
    protected abstract boolean bindTextures();

    protected abstract void deleteTextures();

    public void buildProgram() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader());
        if (vertex == 0 || fragment == 0) {
            return;
        }
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting the shaders after linking only flags them; the linked program keeps working and
        // they are freed along with it.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] != GLES20.GL_TRUE) {
            DBYLog.e("GLProgramBase", "link failed: " + GLES20.glGetProgramInfoLog(program));
            // The program is reset to 0 and built stays false, so a failed link draws nothing
            // rather than using a broken program.
            GLES20.glDeleteProgram(program);
            program = 0;
            return;
        }
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        onProgramBuilt();
        // The buffers survive release, so a second buildProgram reuses them instead of allocating
        // new ones.
        if (vertexBuffer == null) {
            createBuffers();
        }
        built = true;
    }

    public boolean isBuilt() {
        return built;
    }

    public void createBuffers() {
        vertexBuffer = toBuffer(VERTICES);
        texCoordBuffer = toBuffer(TEX_COORDS);
    }

    public void buildTextures(ByteBuffer rgb, int width, int height) {
    }

    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
    }

    public void drawFrame() {
        // bindTextures returns false until a frame has been uploaded, for example on a first draw
        // before any buildTextures.
        if (!built || !bindTextures()) {
            return;
        }
        GLES20.glUseProgram(program);
        // A stride of 8 bytes is two floats per vertex, matching the x,y and s,t pairs in the two
        // arrays.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /**
     * Frees the program and textures; buildProgram makes them again.
     */
    public void release() {
        // The guard makes release idempotent and skips it when the program was never built.
        if (!built) {
            return;
        }
        built = false;
        deleteTextures();
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    /**
     * Makes or refills a one-channel or RGB texture of the given size on the given unit.
     */
    protected int uploadTexture(int texture, int unit, int format, ByteBuffer pixels, int width, int height, boolean resize) {
        // The unit is made active before binding, so the texture lands on the unit that
        // bindTextures later samples from.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        if (texture == 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            // A freshly generated texture has no storage yet, so the full glTexImage2D path is
            // forced.
            resize = true;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Rows are tightly packed. With the default 4-byte alignment, an RGB row of width 213 (639
        // bytes) would be read as if it were padded.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Rewinds so that GL reads from the first pixel, wherever the caller left the position.
        pixels.position(0);
        if (resize) {
            // Linear filtering without mipmaps, together with clamp-to-edge wrapping, is what
            // GLES2 requires for non-power-of-two sizes such as 640x360.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, pixels);
        } else {
            // The size is the same as last time, so only the pixels are replaced and the storage
            // is not reallocated.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format, GLES20.GL_UNSIGNED_BYTE, pixels);
        }
        return texture;
    }

    protected static void deleteTexture(int texture) {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            DBYLog.e("GLProgramBase", "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // glVertexAttribPointer reads from direct, native-order memory; at 4 bytes per float, 8
        // floats take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
