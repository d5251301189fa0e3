/*
 * Shows full-screen ads from the home screen through waterfallAdManager, either once when home
 * resumes with a pending flag, or when launched from a splash screen with ad-place extras. Both
 * entry points run only when the implementer is a HomeActivity.
 */
package fast.free.vpn.unblock.speedvpn.ui.home

interface AdsAction {
    fun checkAndShowResumeBackHomeAd() {
        withAction { activity ->
            // 是否需要返回首页时显示广告
            if (activity.appCache.isShowBackHomeAdOnHomePageResume) {
                // The flag is cleared before showing, so each time it is set gives at most one ad.
                activity.appCache.isShowBackHomeAdOnHomePageResume = false
                val adPlace="check_in_concurrent"
                val showAdPlace="backend_frontend"
                activity.showSplashAds(adPlace, showAdPlace)
            }
        }
    }

    fun checkAndShowSplashAd() {
        withAction { activity ->

            val isFromSplashAd =
                activity.intent.getBooleanExtra("isFromSplashAd", false)

            val adPlace =
                activity.intent.getStringExtra("adPlace")

            val showFullScreenAdPlace =
                activity.intent.getStringExtra("showAdPlace")

            // All three extras must be present; a missing place string skips the ad entirely.
            if (isFromSplashAd && adPlace != null && showFullScreenAdPlace != null) {


                // When hasCacheFullScreenAdCount(1) is false, the intent's place is replaced by
                // "backup_concurrent" while the show place is kept.
                if (activity.waterfallAdManager.hasCacheFullScreenAdCount(1)) {
                    activity.showSplashAds(adPlace, showFullScreenAdPlace)
                } else {
                    activity.showSplashAds(
                        "backup_concurrent",
                        showFullScreenAdPlace
                    )
                }


            }
        }
    }

    private fun withAction(action: (HomeActivity) -> Unit) {
        // Any other implementer gets a silent no-op.
        if (this is HomeActivity) {
            action.invoke(this)
        }
    }

    private fun HomeActivity.showSplashAds(adPlace: String, showAdPlace: String) {
        waterfallAdManager.showFullScreenAds(adPlace, showAdPlace, this) {
            it.ordinal
        }
    }


}
