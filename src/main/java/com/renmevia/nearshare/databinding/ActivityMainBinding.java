/*
 * Gives typed field access to every view the activity_main layout needs, with a DrawerLayout as
 * its root. The inflate overloads create the layout and pass its root to bind, and bind can also
 * take a root inflated elsewhere. bind resolves 33 child IDs one after another in alphabetical
 * order of their resource names, casting each result to the field's declared type, and constructs
 * the object only when none came back null. The first missing ID ends the chain and is reported in
 * a NullPointerException, so a binding either holds every view or is never created.
 */
package com.renmevia.nearshare.databinding;

import views.ViewLookup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;

/**
 * Every field is final and set once in the constructor, so a binding stays tied to the view tree
 * it was built from; a new inflation needs a new binding.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Several btn fields are LinearLayout or TextView rather than Button; each type must match the
     * view class in the layout, because bind casts every lookup result to it and a mismatch raises
     * ClassCastException at bind time.
     */
    public final LinearLayout btnAddToShare;
    public final TextView btnCancelAllPending;
    public final TextView btnCancelAllShared;
    public final TextView btnKickAll;
    public final TextView btnOpenSettings;
    public final LinearLayout btnOpenSettingsSharing;
    public final TextView btnReceiveAll;
    public final LinearLayout btnRefreshPair;
    public final LinearLayout btnStartShare;
    public final TextView btnStopShare;
    public final LinearLayout btnUsageGuide;
    public final Button btnViewReceived;
    /**
     * Holds the same object as rootView: bind passes the cast root for both parameters, so this
     * field and getRoot() refer to one instance.
     */
    public final DrawerLayout drawerLayout;
    public final LinearLayout emptyPeers;
    public final LinearLayout emptyPending;
    public final LinearLayout emptyShared;
    public final FrameLayout idleState;
    public final ImageView ivAvatarSharing;
    public final ImageView ivQRCode;
    public final ListView lvPeers;
    public final ListView lvPendingUploads;
    public final ListView lvSharedFiles;
    public final LinearLayout peersActionBar;
    public final LinearLayout pendingActionBar;
    public final LinearLayout sharedActionBar;
    public final LinearLayout sharingState;
    /**
     * Returned by getRoot; typed as DrawerLayout so callers get the drawer API without casting.
     */
    private final DrawerLayout rootView;
    public final TextView tvIpAddress;
    public final TextView tvPairCode;
    public final TextView tvPeerCount;
    public final TextView tvPendingCount;
    public final TextView tvReceivedBadge;
    public final TextView tvShareFilesLabel;
    public final TextView tvSharedCount;
    public final TextView tvVersion;

    /**
     * Private, so instances come only from bind. The 35 parameters are assigned by position, and
     * with fourteen TextViews and twelve LinearLayouts among them, passing two of the same type in
     * the wrong order compiles and silently wires a field to the wrong view; keep the parameters,
     * the assignments and the call in bind in step.
     */
    private ActivityMainBinding(DrawerLayout drawerLayout, LinearLayout linearLayout, TextView textView, TextView textView2, TextView textView3, TextView textView4, LinearLayout linearLayout2, TextView textView5, LinearLayout linearLayout3, LinearLayout linearLayout4, TextView textView6, LinearLayout linearLayout5, Button button, DrawerLayout drawerLayout2, LinearLayout linearLayout6, LinearLayout linearLayout7, LinearLayout linearLayout8, FrameLayout frameLayout, ImageView imageView, ImageView imageView2, ListView listView, ListView listView2, ListView listView3, LinearLayout linearLayout9, LinearLayout linearLayout10, LinearLayout linearLayout11, LinearLayout linearLayout12, TextView textView7, TextView textView8, TextView textView9, TextView textView10, TextView textView11, TextView textView12, TextView textView13, TextView textView14) {
        // The first parameter fills rootView; the later drawerLayout2 parameter receives the same
        // object from bind.
        this.rootView = drawerLayout;
        this.btnAddToShare = linearLayout;
        this.btnCancelAllPending = textView;
        this.btnCancelAllShared = textView2;
        this.btnKickAll = textView3;
        this.btnOpenSettings = textView4;
        this.btnOpenSettingsSharing = linearLayout2;
        this.btnReceiveAll = textView5;
        this.btnRefreshPair = linearLayout3;
        this.btnStartShare = linearLayout4;
        this.btnStopShare = textView6;
        this.btnUsageGuide = linearLayout5;
        this.btnViewReceived = button;
        this.drawerLayout = drawerLayout2;
        this.emptyPeers = linearLayout6;
        this.emptyPending = linearLayout7;
        this.emptyShared = linearLayout8;
        this.idleState = frameLayout;
        this.ivAvatarSharing = imageView;
        this.ivQRCode = imageView2;
        this.lvPeers = listView;
        this.lvPendingUploads = listView2;
        this.lvSharedFiles = listView3;
        this.peersActionBar = linearLayout9;
        this.pendingActionBar = linearLayout10;
        this.sharedActionBar = linearLayout11;
        this.sharingState = linearLayout12;
        this.tvIpAddress = textView7;
        this.tvPairCode = textView8;
        this.tvPeerCount = textView9;
        this.tvPendingCount = textView10;
        this.tvReceivedBadge = textView11;
        this.tvShareFilesLabel = textView12;
        this.tvSharedCount = textView13;
        this.tvVersion = textView14;
    }

    /**
     * i is overwritten with each ID just before its lookup, so at the throw it still names the
     * lookup that failed; IDs checked earlier succeeded and later ones were never tried.
     */
    public static ActivityMainBinding bind(View view) {
        int i = R.id.btn_add_to_share;
        // Each result is cast before its null check; casting null succeeds, so a wrong type
        // surfaces as ClassCastException while an absent view falls through to the exception at
        // the end.
        LinearLayout linearLayout = (LinearLayout) ViewLookup.findById(R.id.btn_add_to_share, view);
        if (linearLayout != null) {
            i = R.id.btn_cancel_all_pending;
            TextView textView = (TextView) ViewLookup.findById(R.id.btn_cancel_all_pending, view);
            if (textView != null) {
                i = R.id.btn_cancel_all_shared;
                TextView textView2 = (TextView) ViewLookup.findById(R.id.btn_cancel_all_shared, view);
                if (textView2 != null) {
                    i = R.id.btn_kick_all;
                    TextView textView3 = (TextView) ViewLookup.findById(R.id.btn_kick_all, view);
                    if (textView3 != null) {
                        i = R.id.btn_open_settings;
                        // btn_open_settings is a TextView while btn_open_settings_sharing below is
                        // a LinearLayout; the similar names resolve to different classes, so each
                        // cast must follow its own view's type.
                        TextView textView4 = (TextView) ViewLookup.findById(R.id.btn_open_settings, view);
                        if (textView4 != null) {
                            i = R.id.btn_open_settings_sharing;
                            LinearLayout linearLayout2 = (LinearLayout) ViewLookup.findById(R.id.btn_open_settings_sharing, view);
                            if (linearLayout2 != null) {
                                i = R.id.btn_receive_all;
                                TextView textView5 = (TextView) ViewLookup.findById(R.id.btn_receive_all, view);
                                if (textView5 != null) {
                                    // E.g. if btn_refresh_pair is missing, seven lookups have
                                    // succeeded, the null check below fails, control drops to the
                                    // throw with i equal to R.id.btn_refresh_pair, and the
                                    // remaining 25 IDs are never looked up.
                                    i = R.id.btn_refresh_pair;
                                    LinearLayout linearLayout3 = (LinearLayout) ViewLookup.findById(R.id.btn_refresh_pair, view);
                                    if (linearLayout3 != null) {
                                        i = R.id.btn_start_share;
                                        LinearLayout linearLayout4 = (LinearLayout) ViewLookup.findById(R.id.btn_start_share, view);
                                        if (linearLayout4 != null) {
                                            i = R.id.btn_stop_share;
                                            TextView textView6 = (TextView) ViewLookup.findById(R.id.btn_stop_share, view);
                                            if (textView6 != null) {
                                                i = R.id.btn_usage_guide;
                                                LinearLayout linearLayout5 = (LinearLayout) ViewLookup.findById(R.id.btn_usage_guide, view);
                                                if (linearLayout5 != null) {
                                                    i = R.id.btn_view_received;
                                                    // The only lookup cast to android.widget.Button.
                                                    Button button = (Button) ViewLookup.findById(R.id.btn_view_received, view);
                                                    if (button != null) {
                                                        // The root itself fills the drawerLayout field, so
                                                        // it is cast rather than looked up; the cast sits in
                                                        // alphabetical position between btn_view_received
                                                        // and empty_peers. A root that is not a DrawerLayout
                                                        // fails here with ClassCastException after the first
                                                        // twelve lookups succeeded.
                                                        DrawerLayout drawerLayout = (DrawerLayout) view;
                                                        i = R.id.empty_peers;
                                                        // The three empty views are resolved back to back; a
                                                        // missing one stops the chain, so the list views and
                                                        // action bars after it are not checked.
                                                        LinearLayout linearLayout6 = (LinearLayout) ViewLookup.findById(R.id.empty_peers, view);
                                                        if (linearLayout6 != null) {
                                                            i = R.id.empty_pending;
                                                            LinearLayout linearLayout7 = (LinearLayout) ViewLookup.findById(R.id.empty_pending, view);
                                                            if (linearLayout7 != null) {
                                                                i = R.id.empty_shared;
                                                                LinearLayout linearLayout8 = (LinearLayout) ViewLookup.findById(R.id.empty_shared, view);
                                                                if (linearLayout8 != null) {
                                                                    i = R.id.idle_state;
                                                                    // The only FrameLayout in the binding; changing its
                                                                    // class in the layout means changing this cast and
                                                                    // the field type together.
                                                                    FrameLayout frameLayout = (FrameLayout) ViewLookup.findById(R.id.idle_state, view);
                                                                    if (frameLayout != null) {
                                                                        i = R.id.iv_avatar_sharing;
                                                                        ImageView imageView = (ImageView) ViewLookup.findById(R.id.iv_avatar_sharing, view);
                                                                        if (imageView != null) {
                                                                            i = R.id.iv_qr_code;
                                                                            // iv_qr_code sorts after iv_avatar_sharing, so a
                                                                            // missing avatar view is reported first and hides a
                                                                            // missing QR view until it is restored.
                                                                            ImageView imageView2 = (ImageView) ViewLookup.findById(R.id.iv_qr_code, view);
                                                                            if (imageView2 != null) {
                                                                                i = R.id.lv_peers;
                                                                                // Cast to ListView; a different list class under
                                                                                // this ID would fail here with ClassCastException
                                                                                // rather than being reported as missing.
                                                                                ListView listView = (ListView) ViewLookup.findById(R.id.lv_peers, view);
                                                                                if (listView != null) {
                                                                                    i = R.id.lv_pending_uploads;
                                                                                    ListView listView2 = (ListView) ViewLookup.findById(R.id.lv_pending_uploads, view);
                                                                                    if (listView2 != null) {
                                                                                        i = R.id.lv_shared_files;
                                                                                        ListView listView3 = (ListView) ViewLookup.findById(R.id.lv_shared_files, view);
                                                                                        if (listView3 != null) {
                                                                                            i = R.id.peers_action_bar;
                                                                                            // The three action bars and sharing_state are all
                                                                                            // LinearLayouts, so no cast catches a mix-up among
                                                                                            // them; only the ID tells them apart.
                                                                                            LinearLayout linearLayout9 = (LinearLayout) ViewLookup.findById(R.id.peers_action_bar, view);
                                                                                            if (linearLayout9 != null) {
                                                                                                i = R.id.pending_action_bar;
                                                                                                LinearLayout linearLayout10 = (LinearLayout) ViewLookup.findById(R.id.pending_action_bar, view);
                                                                                                if (linearLayout10 != null) {
                                                                                                    i = R.id.shared_action_bar;
                                                                                                    LinearLayout linearLayout11 = (LinearLayout) ViewLookup.findById(R.id.shared_action_bar, view);
                                                                                                    if (linearLayout11 != null) {
                                                                                                        i = R.id.sharing_state;
                                                                                                        LinearLayout linearLayout12 = (LinearLayout) ViewLookup.findById(R.id.sharing_state, view);
                                                                                                        if (linearLayout12 != null) {
                                                                                                            i = R.id.tv_ip_address;
                                                                                                            // The last eight lookups are TextViews; e.g. if
                                                                                                            // tv_pair_code is absent, i equals R.id.tv_pair_code
                                                                                                            // when the chain exits, after tv_ip_address was
                                                                                                            // found.
                                                                                                            TextView textView7 = (TextView) ViewLookup.findById(R.id.tv_ip_address, view);
                                                                                                            if (textView7 != null) {
                                                                                                                i = R.id.tv_pair_code;
                                                                                                                TextView textView8 = (TextView) ViewLookup.findById(R.id.tv_pair_code, view);
                                                                                                                if (textView8 != null) {
                                                                                                                    i = R.id.tv_peer_count;
                                                                                                                    TextView textView9 = (TextView) ViewLookup.findById(R.id.tv_peer_count, view);
                                                                                                                    if (textView9 != null) {
                                                                                                                        i = R.id.tv_pending_count;
                                                                                                                        TextView textView10 = (TextView) ViewLookup.findById(R.id.tv_pending_count, view);
                                                                                                                        if (textView10 != null) {
                                                                                                                            i = R.id.tv_received_badge;
                                                                                                                            TextView textView11 = (TextView) ViewLookup.findById(R.id.tv_received_badge, view);
                                                                                                                            if (textView11 != null) {
                                                                                                                                i = R.id.tv_share_files_label;
                                                                                                                                TextView textView12 = (TextView) ViewLookup.findById(R.id.tv_share_files_label, view);
                                                                                                                                if (textView12 != null) {
                                                                                                                                    i = R.id.tv_shared_count;
                                                                                                                                    TextView textView13 = (TextView) ViewLookup.findById(R.id.tv_shared_count, view);
                                                                                                                                    if (textView13 != null) {
                                                                                                                                        i = R.id.tv_version;
                                                                                                                                        TextView textView14 = (TextView) ViewLookup.findById(R.id.tv_version, view);
                                                                                                                                        // tv_version is last alphabetically, so passing this
                                                                                                                                        // check means all 33 lookups and the root cast
                                                                                                                                        // succeeded.
                                                                                                                                        if (textView14 != null) {
                                                                                                                                            // drawerLayout is passed twice, first as the root
                                                                                                                                            // and again for the drawerLayout field; the
                                                                                                                                            // remaining arguments follow lookup order, which
                                                                                                                                            // matches the constructor's parameter order.
                                                                                                                                            return new ActivityMainBinding(drawerLayout, linearLayout, textView, textView2, textView3, textView4, linearLayout2, textView5, linearLayout3, linearLayout4, textView6, linearLayout5, button, drawerLayout, linearLayout6, linearLayout7, linearLayout8, frameLayout, imageView, imageView2, listView, listView2, listView3, linearLayout9, linearLayout10, linearLayout11, linearLayout12, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14);
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null; getResourceName turns the stored integer i into a
        // readable resource name, so the message identifies the layout entry to restore.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        // Parent-less form: nothing to attach to and no parent to take layout params from.
        return inflate(layoutInflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is passed as false so inflate returns the layout's own DrawerLayout root;
        // with true it would return viewGroup and bind would cast the parent instead. The parent
        // is still passed so the inflater can generate layout params for the root.
        View inflate = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);
        if (z) {
            // Attaching is done by hand after inflation; viewGroup must be non-null whenever z is
            // true, otherwise addView throws NullPointerException.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    public DrawerLayout getRoot() {
        return this.rootView;
    }
}
