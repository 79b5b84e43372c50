/*
 * A memberless subtype of OnSurfaceCreatedHandler, kept as a separate marker type from the decoder
 * variant.
 */
package com.teldaza.hxb3288a.av.player

interface PreviewOnSurfaceCreatedHandler : OnSurfaceCreatedHandler
