/*
 * Binds the dialog_legal_content layout: a root LinearLayout, a close TextView, and title and
 * content TextViews. Both inflate overloads end in bind. bind finds the three children in a fixed
 * order and builds the binding only when none of them is missing. A missing child produces a
 * NullPointerException that carries the resource name of the first absent id.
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

public final class DialogLegalContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnLegalContentClose;

  @NonNull
  public final TextView tvLegalDocContent;

  @NonNull
  public final TextView tvLegalDocTitle;

  private DialogLegalContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnLegalContentClose, @NonNull TextView tvLegalDocContent,
      @NonNull TextView tvLegalDocTitle) {
    this.rootView = rootView;
    this.btnLegalContentClose = btnLegalContentClose;
    this.tvLegalDocContent = tvLegalDocContent;
    this.tvLegalDocTitle = tvLegalDocTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLegalContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLegalContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached, with the parent supplying layout params only. It is added
    // to the parent afterwards when asked, so a null parent is allowed only when attachToParent is
    // false.
    View root = inflater.inflate(R.layout.dialog_legal_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLegalContentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the view just tried. The
    // code after the block turns that id into its resource name for the message.
    missingId: {
      id = R.id.btnLegalContentClose;
      TextView btnLegalContentClose = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (btnLegalContentClose == null) {
        break missingId;
      }

      id = R.id.tvLegalDocContent;
      TextView tvLegalDocContent = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (tvLegalDocContent == null) {
        break missingId;
      }

      id = R.id.tvLegalDocTitle;
      TextView tvLegalDocTitle = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (tvLegalDocTitle == null) {
        break missingId;
      }

      // All three children are TextViews, so the order of arguments here must match the
      // constructor's parameter order, or title and content would be swapped without a compile
      // error.
      return new DialogLegalContentBinding((LinearLayout) rootView, btnLegalContentClose,
          tvLegalDocContent, tvLegalDocTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
