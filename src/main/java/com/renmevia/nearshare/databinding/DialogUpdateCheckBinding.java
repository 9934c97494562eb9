/*
 * Binds the dialog_update_check layout: a root LinearLayout and five TextViews, namely two
 * buttons, a changelog, a title and a version label. inflate delegates to bind. bind resolves the
 * five children by id in order and builds the binding only when all are present. Otherwise it
 * throws a NullPointerException naming the first missing id.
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

public final class DialogUpdateCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView tvChangelog;

  @NonNull
  public final TextView tvDialogTitleNew;

  @NonNull
  public final TextView tvVersion;

  private DialogUpdateCheckBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnConfirm, @NonNull TextView tvChangelog,
      @NonNull TextView tvDialogTitleNew, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.tvChangelog = tvChangelog;
    this.tvDialogTitleNew = tvDialogTitleNew;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps attaching in this method's hands. The parent still
    // supplies layout params, and it must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_update_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateCheckBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block funnels all five failed lookups into one throw. id holds the last id
    // tried, so the exception names the first absent view in this sequence.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.tvChangelog;
      TextView tvChangelog = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (tvChangelog == null) {
        break missingId;
      }

      id = R.id.tvDialogTitleNew;
      TextView tvDialogTitleNew = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (tvDialogTitleNew == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (tvVersion == null) {
        break missingId;
      }

      // All five children are TextViews, so the argument order must mirror the constructor's
      // parameters. Otherwise, for example, version and changelog text would land in the wrong
      // views without any compile error.
      return new DialogUpdateCheckBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          tvChangelog, tvDialogTitleNew, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
