// Stands in for Google Play services tasks: a finished Task whose result reaches its listener on
// the main thread.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler

class Task<T>(private val result: T) {
    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<T>): Task<T> {
        // Always succeeds, whereas a real Task may fail and skip this listener.
        Handler(activity.mainLooper).post { listener.onSuccess(result) }
        return this
    }
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
