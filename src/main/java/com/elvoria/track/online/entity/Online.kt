/*
 * Holds one time span from startTime to endTime tagged with a front value, linkable to
 * neighbouring spans through next and pre.
 */
package com.elvoria.track.online.entity

import com.elvoria.common.constants.Front

data class Online (
    var startTime: Long,
    var endTime: Long,
    var front: String
) {
    /**
     * Declared in the body, so the data class's equals, hashCode, copy and toString ignore these
     * links.
     */
    var next: Online? = null
    var pre: Online? = null
    constructor() : this(0,0, Front.Front.frontKey)

    override fun toString(): String {
        return "Online(startTime=$startTime, endTime=$endTime, front='$front')"
    }
}
