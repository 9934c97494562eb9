/*
 * Binds the dialog_update_progress layout: a root LinearLayout, a ProgressBar, and two TextViews
 * for a percentage and a title. inflate builds the tree and hands it to bind. bind finds the three
 * children by id and casts each one. A missing child raises a NullPointerException with that id's
 * resource name, and a child of the wrong type raises ClassCastException at its cast.
 */
package com.renmevia.nearshare.databinding;

import util.ReaderUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;

public final class DialogUpdateProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvProgressPercent;

  @NonNull
  public final TextView tvProgressTitle;

  private DialogUpdateProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView tvProgressPercent,
      @NonNull TextView tvProgressTitle) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tvProgressPercent = tvProgressPercent;
    this.tvProgressTitle = tvProgressTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params during inflation. Attaching is done below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_update_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateProgressBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup the break leaves id set to that view's id. The code after the block reports
    // it, so with both text views absent only tvProgressPercent would be named.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ReaderUtils.findChildViewById(id, rootView);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvProgressPercent;
      TextView tvProgressPercent = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (tvProgressPercent == null) {
        break missingId;
      }

      id = R.id.tvProgressTitle;
      TextView tvProgressTitle = (TextView) ReaderUtils.findChildViewById(id, rootView);
      if (tvProgressTitle == null) {
        break missingId;
      }

      // The root cast means bind accepts only a LinearLayout as the top-level view.
      return new DialogUpdateProgressBinding((LinearLayout) rootView, progressBar,
          tvProgressPercent, tvProgressTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
