/*
 * Builds the grid of group cards for the file picker from a list of display names, plus one
 * sentinel entry that shows a custom-source action instead of a group. Each card is a vertical
 * LinearLayout built in code with an icon, a name and a count, and its child views are cached in a
 * GroupCardHolder set as the view tag so recycled views skip construction. The count and custom
 * flag come from the activity's group metadata, looked up by display name, while colours and icon
 * are chosen by keywords in the name. Click and long-click listeners are set again on every bind.
 */
package app.async

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renmevia.nearshare.FilePickerActivity

class GroupListAdapter(
    private val activity: FilePickerActivity,
    private val groups: ArrayList<String>
) : BaseAdapter() {

    override fun getCount(): Int = groups.size

    override fun getItem(position: Int): Any = groups[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val name = groups[position]

        // This name is a sentinel in the list, not a real group: it gets an inflated layout
        // instead of a card and is never looked up in metadata.
        if (name == "__custom_source_placeholder__") {
            // A recycled view is reused here only if it is not a card, so a card's holder tag
            // never ends up on this layout; otherwise the layout is inflated fresh.
            val view = convertView?.takeIf { it.tag !is GroupCardHolder } ?: LayoutInflater.from(activity).inflate(2131427394, parent, false)
            view.isClickable = true
            view.isFocusable = true
            view.foreground = RippleDrawable(ColorStateList.valueOf(0x1F4E8FF0), null, null)
            view.setOnClickListener(FilePickerClickListener(activity, 3))
            return view
        }

        // When no metadata has this display name, meta is null, the count shows 0 and no
        // long-click listener is attached.
        val meta = activity.groups.find { it.displayName == name }

        val holder: GroupCardHolder
        val view: View
        // The reverse rule: only views tagged with a GroupCardHolder are reused as cards, so the
        // inflated sentinel layout is never bound as a card.
        if (convertView != null && convertView.getTag() is GroupCardHolder) {
            view = convertView
            holder = view.getTag() as GroupCardHolder
        } else {
            val linearLayout = LinearLayout(activity)
            view = linearLayout
            linearLayout.orientation = LinearLayout.VERTICAL
            val px12 = activity.dpToPx(12)
            val px8 = activity.dpToPx(8)
            linearLayout.setPadding(px8, px12, px8, px12)
            linearLayout.gravity = android.view.Gravity.CENTER
            linearLayout.isClickable = true
            linearLayout.isFocusable = true
            linearLayout.layoutParams = AbsListView.LayoutParams(-1, -1)

            val iconSize = activity.dpToPx(40)
            val imageView = ImageView(activity)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            val iconParams = LinearLayout.LayoutParams(iconSize, iconSize)
            imageView.layoutParams = iconParams

            val textView = TextView(activity)
            textView.textSize = 11f
            textView.setTextColor(Color.parseColor("#212121"))
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.gravity = android.view.Gravity.CENTER
            val textParams = LinearLayout.LayoutParams(-2, -2)
            textParams.topMargin = activity.dpToPx(8)
            textView.layoutParams = textParams

            val countView = TextView(activity)
            countView.textSize = 10f
            countView.setTextColor(Color.parseColor("#9E9E9E"))
            countView.gravity = android.view.Gravity.CENTER
            val countParams = LinearLayout.LayoutParams(-2, -2)
            countParams.topMargin = activity.dpToPx(2)
            countView.layoutParams = countParams

            linearLayout.addView(imageView)
            linearLayout.addView(textView)
            linearLayout.addView(countView)

            holder = GroupCardHolder(imageView, textView, countView)
            view.setTag(holder)
        }

        val bgColor: Int
        val iconColor: Int
        val iconRes: Int

        // Matching is case-sensitive because ignoreCase is false, so a lowercase "camera" falls
        // through to the default style.
        fun matches(keyword: String) = name.contains(keyword, false)

        // Branches are tried in order and the first hit wins, so "WeChat Download" gets the
        // Download style and never reaches the WeChat branch.
        if (matches("相机") || matches("Camera")) {
            bgColor = Color.parseColor("#DCF2E4")
            iconColor = Color.parseColor("#2E7D32")
            iconRes = 2131165356
        } else if (matches("截图") || matches("Screenshot")) {
            bgColor = Color.parseColor("#DCECFC")
            iconColor = Color.parseColor("#1565C0")
            iconRes = 2131165389
        } else if (matches("下载") || matches("Download")) {
            bgColor = Color.parseColor("#FDEAD2")
            iconColor = Color.parseColor("#E65100")
            iconRes = 2131165362
        } else if (matches("蓝牙") || matches("Bluetooth")) {
            bgColor = Color.parseColor("#EAE3FB")
            iconColor = Color.parseColor("#5E35B1")
            iconRes = 2131165348
        } else if (matches("微信") || matches("WeChat")) {
            bgColor = Color.parseColor("#DDF3E7")
            iconColor = Color.parseColor("#0B8A4E")
            iconRes = 2131165399
        } else if (matches("QQ")) {
            bgColor = Color.parseColor("#D8EFFC")
            iconColor = Color.parseColor("#0E79B8")
            iconRes = 2131165384
        } else if (matches("邮件") || matches("Email")) {
            bgColor = Color.parseColor("#FBF0D2")
            iconColor = Color.parseColor("#A87808")
            iconRes = 2131165383
        } else if (matches("文档") || matches("Document")) {
            bgColor = Color.parseColor("#FBDFDD")
            iconColor = Color.parseColor("#C62828")
            iconRes = 2131165365
        } else if (matches("压缩") || matches("Archive") || matches("Zip")) {
            bgColor = Color.parseColor("#E9E0D9")
            iconColor = Color.parseColor("#5D4037")
            iconRes = 2131165345
        } else {
            bgColor = Color.parseColor("#F6FAFF")
            iconColor = Color.parseColor("#2F6FE4")
            iconRes = 2131165366
        }

        // A new background drawable is built on each bind, so a recycled card never keeps the
        // previous group's colour.
        val cardBg = GradientDrawable()
        cardBg.shape = GradientDrawable.RECTANGLE
        cardBg.cornerRadius = activity.dpToPx(12).toFloat()
        cardBg.setColor(bgColor)
        view.background = cardBg

        val icon = holder.ivIcon
        icon.background = null
        icon.setImageResource(iconRes)
        icon.setColorFilter(iconColor)

        holder.tvName.text = name
        holder.tvCount.text = (meta?.count ?: 0).toString()

        view.setOnClickListener(ActionClickListener3(0, name, activity))
        // Passing null for non-custom groups clears a long-click listener that a recycled view may
        // still carry from a custom group.
        view.setOnLongClickListener(if (meta != null && meta.isCustom) CustomSourceLongClickListener(activity, meta, name) else null)
        return view
    }
}
