/*
 * Holds direct references to the main screen's views, looked up once by id from the layout root;
 * the nested permission notice gets its own binding, built from its container view.
 */
package io.zenvaren.wallet.app.databinding;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import io.zenvaren.wallet.app.R;

/**
 * Binding of layout/activity_main, written as data binding would generate it.
 */
public class ActivityMainBinding {

    public final View layoutFingerPrintGuide;
    public final View layoutPermission;
    public final LayoutPermissionNoticeBinding permissionLayout;
    public final SwipeRefreshLayout swipeRefresh;
    public final TextView textCancle;
    public final WebView webView;

    private ActivityMainBinding(View root) {
        layoutFingerPrintGuide = root.findViewById(R.id.layout_finger_print_guide);
        layoutPermission = root.findViewById(R.id.layout_permission);
        // The notice is bound from the view with id permission_layout, so its button is looked up
        // only inside that view.
        permissionLayout = LayoutPermissionNoticeBinding.bind(root.findViewById(R.id.permission_layout));
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        textCancle = root.findViewById(R.id.text_cancle);
        webView = root.findViewById(R.id.web_view);
    }

    /**
     * This static bind(View) is the method BindActivity looks up by reflection, so renaming it or
     * changing its parameter breaks that lookup.
     */
    public static ActivityMainBinding bind(View root) {
        return new ActivityMainBinding(root);
    }
}
