/*
 * Every screen derives from this activity and implements setUp. hideLoading and showLoading manage
 * one progress dialog. Errors given as string resources appear as short toasts.
 */
package com.garvevio.freegames.ui

import android.app.ProgressDialog
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

/**
 * Base of every screen: a loading dialog while a request runs, and messages as toasts.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    abstract fun setUp()

    fun showLoading() {
        // Dismissing any old dialog first keeps at most one dialog open, so repeated calls do not
        // stack dialogs.
        hideLoading()
        // The dialog is indeterminate and not cancelable, so the user cannot close it; only
        // hideLoading does.
        progressDialog = ProgressDialog.show(this, null, null, true, false)
    }

    fun hideLoading() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(@StringRes resId: Int) {
        showMessage(getString(resId))
    }

    fun onError(@StringRes resId: Int) {
        showMessage(resId)
    }
}
