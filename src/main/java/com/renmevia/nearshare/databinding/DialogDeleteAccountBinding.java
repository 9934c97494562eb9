/*
 * Gives callers typed access to the views of the dialog_delete_account layout: the root
 * LinearLayout, two TextView buttons, a CheckBox, an EditText and an inner LinearLayout row.
 * Either inflate overload builds the view tree and passes it to bind. bind can also be called
 * alone on an existing tree; it looks up each child by resource id, casts it and calls the private
 * constructor. If any lookup returns null, bind throws a NullPointerException naming that id, so
 * every binding that is created holds all six references.
 */
package com.renmevia.nearshare.databinding;

import util.ReaderUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;

public final class DialogDeleteAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final CheckBox cbDeleteAck;

  @NonNull
  public final EditText etDeletePassword;

  @NonNull
  public final LinearLayout rowDeleteAck;

  private DialogDeleteAccountBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnConfirm, @NonNull CheckBox cbDeleteAck,
      @NonNull EditText etDeletePassword, @NonNull LinearLayout rowDeleteAck) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.cbDeleteAck = cbDeleteAck;
    this.etDeletePassword = etDeletePassword;
    this.rowDeleteAck = rowDeleteAck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the inflater can take layout params from
    // the parent without attaching the root. The attach is then done by hand, which means parent
    // must be non-null whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.dialog_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeleteAccountBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path after it. Because
    // id is overwritten just before each lookup, it holds the id that failed, so the message names
    // the first missing view in this order.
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

      id = R.id.cbDeleteAck;
      CheckBox cbDeleteAck = (CheckBox) ReaderUtils.findChildViewById(id, rootView);
      if (cbDeleteAck == null) {
        break missingId;
      }

      id = R.id.etDeletePassword;
      EditText etDeletePassword = (EditText) ReaderUtils.findChildViewById(id, rootView);
      if (etDeletePassword == null) {
        break missingId;
      }

      id = R.id.rowDeleteAck;
      LinearLayout rowDeleteAck = (LinearLayout) ReaderUtils.findChildViewById(id, rootView);
      if (rowDeleteAck == null) {
        break missingId;
      }

      // The root is cast as well, so bind throws ClassCastException if the view it is given is not
      // a LinearLayout.
      return new DialogDeleteAccountBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          cbDeleteAck, etDeletePassword, rowDeleteAck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
