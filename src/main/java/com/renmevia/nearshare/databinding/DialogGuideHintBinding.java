/*
 * Binds the dialog_guide_hint layout, which needs only its root LinearLayout and one TextView
 * button. inflate delegates to bind, and bind checks that single view before building the binding.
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

public final class DialogGuideHintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnGotIt;

  private DialogGuideHintBinding(@NonNull LinearLayout rootView, @NonNull TextView btnGotIt) {
    this.rootView = rootView;
    this.btnGotIt = btnGotIt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGuideHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGuideHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_guide_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGuideHintBinding bind(@NonNull View rootView) {
    // With just one required view, the null check throws directly instead of using a labeled block
    // to collect the failing id.
    int id = R.id.btnGotIt;
    TextView btnGotIt = (TextView) ReaderUtils.findChildViewById(id, rootView);
    if (btnGotIt == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast fails with ClassCastException if the bound view is not a LinearLayout root.
    return new DialogGuideHintBinding((LinearLayout) rootView, btnGotIt);
  }
}
