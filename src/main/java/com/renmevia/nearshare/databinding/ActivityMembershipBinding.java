/*
 * Binds the membership screen's layout, whose root must be a LinearLayout, to fourteen typed
 * references for its required child views. Both inflate overloads build the tree from
 * R.layout.activity_membership and then pass it to bind. bind looks the children up by ID in a
 * fixed order and builds an instance only after every lookup returns a view, so a finished binding
 * has no null fields. If a view is absent, bind stops at the first gap and throws
 * NullPointerException naming that ID.
 */
package com.renmevia.nearshare.databinding;

import util.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renmevia.nearshare.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * 会员管理 Activity 视图布局。
 * 对应 res/layout/activity_membership.xml。
 */
public final class ActivityMembershipBinding implements ViewBinding {
    /** 根布局容器 */
    @NonNull
    private final LinearLayout rootView;

    /** 卡密激活按钮 */
    @NonNull
    public final MaterialButton btnActivate;

    /** 试用按钮 */
    @NonNull
    public final MaterialButton btnTrial;

    /** 卡密输入框 */
    @NonNull
    public final EditText etCardCode;

    /** 设备列表容器 */
    @NonNull
    public final LinearLayout llDeviceList;

    /** 设备区域容器 */
    @NonNull
    public final LinearLayout llDeviceSection;

    /** 权益信息卡片 */
    @NonNull
    public final LinearLayout llEntitlementCard;

    /** 产品选择行 */
    @NonNull
    public final LinearLayout llProductRow;

    /** 主滚动容器 */
    @NonNull
    public final ScrollView svMembership;

    /** 顶部工具栏 */
    @NonNull
    public final MaterialToolbar toolbar;

    /** 激活错误提示文字 */
    @NonNull
    public final TextView tvActivateError;

    /** 权益卡片标题 */
    @NonNull
    public final TextView tvEntitlementTitle;

    /** 到期时间 */
    @NonNull
    public final TextView tvExpiry;

    /** 等级徽章文字 */
    @NonNull
    public final TextView tvTierBadge;

    /** 试用剩余文字 */
    @NonNull
    public final TextView tvTrialRemain;

    /**
     * Private, so an instance can only come from bind, directly or through inflate, and only after
     * all fourteen lookups succeed. The arguments are positional, and several share a type (four
     * LinearLayouts, five TextViews). A swapped pair at the single call site in bind would still
     * compile and would silently wire the wrong view to a field.
     */
    private ActivityMembershipBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton btnActivate,
            @NonNull MaterialButton btnTrial,
            @NonNull EditText etCardCode,
            @NonNull LinearLayout llDeviceList,
            @NonNull LinearLayout llDeviceSection,
            @NonNull LinearLayout llEntitlementCard,
            @NonNull LinearLayout llProductRow,
            @NonNull ScrollView svMembership,
            @NonNull MaterialToolbar toolbar,
            @NonNull TextView tvActivateError,
            @NonNull TextView tvEntitlementTitle,
            @NonNull TextView tvExpiry,
            @NonNull TextView tvTierBadge,
            @NonNull TextView tvTrialRemain) {
        // Each reference is captured once into a final field and the tree is never queried again,
        // so a view removed or replaced after binding is still the one held here.
        this.rootView = rootView;
        this.btnActivate = btnActivate;
        this.btnTrial = btnTrial;
        this.etCardCode = etCardCode;
        this.llDeviceList = llDeviceList;
        this.llDeviceSection = llDeviceSection;
        this.llEntitlementCard = llEntitlementCard;
        this.llProductRow = llProductRow;
        this.svMembership = svMembership;
        this.toolbar = toolbar;
        this.tvActivateError = tvActivateError;
        this.tvEntitlementTitle = tvEntitlementTitle;
        this.tvExpiry = tvExpiry;
        this.tvTierBadge = tvTierBadge;
        this.tvTrialRemain = tvTrialRemain;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout, so callers can use LinearLayout
     * methods on the root without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        // This is the same view bind received, so with inflate it is the freshly inflated layout
        // root.
        return rootView;
    }

    /**
     * 不附加到父视图填充视图绑定。
     * @param inflater LayoutInflater
     * @return 新建的 ActivityMembershipBinding 实例
     */
    @NonNull
    public static ActivityMembershipBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and false, the branch that touches parent is skipped. The root comes
        // back detached and without layout params taken from any container.
        return inflate(inflater, null, false);
    }

    /**
     * 使用 LayoutInflater 填充视图绑定，可选附加到父视图。
     * @param inflater LayoutInflater
     * @param parent 父 ViewGroup
     * @param attachToParent 是否附加到父视图
     * @return 新建的 ActivityMembershipBinding 实例
     */
    @NonNull
    public static ActivityMembershipBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false at this point. parent is still passed so LayoutInflater can
        // create the root's layout params from it, and attaching happens separately below.
        View root = inflater.inflate(R.layout.activity_membership, parent, false);
        // When attachToParent is true, parent must be non-null, or the addView call throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so if a child is missing, the root has already been added to
        // parent when the exception is thrown.
        return bind(root);
    }

    /**
     * 将已有视图绑定到 ActivityMembershipBinding。
     * @param rootView 根布局视图
     * @return 绑定后的 ActivityMembershipBinding 实例
     * @throws NullPointerException 缺少必需视图控件
     */
    @NonNull
    public static ActivityMembershipBinding bind(@NonNull View rootView) {
        // 逐字段绑定控件引用
        int id;
        // id is reassigned to the ID about to be looked up before each search. When the chain
        // stops, id therefore holds exactly the view that came back null.
        id = R.id.btnActivate;
        // Each non-null result is cast to the field's widget type. A view of another class under
        // this ID throws ClassCastException here rather than the NullPointerException below.
        MaterialButton btnActivate = (MaterialButton) ViewFinder.findChildViewById(R.id.btnActivate, rootView);
        if (btnActivate != null) {
            id = R.id.btnTrial;
            MaterialButton btnTrial = (MaterialButton) ViewFinder.findChildViewById(R.id.btnTrial, rootView);
            if (btnTrial != null) {
                id = R.id.etCardCode;
                EditText etCardCode = (EditText) ViewFinder.findChildViewById(R.id.etCardCode, rootView);
                if (etCardCode != null) {
                    id = R.id.llDeviceList;
                    LinearLayout llDeviceList = (LinearLayout) ViewFinder.findChildViewById(R.id.llDeviceList, rootView);
                    if (llDeviceList != null) {
                        id = R.id.llDeviceSection;
                        LinearLayout llDeviceSection = (LinearLayout) ViewFinder.findChildViewById(R.id.llDeviceSection, rootView);
                        if (llDeviceSection != null) {
                            id = R.id.llEntitlementCard;
                            LinearLayout llEntitlementCard = (LinearLayout) ViewFinder.findChildViewById(R.id.llEntitlementCard, rootView);
                            if (llEntitlementCard != null) {
                                id = R.id.llProductRow;
                                LinearLayout llProductRow = (LinearLayout) ViewFinder.findChildViewById(R.id.llProductRow, rootView);
                                if (llProductRow != null) {
                                    id = R.id.sv_membership;
                                    // The resource ID is sv_membership while the field is
                                    // svMembership. The lookup goes by the resource name, so an ID
                                    // change in the XML is matched here, not in the field name.
                                    ScrollView svMembership = (ScrollView) ViewFinder.findChildViewById(R.id.sv_membership, rootView);
                                    if (svMembership != null) {
                                        id = R.id.toolbar;
                                        MaterialToolbar toolbar = (MaterialToolbar) ViewFinder.findChildViewById(R.id.toolbar, rootView);
                                        if (toolbar != null) {
                                            id = R.id.tvActivateError;
                                            TextView tvActivateError = (TextView) ViewFinder.findChildViewById(R.id.tvActivateError, rootView);
                                            if (tvActivateError != null) {
                                                id = R.id.tvEntitlementTitle;
                                                TextView tvEntitlementTitle = (TextView) ViewFinder.findChildViewById(R.id.tvEntitlementTitle, rootView);
                                                if (tvEntitlementTitle != null) {
                                                    id = R.id.tvExpiry;
                                                    TextView tvExpiry = (TextView) ViewFinder.findChildViewById(R.id.tvExpiry, rootView);
                                                    if (tvExpiry != null) {
                                                        id = R.id.tvTierBadge;
                                                        TextView tvTierBadge = (TextView) ViewFinder.findChildViewById(R.id.tvTierBadge, rootView);
                                                        if (tvTierBadge != null) {
                                                            id = R.id.tvTrialRemain;
                                                            TextView tvTrialRemain = (TextView) ViewFinder.findChildViewById(R.id.tvTrialRemain, rootView);
                                                            if (tvTrialRemain != null) {
                                                                // Reached only when every lookup is non-null. The
                                                                // cast requires the layout's top element to be a
                                                                // LinearLayout; any other root type throws
                                                                // ClassCastException.
                                                                return new ActivityMembershipBinding((LinearLayout) rootView,
                                                                        btnActivate, btnTrial, etCardCode, llDeviceList,
                                                                        llDeviceSection, llEntitlementCard, llProductRow, svMembership,
                                                                        toolbar, tvActivateError, tvEntitlementTitle, tvExpiry, tvTierBadge,
                                                                        tvTrialRemain);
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
        // Reached as soon as any lookup returns null. For example, if btnActivate and btnTrial are
        // found but etCardCode is not, id is R.id.etCardCode and getResourceName returns its full
        // package:type/entry name.
        String missingResourceName = rootView.getResources().getResourceName(id);
        // Later lookups are never attempted, so only the first missing view is reported even when
        // several are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
