// Stand-in for Google Sign-In's button (not served here): a plain button with the word "Sign in".
package com.google.android.gms.common

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * Extends Button itself; the library's SignInButton is a FrameLayout.
 */
class SignInButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    init {
        text = "Sign in"
    }
}
