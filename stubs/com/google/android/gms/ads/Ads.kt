// Stand-in for the ads SDK's banner, request and error classes: the ad service can't be had here,
// so no ad is ever served. Only the members the app calls are present.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The banner's place in a layout; it stays as the layout draws it. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val message: String)
