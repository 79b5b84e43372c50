/*
 * Empty marker supertype that both the decoder and preview surface-created handler interfaces
 * extend.
 */
package com.teldaza.hxb3288a.av.player

interface OnSurfaceCreatedHandler
