/*
 * Binds the dialog_transfer_settings layout. It exposes the root LinearLayout, a cancel and a
 * confirm TextView, a LinearLayout row with an EditText, five RadioButtons and a RadioGroup.
 * inflate builds the tree and delegates to bind. bind looks up all ten children by id in a fixed
 * order, casts each one to its declared widget type, and constructs the binding only after every
 * lookup succeeds. The first null lookup stops the sequence and produces a NullPointerException
 * naming that id, so later children are never looked up.
 */
package com.renmevia.nearshare.databinding;

import util.ReaderUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;

public final class DialogTransferSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final LinearLayout customSizeRow;

  @NonNull
  public final EditText etCustomSize;

  @NonNull
  public final RadioButton rbCustom;

  @NonNull
  public final RadioButton rbPreset1g;

  @NonNull
  public final RadioButton rbPreset200;

  @NonNull
  public final RadioButton rbPreset2g;

  @NonNull
  public final RadioButton rbPreset500;

  @NonNull
  public final RadioGroup rgSizePreset;

  private DialogTransferSettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnConfirm, @NonNull LinearLayout customSizeRow,
      @NonNull EditText etCustomSize, @NonNull RadioButton rbCustom,
      @NonNull RadioButton rbPreset1g, @NonNull RadioButton rbPreset200,
      @NonNull RadioButton rbPreset2g, @NonNull RadioButton rbPreset500,
      @NonNull RadioGroup rgSizePreset) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.customSizeRow = customSizeRow;
    this.etCustomSize = etCustomSize;
    this.rbCustom = rbCustom;
    this.rbPreset1g = rbPreset1g;
    this.rbPreset200 = rbPreset200;
    this.rbPreset2g = rbPreset2g;
    this.rbPreset500 = rbPreset500;
    this.rgSizePreset = rgSizePreset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTransferSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTransferSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only, with the root left unattached. When
    // attachToParent is true, the code adds the root itself, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_transfer_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTransferSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id before searching, so a break leaves id at the failing view. For
    // example, if both rbCustom and rgSizePreset are absent, the sequence stops at rbCustom and
    // only that name appears in the error.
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

      id = R.id.customSizeRow;
      LinearLayout customSizeRow = (LinearLayout) ReaderUtils.findChildViewById(id, rootView);
      if (customSizeRow == null) {
        break missingId;
      }

      id = R.id.etCustomSize;
      EditText etCustomSize = (EditText) ReaderUtils.findChildViewById(id, rootView);
      if (etCustomSize == null) {
        break missingId;
      }

      id = R.id.rbCustom;
      // Each cast throws ClassCastException if a view with this id exists but is not of the
      // expected type, for instance a plain TextView where a RadioButton is required.
      RadioButton rbCustom = (RadioButton) ReaderUtils.findChildViewById(id, rootView);
      if (rbCustom == null) {
        break missingId;
      }

      id = R.id.rbPreset1g;
      RadioButton rbPreset1g = (RadioButton) ReaderUtils.findChildViewById(id, rootView);
      if (rbPreset1g == null) {
        break missingId;
      }

      id = R.id.rbPreset200;
      RadioButton rbPreset200 = (RadioButton) ReaderUtils.findChildViewById(id, rootView);
      if (rbPreset200 == null) {
        break missingId;
      }

      id = R.id.rbPreset2g;
      RadioButton rbPreset2g = (RadioButton) ReaderUtils.findChildViewById(id, rootView);
      if (rbPreset2g == null) {
        break missingId;
      }

      id = R.id.rbPreset500;
      RadioButton rbPreset500 = (RadioButton) ReaderUtils.findChildViewById(id, rootView);
      if (rbPreset500 == null) {
        break missingId;
      }

      id = R.id.rgSizePreset;
      RadioGroup rgSizePreset = (RadioGroup) ReaderUtils.findChildViewById(id, rootView);
      if (rgSizePreset == null) {
        break missingId;
      }

      // Four arguments share the RadioButton type, so they must stay in the constructor's
      // parameter order: rbCustom, rbPreset1g, rbPreset200, rbPreset2g, rbPreset500. Swapping two
      // of them would compile but bind the wrong buttons to the fields.
      return new DialogTransferSettingsBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          customSizeRow, etCustomSize, rbCustom, rbPreset1g, rbPreset200, rbPreset2g, rbPreset500,
          rgSizePreset);
    }
    // getResourceName turns the integer id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
