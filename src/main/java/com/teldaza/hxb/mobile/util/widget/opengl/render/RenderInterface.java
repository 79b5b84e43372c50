package com.teldaza.hxb.mobile.util.widget.opengl.render;

/**
 * The renderer a RenderDataInfo draws with.
 */
public interface RenderInterface {
}
