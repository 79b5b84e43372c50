/*
 * A memberless subtype of OnSurfaceCreatedHandler that serves as a distinct marker type.
 */
package com.teldaza.hxb3288a.av.player

interface DecoderOnSurfaceCreatedHandler : OnSurfaceCreatedHandler
