// Stand-in for Google Mobile Ads' rewarded video (not served here): no ad network, every load
// reports that no ad came.
package com.google.android.gms.ads.reward

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.ERROR_CODE_NO_FILL

interface RewardItem {
    val type: String
    val amount: Int
}

interface RewardedVideoAdListener {
    fun onRewarded(reward: RewardItem)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoCompleted()
}

class RewardedVideoAd {
    var rewardedVideoAdListener: RewardedVideoAdListener? = null

    fun loadAd(adUnitId: String, request: AdRequest) {
        // Answers inside loadAd, where the real SDK reports a failed load later.
        rewardedVideoAdListener?.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL)
    }

    fun pause(context: Context) {}

    fun resume(context: Context) {}

    fun show() {}

    fun destroy(context: Context) {
        rewardedVideoAdListener = null
    }
}
