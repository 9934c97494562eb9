/*
 * Binds the dialog_device_name layout: its root LinearLayout, a cancel and a confirm TextView, and
 * an EditText. inflate builds the tree and delegates to bind. bind resolves the three children in
 * order and returns a binding only when all of them are found. Otherwise it throws a
 * NullPointerException naming the first id that could not be found.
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

public final class DialogDeviceNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final EditText etDeviceName;

  private DialogDeviceNameBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnConfirm, @NonNull EditText etDeviceName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.etDeviceName = etDeviceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the root get that parent's layout params, while attaching stays a
    // separate manual step. A null parent together with attachToParent true therefore fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_device_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceNameBinding bind(@NonNull View rootView) {
    int id;
    // id always records the id last tried, so the break leaves it pointing at the missing view.
    // For example, if only etDeviceName is absent, both buttons resolve and the error names
    // etDeviceName.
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

      id = R.id.etDeviceName;
      EditText etDeviceName = (EditText) ReaderUtils.findChildViewById(id, rootView);
      if (etDeviceName == null) {
        break missingId;
      }

      return new DialogDeviceNameBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          etDeviceName);
    }
    // getResourceName returns the full package:type/entry form, so the message carries the whole
    // resource name rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
