/*
 * Backs the peer ListView. updatePeers skips the redraw when old and new lists render to the same
 * joined string. getView binds each row's avatar letter, name, address and selection check,
 * reading selection from the activity's session manager. It also attaches fresh click listeners
 * that receive the check views.
 */
package app.async

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.service.SessionManager
import java.util.Locale

class PeerListAdapter(private val activity: MainActivity) : BaseAdapter() {
    var peers: List<SessionManager.PeerInfo> = emptyList()

    fun updatePeers(newPeers: List<SessionManager.PeerInfo>) {
        // Both lists are rendered through SwitchFunction variants and joined with "|". Equal
        // strings mean nothing visible changed, so the list is kept and no redraw happens.
        if (peers.joinToString("|", transform = SwitchFunction(1) as (SessionManager.PeerInfo) -> CharSequence) == newPeers.joinToString("|", transform = SwitchFunction(2) as (SessionManager.PeerInfo) -> CharSequence)) {
            return
        }
        peers = newPeers
        notifyDataSetChanged()
    }

    override fun getCount(): Int = peers.size
    override fun getItem(position: Int): Any = peers[position]
    /**
     * The id is the position, so it is not stable when peers are added or removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View {
        // A recycled row is reused as is, so every field below must be set on each bind.
        val view = v ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_peer, parent, false)
        val peer = peers[position]

        val vAvatarBg = view.findViewById<View>(R.id.vAvatarBg)
        val tvAvatar = view.findViewById<TextView>(R.id.tvAvatar)
        val tvPeerName = view.findViewById<TextView>(R.id.tvPeerName)
        val tvPeerIp = view.findViewById<TextView>(R.id.tvPeerIp)
        val btnChat = view.findViewById<Button>(R.id.btnChat)
        val vCheck = view.findViewById<View>(R.id.vCheck)
        val ivCheckIcon = view.findViewById<ImageView>(R.id.ivCheckIcon)

        // An empty display name shows "?"; otherwise the first character is uppercased in the
        // default locale, e.g. "alice" shows "A".
        val firstChar = peer.displayName.firstOrNull()?.toString() ?: "?"
        tvAvatar.text = firstChar.uppercase(Locale.getDefault())
        tvPeerName.text = peer.displayName
        tvPeerIp.text = peer.ip

        val circleBg = GradientDrawable()
        circleBg.shape = GradientDrawable.OVAL
        circleBg.setColor(ContextCompat.getColor(activity, R.color.primary))
        vAvatarBg.background = circleBg

        val sm = activity.sessionManager
        // With no session manager, every peer shows as unselected.
        val selected = sm?.isPeerSelected(peer.peerId) ?: false
        val checkRes = if (selected) R.drawable.ic_check_square_on else R.drawable.ic_check_square_off
        vCheck.background = ContextCompat.getDrawable(activity, checkRes)
        ivCheckIcon.visibility = if (selected) View.VISIBLE else View.GONE

        // Listeners are replaced on every bind so a recycled row never acts on the peer it showed
        // before.
        view.setOnClickListener(DialogActionListener(sm, peer, vCheck, activity, ivCheckIcon, 1))
        btnChat.setOnClickListener(ActionClickListener3(1, activity, peer))

        return view
    }
}
