/*
 * A single-constant enum whose frontKey lowercases the name, so Front.Front.frontKey is "front".
 */
package com.elvoria.common.constants

/**
 * 在线时段的前后台状态，Online.front 存的是 frontKey
 */
enum class Front {
    Front;

    val frontKey: String
        get() = name.lowercase()
}
