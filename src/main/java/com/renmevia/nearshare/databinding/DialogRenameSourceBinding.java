/*
 * Binds the dialog_rename_source layout: a root LinearLayout, a cancel and a confirm TextView, and
 * an EditText for the name. inflate produces the tree and passes it to bind. bind resolves each
 * child by id in order and throws a NullPointerException naming the first one that is missing.
 * Callers therefore receive either a fully populated binding or an exception, never a binding with
 * unset views.
 */
package com.renmevia.nearshare.databinding;

import util.ReaderUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;

public final class DialogRenameSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final EditText etSourceName;

  private DialogRenameSourceBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnConfirm, @NonNull EditText etSourceName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.etSourceName = etSourceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRenameSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRenameSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params. Attaching happens below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_rename_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRenameSourceBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor call. id then still identifies the lookup
    // that returned null, which the message after the block reports.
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

      id = R.id.etSourceName;
      EditText etSourceName = (EditText) ReaderUtils.findChildViewById(id, rootView);
      if (etSourceName == null) {
        break missingId;
      }

      // bind throws ClassCastException instead of returning if the given root is not a
      // LinearLayout.
      return new DialogRenameSourceBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          etSourceName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
