/*
 * Holds a media type and a list of user strings together.
 */
package com.teldaza.hxb.mobile.ui.call.bean

import java.util.ArrayList

data class DbyCmd (
    var mediaType: MediaType,
    var user: ArrayList<String>
)
