/*
 * Binds the legal-information dialog's layout, whose root must be a LinearLayout, to seven
 * required TextView references. inflate builds the tree from R.layout.dialog_about_legal and
 * passes it to bind. bind finds each ID in order and returns an instance only if all seven exist;
 * otherwise it throws NullPointerException naming the first missing ID.
 */
package com.renmevia.nearshare.databinding;

import util.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;

/**
 * 关于法律弹窗视图布局。
 * 对应 res/layout/dialog_about_legal.xml。
 */
public final class DialogAboutLegalBinding implements ViewBinding {
    /** 根布局容器 */
    @NonNull
    private final LinearLayout rootView;

    /** 使用许可协议按钮 */
    @NonNull
    public final TextView btnLegalAgreement;

    /** 关闭按钮 */
    @NonNull
    public final TextView btnLegalClose;

    /** 免责声明按钮 */
    @NonNull
    public final TextView btnLegalDisclaimer;

    /** 未成年人须知按钮 */
    @NonNull
    public final TextView btnLegalMinor;

    /** 权限说明按钮 */
    @NonNull
    public final TextView btnLegalPermission;

    /** 隐私政策按钮 */
    @NonNull
    public final TextView btnLegalPrivacy;

    /** 版本号文字 */
    @NonNull
    public final TextView tvLegalVersion;

    /**
     * Private; only bind calls it, and only after confirming all seven children. Every parameter
     * after the root is a TextView, so the argument order is the only thing tying each view to its
     * field.
     */
    private DialogAboutLegalBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnLegalAgreement,
            @NonNull TextView btnLegalClose,
            @NonNull TextView btnLegalDisclaimer,
            @NonNull TextView btnLegalMinor,
            @NonNull TextView btnLegalPermission,
            @NonNull TextView btnLegalPrivacy,
            @NonNull TextView tvLegalVersion) {
        this.rootView = rootView;
        this.btnLegalAgreement = btnLegalAgreement;
        this.btnLegalClose = btnLegalClose;
        this.btnLegalDisclaimer = btnLegalDisclaimer;
        this.btnLegalMinor = btnLegalMinor;
        this.btnLegalPermission = btnLegalPermission;
        this.btnLegalPrivacy = btnLegalPrivacy;
        this.tvLegalVersion = tvLegalVersion;
    }

    /**
     * Exposes the root as LinearLayout rather than plain View.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * 不附加到父视图填充视图绑定。
     * @param inflater LayoutInflater
     * @return 新建的 DialogAboutLegalBinding 实例
     */
    @NonNull
    public static DialogAboutLegalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * 使用 LayoutInflater 填充视图绑定，可选附加到父视图。
     * @param inflater LayoutInflater
     * @param parent 父 ViewGroup
     * @param attachToParent 是否附加到父视图
     * @return 新建的 DialogAboutLegalBinding 实例
     */
    @NonNull
    public static DialogAboutLegalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed to false; parent, when given, only supplies layout params, and the
        // attach is done by the branch below.
        View root = inflater.inflate(R.layout.dialog_about_legal, parent, false);
        // Requires a non-null parent when attachToParent is true, since addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将已有视图绑定到 DialogAboutLegalBinding。
     * @param rootView 根布局视图
     * @return 绑定后的 DialogAboutLegalBinding 实例
     * @throws NullPointerException 缺少必需视图控件
     */
    @NonNull
    public static DialogAboutLegalBinding bind(@NonNull View rootView) {
        // 逐字段绑定控件引用
        int id;
        // id is updated before each lookup, so the failure message names the exact view that came
        // back null.
        id = R.id.btnLegalAgreement;
        // All seven children are cast to TextView, so any TextView subclass, such as a Button,
        // also satisfies this cast.
        TextView btnLegalAgreement = (TextView) ViewFinder.findChildViewById(R.id.btnLegalAgreement, rootView);
        if (btnLegalAgreement != null) {
            id = R.id.btnLegalClose;
            TextView btnLegalClose = (TextView) ViewFinder.findChildViewById(R.id.btnLegalClose, rootView);
            if (btnLegalClose != null) {
                id = R.id.btnLegalDisclaimer;
                TextView btnLegalDisclaimer = (TextView) ViewFinder.findChildViewById(R.id.btnLegalDisclaimer, rootView);
                if (btnLegalDisclaimer != null) {
                    id = R.id.btnLegalMinor;
                    TextView btnLegalMinor = (TextView) ViewFinder.findChildViewById(R.id.btnLegalMinor, rootView);
                    if (btnLegalMinor != null) {
                        id = R.id.btnLegalPermission;
                        TextView btnLegalPermission = (TextView) ViewFinder.findChildViewById(R.id.btnLegalPermission, rootView);
                        if (btnLegalPermission != null) {
                            id = R.id.btnLegalPrivacy;
                            TextView btnLegalPrivacy = (TextView) ViewFinder.findChildViewById(R.id.btnLegalPrivacy, rootView);
                            if (btnLegalPrivacy != null) {
                                id = R.id.tvLegalVersion;
                                TextView tvLegalVersion = (TextView) ViewFinder.findChildViewById(R.id.tvLegalVersion, rootView);
                                if (tvLegalVersion != null) {
                                    // Reached only when all seven are non-null; the root must be a
                                    // LinearLayout, or this cast throws ClassCastException.
                                    return new DialogAboutLegalBinding((LinearLayout) rootView, btnLegalAgreement,
                                            btnLegalClose, btnLegalDisclaimer, btnLegalMinor, btnLegalPermission,
                                            btnLegalPrivacy, tvLegalVersion);
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the first four lookups succeed and btnLegalPermission is missing, id is
        // R.id.btnLegalPermission, and its full resource name goes into the message.
        String missingResourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
