/*
 * Uploads each packed RGB frame into a single texture on textureUnit and lets GLProgramBase draw
 * it. The texture is reallocated only when the frame size changes, and it is freed, with its size
 * reset, on release.
 */
package com.lanberio.paassdk.opengles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Draws a packed RGB frame (3 bytes a pixel) from one texture.
 */
public class GLprogramRGB extends GLProgramBase {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D tex_rgb;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = vec4(texture2D(tex_rgb, tc).rgb, 1.0);\n"
                    + "}\n";
    /**
     * 0 until the first frame is uploaded; until then bindTextures reports that there is nothing
     * to draw.
     */
    private int texture;
    private int sampler;
    /**
     * Size of the last upload; zeroed by deleteTextures so that the next frame allocates storage
     * again.
     */
    private int textureWidth;
    private int textureHeight;

    public GLprogramRGB(int textureUnit) {
        super(textureUnit);
    }

    @Override
    protected String fragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    protected void onProgramBuilt() {
        sampler = GLES20.glGetUniformLocation(program, "tex_rgb");
    }

    @Override
    public void buildTextures(ByteBuffer rgb, int width, int height) {
        // Zero or negative sizes are ignored, leaving any earlier frame in place.
        if (width < 1 || height < 1) {
            return;
        }
        boolean resize = width != textureWidth || height != textureHeight;
        textureWidth = width;
        textureHeight = height;
        texture = uploadTexture(texture, textureUnit, GLES20.GL_RGB, rgb, width, height, resize);
    }

    @Override
    protected boolean bindTextures() {
        if (texture == 0) {
            return false;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The sampler uniform takes the unit index, not the texture name.
        GLES20.glUniform1i(sampler, textureUnit);
        return true;
    }

    @Override
    protected void deleteTextures() {
        deleteTexture(texture);
        texture = 0;
        textureWidth = 0;
        textureHeight = 0;
    }
}
