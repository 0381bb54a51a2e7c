// Stand-in for Google Sign-In (not served here): no account service. The sign-in Intent reaches no
// account picker; the account comes back in the result Intent under ACCOUNT_EXTRA.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.io.Serializable

const val ACCOUNT_EXTRA = "googleSignInAccount"

/** SIGN_IN_CANCELLED: the result carries no account. */
private const val SIGN_IN_CANCELLED = 12501

class GoogleSignInOptions {
    class Builder(options: GoogleSignInOptions) {
        fun requestEmail() = this

        fun build() = GoogleSignInOptions()
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

/**
 * The library's account is Parcelable and made only by the library; this one is Serializable and
 * built directly, so a result Intent can carry it.
 */
class GoogleSignInAccount(val displayName: String?, val email: String?, private val photo: String?, val id: String?)
    : Serializable {
    val photoUrl: Uri? get() = photo?.let { Uri.parse(it) }
}

class GoogleSignInClient(private val activity: Activity) {
    val signInIntent get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(activity.packageName)
}

object GoogleSignIn {
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity)

    fun getSignedInAccountFromIntent(data: Intent?) =
            Task(data?.getSerializableExtra(ACCOUNT_EXTRA) as GoogleSignInAccount?, ApiException(SIGN_IN_CANCELLED))
}
