/*
 * Adds helpers for branching on a Boolean and for showing short or long toasts.
 */
package com.elvoria.common.utils

import android.content.Context
import android.widget.Toast

/**
 * Calls runTrue(true) when isRun is set and runFalse(false) otherwise, returning that lambda's
 * result.
 */
fun <T> runResult(isRun: Boolean, runTrue: (Boolean) -> T, runFalse: (Boolean) -> T): T {
    return if (isRun) {
        runTrue(true)
    } else {
        runFalse(false)
    }
}

/**
 * Returns the receiver, so the two calls chain, as in flag.runTrue { }.runFalse { }.
 */
fun Boolean.runTrue(runTrue: (Boolean) -> Unit): Boolean {
    if (this) {
        runTrue(this)
    }
    return this
}

fun Boolean.runFalse(runFalse: (Boolean) -> Unit): Boolean {
    if (!this) {
        runFalse(this)
    }
    return this
}

fun Context.toastS(info: String) {
    Toast.makeText(this, info, Toast.LENGTH_SHORT).show()
}

fun Context.toastL(info: String) {
    Toast.makeText(this, info, Toast.LENGTH_LONG).show()
}
