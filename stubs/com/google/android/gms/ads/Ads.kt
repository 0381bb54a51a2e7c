// Stand-in for Google Mobile Ads (not served here): no ad network. Every load reports that no ad
// came, so nothing is ever loaded and show() shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.reward.RewardedVideoAd

/** The error code of a load that found no ad. */
internal const val ERROR_CODE_NO_FILL = 3

class AdRequest {
    class Builder {
        fun addTestDevice(deviceId: String) = this

        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdLeftApplication() {}
    open fun onAdOpened() {}
    open fun onAdLoaded() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}

/** A banner ad's place in a layout. */
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        // The listener is set after loadAd: answer later, as a network would.
        post { adListener?.onAdFailedToLoad(ERROR_CODE_NO_FILL) }
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) {
        // Calls the listener inside loadAd, where the real SDK answers later; a listener set after
        // this call hears nothing.
        adListener?.onAdFailedToLoad(ERROR_CODE_NO_FILL)
    }

    fun show() {}
}

object MobileAds {
    fun getRewardedVideoAdInstance(context: Context) = RewardedVideoAd()
}
