/*
 * Wraps reads and writes on SharedPreferences. The extension operators hand off to the
 * two-argument operator forms, so both syntaxes share one implementation.
 */
package com.garvevio.freegames.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * Typed access to SharedPreferences for String and Boolean values, as
 * prefs[key] = value and prefs[key, default], or SharedPrefsHelper[prefs, key].
 */
object SharedPrefsHelper {

    fun customPrefs(context: Context, name: String): SharedPreferences =
            context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * JvmName is needed because this extension compiles to the same JVM signature as set(prefs,
     * key, value).
     */
    @JvmName("setIn")
    operator fun SharedPreferences.set(key: String, value: Any?) = set(this, key, value)

    @JvmName("getFrom")
    inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? =
            get(this, key, defaultValue)

    operator fun set(prefs: SharedPreferences, key: String, value: Any?) {
        val editor = prefs.edit()
        // Any value that is not a Boolean is cast to String?, so other types such as Int throw
        // ClassCastException.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value as String?)
        }
        // apply updates the in-memory preferences at once and writes them to disk asynchronously.
        editor.apply()
    }

    inline operator fun <reified T : Any> get(prefs: SharedPreferences, key: String, defaultValue: T? = null): T? =
            when (T::class) {
                // A null default reads as false, since getBoolean needs a primitive default.
                Boolean::class -> prefs.getBoolean(key, defaultValue as? Boolean ?: false) as T?
                else -> prefs.getString(key, defaultValue as? String) as T?
            }
}
