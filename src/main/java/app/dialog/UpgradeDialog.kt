/*
 * Builds and shows a blurred dialog with the given message. Cancel only closes it; the other
 * button closes it and starts MembershipActivity from the passed activity.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import com.renmevia.nearshare.databinding.DialogUpgradeBinding
import com.renmevia.nearshare.ui.MembershipActivity
import com.renmevia.nearshare.util.enableBlurBehind

/** The upgrade dialog: the message of the limit that was hit, and a way on to the membership screen. */
fun showUpgradeDialog(activity: Activity, message: String) {
    val binding = DialogUpgradeBinding.inflate(LayoutInflater.from(activity))
    val dialog = Dialog(activity)
    dialog.setContentView(binding.root)
    dialog.window?.apply {
        setBackgroundDrawableResource(android.R.color.transparent)
        // 32dp is converted to pixels with the screen density, for example 84 px at density 2.625.
        // It is taken off both sides, so the dialog is that much narrower than the screen on each
        // side.
        val margin = (32 * activity.resources.displayMetrics.density).toInt()
        setLayout(activity.resources.displayMetrics.widthPixels - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    binding.tvUpgradeMessage.text = message
    binding.btnCancel.setOnClickListener { dialog.dismiss() }
    binding.btnGoMembership.setOnClickListener {
        dialog.dismiss()
        activity.startActivity(Intent(activity, MembershipActivity::class.java))
    }
    dialog.enableBlurBehind()
    dialog.show()
}
