package com.lanberio.paassdk.opengles;

/**
 * The GL ES support a program draws with, handed to it through GLFrameRenderer.setOpenglSupport.
 */
public interface OpenglSupport {
}
