// Stand-in for AdGyde's analytics agent (not served here): events are queued, and flush writes them
// to the log (tag "PAgent") and empties the queue.
package com.adgyde.android

import android.util.Log

object PAgent {
    private val queue = ArrayList<String>()

    fun onEvent(name: String) {
        queue.add(name)
    }

    fun onEvent(name: String, params: Map<String, String?>) {
        queue.add("$name $params")
    }

    fun flush() {
        queue.forEach { Log.i("PAgent", it) }
        queue.clear()
    }
}
