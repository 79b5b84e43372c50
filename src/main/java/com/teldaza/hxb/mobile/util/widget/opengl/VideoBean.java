package com.teldaza.hxb.mobile.util.widget.opengl;

/**
 * One encoded video frame waiting in a renderer's queue (RenderDataInfo.getVideoQueue).
 */
public class VideoBean {
}
