/*
 * Binds the custom-source action menu layout, whose root must be a LinearLayout, to four required
 * views: a cancel TextView, delete and rename rows, and a title TextView. inflate builds the tree
 * from R.layout.dialog_custom_source_menu and passes it to bind. bind builds the instance only
 * when all four IDs resolve; otherwise it throws NullPointerException naming the first missing ID,
 * so no field of a returned instance is null.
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
 * 自定义源操作菜单弹窗视图布局。
 * 对应 res/layout/dialog_custom_source_menu.xml。
 */
public final class DialogCustomSourceMenuBinding implements ViewBinding {
    /** 根布局容器 */
    @NonNull
    private final LinearLayout rootView;

    /** 取消按钮 */
    @NonNull
    public final TextView btnCancel;

    /** 删除源按钮 */
    @NonNull
    public final LinearLayout btnDelete;

    /** 重命名源按钮 */
    @NonNull
    public final LinearLayout btnRename;

    /** 菜单标题 */
    @NonNull
    public final TextView tvMenuTitle;

    /**
     * Called only from bind once all four views are found. btnDelete and btnRename are both
     * LinearLayouts, so swapping their arguments would compile and exchange the two actions.
     */
    private DialogCustomSourceMenuBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnCancel,
            @NonNull LinearLayout btnDelete,
            @NonNull LinearLayout btnRename,
            @NonNull TextView tvMenuTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnDelete = btnDelete;
        this.btnRename = btnRename;
        this.tvMenuTitle = tvMenuTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * 不附加到父视图填充视图绑定。
     * @param inflater LayoutInflater
     * @return 新建的 DialogCustomSourceMenuBinding 实例
     */
    @NonNull
    public static DialogCustomSourceMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * 使用 LayoutInflater 填充视图绑定，可选附加到父视图。
     * @param inflater LayoutInflater
     * @param parent 父 ViewGroup
     * @param attachToParent 是否附加到父视图
     * @return 新建的 DialogCustomSourceMenuBinding 实例
     */
    @NonNull
    public static DialogCustomSourceMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching; parent, if non-null, only shapes the root's layout params.
        // attachToParent true requires a non-null parent for the addView below.
        View root = inflater.inflate(R.layout.dialog_custom_source_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将已有视图绑定到 DialogCustomSourceMenuBinding。
     * @param rootView 根布局视图
     * @return 绑定后的 DialogCustomSourceMenuBinding 实例
     * @throws NullPointerException 缺少必需视图控件
     */
    @NonNull
    public static DialogCustomSourceMenuBinding bind(@NonNull View rootView) {
        // 逐字段绑定控件引用
        int id;
        // id is advanced before each search so that the failure path reports exactly the missing
        // view.
        id = R.id.btnCancel;
        TextView btnCancel = (TextView) ViewFinder.findChildViewById(R.id.btnCancel, rootView);
        if (btnCancel != null) {
            id = R.id.btnDelete;
            // Cast to LinearLayout, not to a button type, so the delete entry in the layout must
            // be a LinearLayout or a subclass of it.
            LinearLayout btnDelete = (LinearLayout) ViewFinder.findChildViewById(R.id.btnDelete, rootView);
            if (btnDelete != null) {
                id = R.id.btnRename;
                LinearLayout btnRename = (LinearLayout) ViewFinder.findChildViewById(R.id.btnRename, rootView);
                if (btnRename != null) {
                    id = R.id.tvMenuTitle;
                    TextView tvMenuTitle = (TextView) ViewFinder.findChildViewById(R.id.tvMenuTitle, rootView);
                    if (tvMenuTitle != null) {
                        // Reached only when all four lookups succeed; the layout's root must be a
                        // LinearLayout for this cast.
                        return new DialogCustomSourceMenuBinding((LinearLayout) rootView, btnCancel,
                                btnDelete, btnRename, tvMenuTitle);
                    }
                }
            }
        }
        // For example, if btnCancel and btnDelete are found but btnRename is not, id is
        // R.id.btnRename, and only that name appears in the message.
        String missingResourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
