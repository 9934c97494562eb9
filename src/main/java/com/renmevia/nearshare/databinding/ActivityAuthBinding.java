/*
 * Holds typed references to the views of the activity_auth layout so callers reach them as fields
 * instead of repeated ID lookups. Both inflate overloads build the layout and pass its root to
 * bind, or a caller can hand bind an already inflated root. bind resolves nine child IDs in a
 * fixed order and builds the object only when every one is found, otherwise it throws.
 */
package com.renmevia.nearshare.databinding;

import views.ViewLookup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityAuthBinding implements ViewBinding {
    public final MaterialButton btnSubmit;
    public final EditText etEmail;
    public final EditText etPassword;
    public final EditText etPasswordConfirm;
    public final LinearLayout llConfirmPassword;
    private final LinearLayout rootView;
    public final TextView tabLogin;
    public final TextView tabRegister;
    public final MaterialToolbar toolbar;
    public final TextView tvError;

    /**
     * Private, so instances come only from bind. Several parameters share a type (three EditTexts,
     * three TextViews), so a swapped pair still compiles while wiring the wrong field.
     */
    private ActivityAuthBinding(LinearLayout linearLayout, MaterialButton materialButton, EditText editText, EditText editText2, EditText editText3, LinearLayout linearLayout2, TextView textView, TextView textView2, MaterialToolbar materialToolbar, TextView textView3) {
        this.rootView = linearLayout;
        this.btnSubmit = materialButton;
        this.etEmail = editText;
        this.etPassword = editText2;
        this.etPasswordConfirm = editText3;
        this.llConfirmPassword = linearLayout2;
        this.tabLogin = textView;
        this.tabRegister = textView2;
        this.toolbar = materialToolbar;
        this.tvError = textView3;
    }

    public static ActivityAuthBinding bind(View view) {
        // i is set to each ID just before its lookup, so when one returns null the message names
        // that first missing view.
        int i = R.id.btn_submit;
        MaterialButton materialButton = (MaterialButton) ViewLookup.findById(R.id.btn_submit, view);
        if (materialButton != null) {
            i = R.id.et_email;
            EditText editText = (EditText) ViewLookup.findById(R.id.et_email, view);
            if (editText != null) {
                i = R.id.et_password;
                EditText editText2 = (EditText) ViewLookup.findById(R.id.et_password, view);
                if (editText2 != null) {
                    i = R.id.et_password_confirm;
                    EditText editText3 = (EditText) ViewLookup.findById(R.id.et_password_confirm, view);
                    if (editText3 != null) {
                        i = R.id.ll_confirm_password;
                        LinearLayout linearLayout = (LinearLayout) ViewLookup.findById(R.id.ll_confirm_password, view);
                        if (linearLayout != null) {
                            i = R.id.tab_login;
                            TextView textView = (TextView) ViewLookup.findById(R.id.tab_login, view);
                            if (textView != null) {
                                i = R.id.tab_register;
                                TextView textView2 = (TextView) ViewLookup.findById(R.id.tab_register, view);
                                if (textView2 != null) {
                                    i = R.id.toolbar;
                                    MaterialToolbar materialToolbar = (MaterialToolbar) ViewLookup.findById(R.id.toolbar, view);
                                    if (materialToolbar != null) {
                                        i = R.id.tv_error;
                                        TextView textView3 = (TextView) ViewLookup.findById(R.id.tv_error, view);
                                        if (textView3 != null) {
                                            // The root itself is cast, so a layout whose top-level
                                            // view is not a LinearLayout fails here with
                                            // ClassCastException even if every child was found.
                                            return new ActivityAuthBinding((LinearLayout) view, materialButton, editText, editText2, editText3, linearLayout, textView, textView2, materialToolbar, textView3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; e.g. if et_password is absent, i holds
        // R.id.et_password and getResourceName turns it into a readable name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static ActivityAuthBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityAuthBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is forced to false so the layout's own root comes back rather than the
        // parent; passing viewGroup still lets the inflater build layout params from it.
        View inflate = layoutInflater.inflate(R.layout.activity_auth, viewGroup, false);
        if (z) {
            // viewGroup must be non-null whenever z is true.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
