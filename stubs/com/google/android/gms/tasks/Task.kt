// Stand-in for Google Play services' Task (not served here): an already finished task.
package com.google.android.gms.tasks

class Task<T>(private val result: T?, private val exception: Exception) {
    /**
     * Throws the held exception whatever exceptionType is.
     */
    fun <X : Throwable> getResult(exceptionType: Class<X>): T = result ?: throw exception
}
