/*
 * Binds the file picker layout, whose root must be a CoordinatorLayout, to fourteen typed
 * references for its required children. The inflate overloads build the tree from
 * R.layout.activity_picker and hand it to bind. bind searches the root for each ID in turn and
 * constructs the binding only when all are present. Otherwise it throws NullPointerException
 * naming the first ID that was not found, so every field of a returned instance is non-null.
 */
package com.renmevia.nearshare.databinding;

import util.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * 文件选择器 Activity 视图布局。
 * 对应 res/layout/activity_picker.xml。
 */
public final class ActivityPickerBinding implements ViewBinding {
    /** 根布局容器 */
    @NonNull
    private final CoordinatorLayout rootView;

    /** 底部操作栏 */
    @NonNull
    public final LinearLayout bottomBar;

    /** 添加到分享按钮 */
    @NonNull
    public final LinearLayout btnAddToShare;

    /** 全选按钮 */
    @NonNull
    public final TextView btnSelectAll;

    /** 空视图容器 */
    @NonNull
    public final LinearLayout emptyView;

    /** 搜索输入框 */
    @NonNull
    public final EditText etSearch;

    /** 网格视图 */
    @NonNull
    public final GridView gridView;

    /** 添加按钮图标 */
    @NonNull
    public final ImageView ivAddToShareIcon;

    /** 列表视图 */
    @NonNull
    public final ListView recyclerView;

    /** 搜索栏容器 */
    @NonNull
    public final LinearLayout searchBar;

    /** 顶部工具栏 */
    @NonNull
    public final MaterialToolbar toolbar;

    /** 添加按钮标签文字 */
    @NonNull
    public final TextView tvAddToShareLabel;

    /** 空视图副标题 */
    @NonNull
    public final TextView tvEmptySubtitle;

    /** 空视图标题 */
    @NonNull
    public final TextView tvEmptyTitle;

    /** 已选数量显示 */
    @NonNull
    public final TextView tvSelectedCount;

    /**
     * Private and called only from bind once all fourteen children are confirmed non-null. Several
     * parameters share a type (four LinearLayouts, six TextViews), so their order must match the
     * call in bind exactly; a swap would still compile.
     */
    private ActivityPickerBinding(@NonNull CoordinatorLayout rootView,
            @NonNull LinearLayout bottomBar,
            @NonNull LinearLayout btnAddToShare,
            @NonNull TextView btnSelectAll,
            @NonNull LinearLayout emptyView,
            @NonNull EditText etSearch,
            @NonNull GridView gridView,
            @NonNull ImageView ivAddToShareIcon,
            @NonNull ListView recyclerView,
            @NonNull LinearLayout searchBar,
            @NonNull MaterialToolbar toolbar,
            @NonNull TextView tvAddToShareLabel,
            @NonNull TextView tvEmptySubtitle,
            @NonNull TextView tvEmptyTitle,
            @NonNull TextView tvSelectedCount) {
        // Fields are written once here and never refreshed; replacing a child view later leaves
        // this binding pointing at the old object.
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.btnAddToShare = btnAddToShare;
        this.btnSelectAll = btnSelectAll;
        this.emptyView = emptyView;
        this.etSearch = etSearch;
        this.gridView = gridView;
        this.ivAddToShareIcon = ivAddToShareIcon;
        this.recyclerView = recyclerView;
        this.searchBar = searchBar;
        this.toolbar = toolbar;
        this.tvAddToShareLabel = tvAddToShareLabel;
        this.tvEmptySubtitle = tvEmptySubtitle;
        this.tvEmptyTitle = tvEmptyTitle;
        this.tvSelectedCount = tvSelectedCount;
    }

    /**
     * Returns the root with its concrete CoordinatorLayout type, which is narrower than the View
     * declared by ViewBinding.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * 不附加到父视图填充视图绑定。
     * @param inflater LayoutInflater
     * @return 新建的 ActivityPickerBinding 实例
     */
    @NonNull
    public static ActivityPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the result is a detached tree without
        // parent-derived layout params.
        return inflate(inflater, null, false);
    }

    /**
     * 使用 LayoutInflater 填充视图绑定，可选附加到父视图。
     * @param inflater LayoutInflater
     * @param parent 父 ViewGroup
     * @param attachToParent 是否附加到父视图
     * @return 新建的 ActivityPickerBinding 实例
     */
    @NonNull
    public static ActivityPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here. parent only supplies layout params for the root, and
        // the add happens explicitly below.
        View root = inflater.inflate(R.layout.activity_picker, parent, false);
        // parent must be non-null whenever attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // The child lookups happen after the root is already in parent. A missing view therefore
        // throws with the root still attached.
        return bind(root);
    }

    /**
     * 将已有视图绑定到 ActivityPickerBinding。
     * @param rootView 根布局视图
     * @return 绑定后的 ActivityPickerBinding 实例
     * @throws NullPointerException 缺少必需视图控件
     */
    @NonNull
    public static ActivityPickerBinding bind(@NonNull View rootView) {
        // 逐字段绑定控件引用
        int id;
        // id tracks the lookup in progress so that the message at the end can name the view that
        // failed.
        id = R.id.bottomBar;
        LinearLayout bottomBar = (LinearLayout) ViewFinder.findChildViewById(R.id.bottomBar, rootView);
        if (bottomBar != null) {
            id = R.id.btnAddToShare;
            // Cast to LinearLayout, not to a button class. The view carrying this ID in the layout
            // must be a LinearLayout or a subclass of it.
            LinearLayout btnAddToShare = (LinearLayout) ViewFinder.findChildViewById(R.id.btnAddToShare, rootView);
            if (btnAddToShare != null) {
                id = R.id.btnSelectAll;
                TextView btnSelectAll = (TextView) ViewFinder.findChildViewById(R.id.btnSelectAll, rootView);
                if (btnSelectAll != null) {
                    id = R.id.emptyView;
                    LinearLayout emptyView = (LinearLayout) ViewFinder.findChildViewById(R.id.emptyView, rootView);
                    if (emptyView != null) {
                        id = R.id.etSearch;
                        EditText etSearch = (EditText) ViewFinder.findChildViewById(R.id.etSearch, rootView);
                        if (etSearch != null) {
                            id = R.id.gridView;
                            // The GridView and the ListView below are both required. A layout
                            // variant that drops either one fails binding even if only the other
                            // is used.
                            GridView gridView = (GridView) ViewFinder.findChildViewById(R.id.gridView, rootView);
                            if (gridView != null) {
                                id = R.id.ivAddToShareIcon;
                                ImageView ivAddToShareIcon = (ImageView) ViewFinder.findChildViewById(R.id.ivAddToShareIcon, rootView);
                                if (ivAddToShareIcon != null) {
                                    id = R.id.recyclerView;
                                    // Cast to ListView, so the view under this ID must be a
                                    // ListView; it takes a ListAdapter through the ListView API.
                                    ListView recyclerView = (ListView) ViewFinder.findChildViewById(R.id.recyclerView, rootView);
                                    if (recyclerView != null) {
                                        id = R.id.searchBar;
                                        LinearLayout searchBar = (LinearLayout) ViewFinder.findChildViewById(R.id.searchBar, rootView);
                                        if (searchBar != null) {
                                            id = R.id.toolbar;
                                            MaterialToolbar toolbar = (MaterialToolbar) ViewFinder.findChildViewById(R.id.toolbar, rootView);
                                            if (toolbar != null) {
                                                id = R.id.tvAddToShareLabel;
                                                TextView tvAddToShareLabel = (TextView) ViewFinder.findChildViewById(R.id.tvAddToShareLabel, rootView);
                                                if (tvAddToShareLabel != null) {
                                                    id = R.id.tvEmptySubtitle;
                                                    TextView tvEmptySubtitle = (TextView) ViewFinder.findChildViewById(R.id.tvEmptySubtitle, rootView);
                                                    if (tvEmptySubtitle != null) {
                                                        id = R.id.tvEmptyTitle;
                                                        TextView tvEmptyTitle = (TextView) ViewFinder.findChildViewById(R.id.tvEmptyTitle, rootView);
                                                        if (tvEmptyTitle != null) {
                                                            id = R.id.tvSelectedCount;
                                                            TextView tvSelectedCount = (TextView) ViewFinder.findChildViewById(R.id.tvSelectedCount, rootView);
                                                            if (tvSelectedCount != null) {
                                                                // Reached only after all fourteen checks pass. The
                                                                // root must really be a CoordinatorLayout, or this
                                                                // cast throws ClassCastException.
                                                                return new ActivityPickerBinding((CoordinatorLayout) rootView,
                                                                        bottomBar, btnAddToShare, btnSelectAll, emptyView, etSearch,
                                                                        gridView, ivAddToShareIcon, recyclerView, searchBar, toolbar,
                                                                        tvAddToShareLabel, tvEmptySubtitle, tvEmptyTitle, tvSelectedCount);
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
                }
            }
        }
        // Reached when any lookup is null. For example, if the first three are found and emptyView
        // is not, id is R.id.emptyView, and its full resource name is placed in the message.
        String missingResourceName = rootView.getResources().getResourceName(id);
        // Only the first gap in the fixed order is reported, because the chain does not continue
        // past a null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
