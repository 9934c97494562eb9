/*
 * Adds a blur of the content behind a dialog's window on Android 12 and later, converting the
 * radius from dp to pixels; on older versions the call does nothing.
 */
package com.renmevia.nearshare.util

import android.app.Dialog
import android.os.Build
import android.view.WindowManager

private const val BLUR_BEHIND_RADIUS_DP = 16

fun Dialog.enableBlurBehind(radiusDp: Int = BLUR_BEHIND_RADIUS_DP) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val density = context.resources.displayMetrics.density
        val radiusPx = (radiusDp * density).toInt()
        window?.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        window?.let { win ->
            win.attributes.let { lp ->
                lp.blurBehindRadius = radiusPx
                win.attributes = lp
            }
        }
    }
}
