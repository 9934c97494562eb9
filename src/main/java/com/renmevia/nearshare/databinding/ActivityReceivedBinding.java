/*
 * Binds the received-files layout, whose root must be a LinearLayout, to eleven typed references
 * for its required children. inflate builds the tree from R.layout.activity_received and always
 * passes it to bind. bind checks each ID in a fixed nested order and creates the instance only if
 * none is missing. A missing ID ends in NullPointerException carrying that ID's resource name.
 */
package com.renmevia.nearshare.databinding;

import util.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * 已接收文件 Activity 视图布局。
 * 对应 res/layout/activity_received.xml。
 */
public final class ActivityReceivedBinding implements ViewBinding {
    /** 根布局容器 */
    @NonNull
    private final LinearLayout rootView;

    /** 底部操作栏 */
    @NonNull
    public final LinearLayout bottomBar;

    /** 清空全部按钮 */
    @NonNull
    public final Button btnClearAll;

    /** 左侧操作按钮 */
    @NonNull
    public final Button btnLeft;

    /** 右侧操作按钮 */
    @NonNull
    public final Button btnRight;

    /** 全选按钮 */
    @NonNull
    public final Button btnSelectAll;

    /** 空视图容器 */
    @NonNull
    public final LinearLayout emptyView;

    /** 文件列表视图 */
    @NonNull
    public final ListView listView;

    /** 顶部工具栏 */
    @NonNull
    public final MaterialToolbar toolbar;

    /** 空视图副标题 */
    @NonNull
    public final TextView tvEmptySubtitle;

    /** 空视图标题 */
    @NonNull
    public final TextView tvEmptyTitle;

    /** 副标题文字 */
    @NonNull
    public final TextView tvSubtitle;

    /**
     * Reachable only from bind after all eleven lookups succeed. The four Button parameters sit
     * next to each other, so their order must match the call in bind, or buttons end up wired to
     * the wrong fields.
     */
    private ActivityReceivedBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout bottomBar,
            @NonNull Button btnClearAll,
            @NonNull Button btnLeft,
            @NonNull Button btnRight,
            @NonNull Button btnSelectAll,
            @NonNull LinearLayout emptyView,
            @NonNull ListView listView,
            @NonNull MaterialToolbar toolbar,
            @NonNull TextView tvEmptySubtitle,
            @NonNull TextView tvEmptyTitle,
            @NonNull TextView tvSubtitle) {
        // Stored once in final fields; later changes to the view tree are not seen through these
        // references.
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.btnClearAll = btnClearAll;
        this.btnLeft = btnLeft;
        this.btnRight = btnRight;
        this.btnSelectAll = btnSelectAll;
        this.emptyView = emptyView;
        this.listView = listView;
        this.toolbar = toolbar;
        this.tvEmptySubtitle = tvEmptySubtitle;
        this.tvEmptyTitle = tvEmptyTitle;
        this.tvSubtitle = tvSubtitle;
    }

    /**
     * Returns the root typed as LinearLayout, narrowing ViewBinding's View return type.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * 不附加到父视图填充视图绑定。
     * @param inflater LayoutInflater
     * @return 新建的 ActivityReceivedBinding 实例
     */
    @NonNull
    public static ActivityReceivedBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument form with no parent and no attach; the returned root
        // is detached.
        return inflate(inflater, null, false);
    }

    /**
     * 使用 LayoutInflater 填充视图绑定，可选附加到父视图。
     * @param inflater LayoutInflater
     * @param parent 父 ViewGroup
     * @param attachToParent 是否附加到父视图
     * @return 新建的 ActivityReceivedBinding 实例
     */
    @NonNull
    public static ActivityReceivedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches on its own. A non-null parent only shapes the root's layout
        // params, and attaching is done by the following branch.
        View root = inflater.inflate(R.layout.activity_received, parent, false);
        // parent must be non-null when this is true, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after the optional addView, so a failed lookup leaves the root already
        // in parent.
        return bind(root);
    }

    /**
     * 将已有视图绑定到 ActivityReceivedBinding。
     * @param rootView 根布局视图
     * @return 绑定后的 ActivityReceivedBinding 实例
     * @throws NullPointerException 缺少必需视图控件
     */
    @NonNull
    public static ActivityReceivedBinding bind(@NonNull View rootView) {
        // 逐字段绑定控件引用
        int id;
        // id always names the lookup in progress, which lets the failure path report the missing
        // view precisely.
        id = R.id.bottomBar;
        LinearLayout bottomBar = (LinearLayout) ViewFinder.findChildViewById(R.id.bottomBar, rootView);
        if (bottomBar != null) {
            id = R.id.btnClearAll;
            // Cast to android.widget.Button, so any Button subclass under this ID, such as a
            // MaterialButton, also passes.
            Button btnClearAll = (Button) ViewFinder.findChildViewById(R.id.btnClearAll, rootView);
            if (btnClearAll != null) {
                id = R.id.btnLeft;
                Button btnLeft = (Button) ViewFinder.findChildViewById(R.id.btnLeft, rootView);
                if (btnLeft != null) {
                    id = R.id.btnRight;
                    Button btnRight = (Button) ViewFinder.findChildViewById(R.id.btnRight, rootView);
                    if (btnRight != null) {
                        id = R.id.btnSelectAll;
                        Button btnSelectAll = (Button) ViewFinder.findChildViewById(R.id.btnSelectAll, rootView);
                        if (btnSelectAll != null) {
                            id = R.id.emptyView;
                            LinearLayout emptyView = (LinearLayout) ViewFinder.findChildViewById(R.id.emptyView, rootView);
                            if (emptyView != null) {
                                id = R.id.listView;
                                ListView listView = (ListView) ViewFinder.findChildViewById(R.id.listView, rootView);
                                if (listView != null) {
                                    id = R.id.toolbar;
                                    MaterialToolbar toolbar = (MaterialToolbar) ViewFinder.findChildViewById(R.id.toolbar, rootView);
                                    if (toolbar != null) {
                                        id = R.id.tvEmptySubtitle;
                                        TextView tvEmptySubtitle = (TextView) ViewFinder.findChildViewById(R.id.tvEmptySubtitle, rootView);
                                        if (tvEmptySubtitle != null) {
                                            id = R.id.tvEmptyTitle;
                                            TextView tvEmptyTitle = (TextView) ViewFinder.findChildViewById(R.id.tvEmptyTitle, rootView);
                                            if (tvEmptyTitle != null) {
                                                id = R.id.tvSubtitle;
                                                TextView tvSubtitle = (TextView) ViewFinder.findChildViewById(R.id.tvSubtitle, rootView);
                                                if (tvSubtitle != null) {
                                                    // Reached only when all eleven children are found.
                                                    // The root cast throws ClassCastException unless the
                                                    // layout's top element is a LinearLayout.
                                                    return new ActivityReceivedBinding((LinearLayout) rootView,
                                                            bottomBar, btnClearAll, btnLeft, btnRight, btnSelectAll, emptyView,
                                                            listView, toolbar, tvEmptySubtitle, tvEmptyTitle, tvSubtitle);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached once a lookup returns null. For example, with bottomBar and btnClearAll present
        // but btnLeft absent, id is R.id.btnLeft, and getResourceName gives its full name.
        String missingResourceName = rootView.getResources().getResourceName(id);
        // The nested checks stop at the first null, so only one missing view is named per failure.
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
