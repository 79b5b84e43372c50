/*
 * Renders I420 frames through GLProgramBase. buildTextures uploads the Y, U and V planes to three
 * consecutive units starting at textureUnit, bindTextures attaches them to the matching samplers,
 * and deleteTextures frees them. Texture storage is reallocated only when the frame size changes.
 */
package com.lanberio.paassdk.opengles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Draws an I420 frame from three one-channel textures (Y full size, U and V half size),
 * converted to RGB with BT.601 in the shader.
 */
public class GLProgram extends GLProgramBase {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D tex_y;\n"
                    + "uniform sampler2D tex_u;\n"
                    + "uniform sampler2D tex_v;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  float y = 1.164 * (texture2D(tex_y, tc).r - 0.0625);\n"
                    + "  float u = texture2D(tex_u, tc).r - 0.5;\n"
                    + "  float v = texture2D(tex_v, tc).r - 0.5;\n"
                    + "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
                    + "}\n";
    /**
     * Texture names, indexed 0 for Y, 1 for U and 2 for V; 0 means not yet created.
     */
    private final int[] textures = new int[3];
    /**
     * Uniform locations in the same order, found by onProgramBuilt.
     */
    private final int[] samplers = new int[3];
    private int textureWidth;
    private int textureHeight;

    public GLProgram(int textureUnit) {
        super(textureUnit);
    }

    @Override
    protected String fragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    protected void onProgramBuilt() {
        samplers[0] = GLES20.glGetUniformLocation(program, "tex_y");
        samplers[1] = GLES20.glGetUniformLocation(program, "tex_u");
        samplers[2] = GLES20.glGetUniformLocation(program, "tex_v");
    }

    @Override
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        // Below 2 pixels a chroma plane would be 0 wide or high (1 / 2 = 0), so such frames are
        // dropped.
        if (width < 2 || height < 2) {
            return;
        }
        // One size check covers all three planes, since their sizes follow from the Y size.
        boolean resize = width != textureWidth || height != textureHeight;
        textureWidth = width;
        textureHeight = height;
        textures[0] = uploadTexture(textures[0], textureUnit, GLES20.GL_LUMINANCE, y, width, height, resize);
        // Chroma planes are half size in both directions; for example, a 640x480 frame gives
        // 320x240 U and V textures on units textureUnit + 1 and + 2.
        textures[1] = uploadTexture(textures[1], textureUnit + 1, GLES20.GL_LUMINANCE, u, width / 2, height / 2, resize);
        textures[2] = uploadTexture(textures[2], textureUnit + 2, GLES20.GL_LUMINANCE, v, width / 2, height / 2, resize);
    }

    @Override
    protected boolean bindTextures() {
        // A missing Y texture means no frame has been uploaded since creation or release, so
        // drawFrame skips.
        if (textures[0] == 0) {
            return false;
        }
        GLES20.glUseProgram(program);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(samplers[i], textureUnit + i);
        }
        return true;
    }

    @Override
    protected void deleteTextures() {
        for (int i = 0; i < 3; i++) {
            deleteTexture(textures[i]);
            textures[i] = 0;
        }
        textureWidth = 0;
        textureHeight = 0;
    }
}
