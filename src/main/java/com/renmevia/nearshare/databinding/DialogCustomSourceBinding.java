/*
 * Binds the add-custom-source dialog's layout, whose root must be a LinearLayout, to three
 * required views: two TextView actions and one EditText. inflate builds the tree from
 * R.layout.dialog_custom_source and hands it to bind. bind constructs the binding only if all
 * three IDs are found, and otherwise throws NullPointerException naming the first missing one.
 */
package com.renmevia.nearshare.databinding;

import util.ViewFinder;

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

/**
 * 添加自定义源弹窗视图布局。
 * 对应 res/layout/dialog_custom_source.xml。
 */
public final class DialogCustomSourceBinding implements ViewBinding {
    /** 根布局容器 */
    @NonNull
    private final LinearLayout rootView;

    /** 取消按钮 */
    @NonNull
    public final TextView btnCancel;

    /** 确认按钮 */
    @NonNull
    public final TextView btnConfirm;

    /** 自定义源名称输入框 */
    @NonNull
    public final EditText etSourceName;

    /**
     * Private; only bind calls it, after all three lookups return views. btnCancel and btnConfirm
     * share a type, so swapping them would compile and exchange the two actions.
     */
    private DialogCustomSourceBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnCancel,
            @NonNull TextView btnConfirm,
            @NonNull EditText etSourceName) {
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

    /**
     * 不附加到父视图填充视图绑定。
     * @param inflater LayoutInflater
     * @return 新建的 DialogCustomSourceBinding 实例
     */
    @NonNull
    public static DialogCustomSourceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * 使用 LayoutInflater 填充视图绑定，可选附加到父视图。
     * @param inflater LayoutInflater
     * @param parent 父 ViewGroup
     * @param attachToParent 是否附加到父视图
     * @return 新建的 DialogCustomSourceBinding 实例
     */
    @NonNull
    public static DialogCustomSourceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches during inflation; a non-null parent only provides layout params, and
        // attaching, which needs a non-null parent, is the explicit step below.
        View root = inflater.inflate(R.layout.dialog_custom_source, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将已有视图绑定到 DialogCustomSourceBinding。
     * @param rootView 根布局视图
     * @return 绑定后的 DialogCustomSourceBinding 实例
     * @throws NullPointerException 缺少必需视图控件
     */
    @NonNull
    public static DialogCustomSourceBinding bind(@NonNull View rootView) {
        // 逐字段绑定控件引用
        int id;
        // id holds the ID being searched; R.id constants are shared across layouts, so btnCancel
        // here is the same constant used in other layouts, and the lookup is made against the
        // given rootView.
        id = R.id.btnCancel;
        TextView btnCancel = (TextView) ViewFinder.findChildViewById(R.id.btnCancel, rootView);
        if (btnCancel != null) {
            id = R.id.btnConfirm;
            TextView btnConfirm = (TextView) ViewFinder.findChildViewById(R.id.btnConfirm, rootView);
            if (btnConfirm != null) {
                id = R.id.etSourceName;
                EditText etSourceName = (EditText) ViewFinder.findChildViewById(R.id.etSourceName, rootView);
                if (etSourceName != null) {
                    // Reached only with all three views present; the root cast requires a
                    // LinearLayout at the top of the layout.
                    return new DialogCustomSourceBinding((LinearLayout) rootView, btnCancel, btnConfirm,
                            etSourceName);
                }
            }
        }
        // For example, if both buttons are found but etSourceName is missing, id is
        // R.id.etSourceName, and that name is reported.
        String missingResourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
