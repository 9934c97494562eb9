/*
 * Redraws the membership screen from a verdict, an optional entitlement state, and the product and
 * device results. It is an extension on MembershipActivity so it can write straight to that
 * activity's views, which means it must run on the main thread. It fills, in order, the tier
 * badge, the expiry line, the trial countdown, the trial button, the product cards and the device
 * list. Both containers are emptied before they are rebuilt, so repeated refreshes replace the
 * content rather than stacking it. A failed product fetch falls back to default products, while a
 * failed device fetch hides the device section.
 */
package app.membership

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.async.ActionClickListener2
import app.async.ActionClickListener3
import com.renmevia.nearshare.license.ApiResult
import com.renmevia.nearshare.license.Failure
import com.renmevia.nearshare.license.HttpLicenseClient
import com.renmevia.nearshare.license.ProductDtoComparator
import com.renmevia.nearshare.license.Success
import com.renmevia.nearshare.license.Tier
import com.renmevia.nearshare.license.Verdict
import com.renmevia.nearshare.R
import com.renmevia.nearshare.license.DeviceDto
import com.renmevia.nearshare.license.EntitlementState
import com.renmevia.nearshare.license.EntitlementMapper
import com.renmevia.nearshare.license.ProductDto
import com.renmevia.nearshare.ui.MembershipActivity
import java.util.Date

suspend fun MembershipActivity.membershipRefreshCoroutine(
    v: Verdict, state: EntitlementState?, products: ApiResult, devices: ApiResult
) {
    val tier = v.tier
    tvTierBadge.text = getString(
        when (tier) {
            Tier.FULL -> R.string.status_full
            Tier.TRIAL -> R.string.status_trial
            Tier.FREE -> R.string.status_free
        }
    )

    // Estimates the server clock in epoch seconds by adding the offset to local time. For example,
    // a local time of 1000 s with an offset of 30 gives 1030. Server timestamps are in seconds,
    // which is why they are multiplied by 1000 before being turned into a Date.
    val nowServer = System.currentTimeMillis() / 1000 + HttpLicenseClient.serverTimeOffset
    // The paid expiry wins when it is set. The trial expiry is used only as a fallback, and only
    // when the tier is TRIAL.
    val expiresAt = state?.expiresAtServer
        ?: if (tier == Tier.TRIAL) state?.trialExpiresAtServer else null

    // The FREE tier never shows an expiry, even if the state carries a timestamp.
    if (tier != Tier.FREE && expiresAt != null) {
        tvExpiry.visibility = View.VISIBLE
        tvExpiry.text = getString(
            R.string.label_expires_at,
            dateFormat.format(Date(expiresAt * 1000))
        )
    } else {
        tvExpiry.visibility = View.GONE
    }

    // Remaining trial time, rounded up to whole days
    val trialExpiresAt = if (tier == Tier.TRIAL) state?.trialExpiresAtServer else null
    // Worked examples: 1 s left gives (1+86399)/86400 = 1 day, 86401 s left gives 2 days, and 10 s
    // past expiry gives (-10+86399)/86400 = 0, which the check below hides.
    val trialRemainDays = trialExpiresAt?.let { (it - nowServer + 86399L) / 86400L }
    if (trialRemainDays != null && trialRemainDays > 0) {
        tvTrialRemain.visibility = View.VISIBLE
        tvTrialRemain.text = getString(R.string.trial_remaining, trialRemainDays.toInt())
    } else {
        tvTrialRemain.visibility = View.GONE
    }

    // The button starts disabled, and only the final branch, where no trial is active and none has
    // been used, enables it again.
    btnTrial.isEnabled = false
    btnTrial.text = if (tier == Tier.TRIAL) {
        getString(R.string.button_trial_active)
    } else if (state?.trialUsed == true) {
        "该设备已完成试用"
    } else {
        btnTrial.isEnabled = true
        getString(R.string.button_start_trial)
    }

    // One entry per product id, preferring the "xianyu" channel
    val catalog = when (products) {
        is Success -> (products.data as List<ProductDto>)
            .groupBy { it.productId }
            .values
            .map { group -> group.firstOrNull { it.channelType == "xianyu" } ?: group.first() }
            .sortedWith(ProductDtoComparator())
        is Failure -> EntitlementMapper.DEFAULT_PRODUCTS
    }

    // Cleared first so repeated refreshes don't stack cards. groupBy yields no empty groups, so
    // group.first() cannot throw. On failure, EntitlementMapper.DEFAULT_PRODUCTS is shown instead.
    llProductRow.removeAllViews()
    val inflater = LayoutInflater.from(this)
    for (pkg in catalog) {
        val item = inflater.inflate(R.layout.item_product_card, llProductRow, false)
        item.findViewById<TextView>(R.id.tvProductName).text = pkg.name
        // The price is split into whole units and a two-digit remainder. For example, 1990 gives
        // "¥19.90", 2000 gives "¥20" and 5 gives "¥0.05". A null, zero or negative price shows
        // empty text.
        item.findViewById<TextView>(R.id.tvProductPrice).text = pkg.priceCent?.let { cents ->
            if (cents > 0) {
                val gang = cents / 100
                val jiao = cents % 100
                if (jiao == 0L) "¥$gang" else "¥$gang.${jiao.toString().padStart(2, '0')}"
            } else ""
        } ?: ""
        // Lifetime products show a fixed label. All other products show durationDays through the
        // format string.
        item.findViewById<TextView>(R.id.tvProductDuration).text = if (pkg.isLifetime) {
            getString(R.string.product_lifetime)
        } else {
            getString(R.string.product_duration_days_format, pkg.durationDays)
        }
        // Each card gets its own listener, which holds the product and the card view.
        item.setOnClickListener(ActionClickListener2(this, pkg, item, 4))
        llProductRow.addView(item)
    }

    // On failure only the section is hidden, so the rows from a previous success stay in
    // llDeviceList but are not visible.
    when (devices) {
        is Success -> {
            val list = devices.data as List<DeviceDto>
            llDeviceSection.visibility = View.VISIBLE
            llDeviceList.removeAllViews()

            // An empty device list shows a single placeholder line instead of rows.
            if (list.isEmpty()) {
                val emptyText = TextView(this).apply {
                    text = getString(R.string.no_license_card)
                    textSize = getDimensionSp(R.dimen.text_size_body)
                    setTextColor(ContextCompat.getColor(this@membershipRefreshCoroutine, R.color.text_secondary))
                }
                llDeviceList.addView(emptyText)
            } else {
                for (d in list) {
                    // Each row is built in code: the device name first, then an optional
                    // current-device badge, then the unbind action.
                    val row = LinearLayout(this).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(0, getDimensionPx(R.dimen.spacing_item), 0, getDimensionPx(R.dimen.spacing_item))
                    }
                    val name = TextView(this).apply {
                        // Blank or whitespace-only names fall back to the unknown-device string.
                        text = d.deviceName.takeIf { it.isNotBlank() } ?: getString(R.string.unknown)
                        textSize = getDimensionSp(R.dimen.text_size_hint)
                        setTextColor(ContextCompat.getColor(this@membershipRefreshCoroutine, R.color.text_primary))
                        maxLines = 1
                        // Zero width with weight 1 makes the name take up all leftover space,
                        // which pushes the badge and unbind to the row's end. maxLines 1 keeps
                        // every row one line tall.
                        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    }
                    row.addView(name)

                    if (d.isCurrent) {
                        val current = TextView(this).apply {
                            text = getString(R.string.current_device)
                            textSize = getDimensionSp(R.dimen.text_size_badge)
                            setTextColor(ContextCompat.getColor(this@membershipRefreshCoroutine, R.color.success))
                            setPadding(getDimensionPx(R.dimen.spacing_item), getDimensionPx(R.dimen.spacing_small), getDimensionPx(R.dimen.spacing_item), getDimensionPx(R.dimen.spacing_small))
                        }
                        val currentParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // The end margin keeps the badge from touching the unbind text.
                        currentParams.marginEnd = getDimensionPx(R.dimen.spacing_tight)
                        row.addView(current, currentParams)
                    }

                    val unbind = TextView(this).apply {
                        text = getString(R.string.button_unbind)
                        textSize = getDimensionSp(R.dimen.text_size_hint)
                        setTextColor(ContextCompat.getColor(this@membershipRefreshCoroutine, R.color.error))
                        isClickable = true
                        isFocusable = true
                        setPadding(getDimensionPx(R.dimen.spacing_item), getDimensionPx(R.dimen.spacing_small),
                            getDimensionPx(R.dimen.spacing_item), getDimensionPx(R.dimen.spacing_small))
                    }
                    // Each unbind listener holds the device from its own row, so a click acts on
                    // that row's device.
                    unbind.setOnClickListener(ActionClickListener3(5, this, d))
                    row.addView(unbind)
                    llDeviceList.addView(row)
                }
            }
        }
        is Failure -> {
            llDeviceSection.visibility = View.GONE
        }
    }
}
