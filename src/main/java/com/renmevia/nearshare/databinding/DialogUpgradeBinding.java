/*
 * Binds the dialog_upgrade layout: a root LinearLayout, a cancel TextView, a TextView leading to
 * membership, and a message TextView. inflate delegates to bind. bind resolves the three children
 * by id in order and returns a binding only when all are found. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.renmevia.nearshare.databinding;

import util.ReaderUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;

public final class DialogUpgradeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnGoMembership;

  @NonNull
  public final TextView tvUpgradeMessage;

  private DialogUpgradeBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnGoMembership, @NonNull TextView tvUpgradeMessage) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnGoMembership = btnGoMembership;
    this.tvUpgradeMessage = tvUpgradeMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached, using the parent only for layout params. It is added by
    // hand when attachToParent is true, which requires the parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpgradeBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks to the error path with id still naming that view, so the message
    // identifies the first absent child.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnGoMembership;
      TextView btnGoMembership = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (btnGoMembership == null) {
        break missingId;
      }

      id = R.id.tvUpgradeMessage;
      TextView tvUpgradeMessage = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (tvUpgradeMessage == null) {
        break missingId;
      }

      // The three children are all TextViews, so this argument order must match the constructor
      // parameters to put each view in its own field.
      return new DialogUpgradeBinding((LinearLayout) rootView, btnCancel, btnGoMembership,
          tvUpgradeMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
