/*
 * Binds the permission notice layout by finding its confirm button under the given root view.
 */
package io.zenvaren.wallet.app.databinding;

import android.view.View;
import android.widget.Button;

import io.zenvaren.wallet.app.R;

/**
 * Binding of layout/layout_permission_notice, written as data binding would generate it.
 */
public class LayoutPermissionNoticeBinding {

    public final Button btnPermissionConfirm;

    private LayoutPermissionNoticeBinding(View root) {
        btnPermissionConfirm = root.findViewById(R.id.btn_permission_confirm);
    }

    /**
     * Has the same static bind(View) shape as the other bindings, so ActivityMainBinding can call
     * it directly or it can be looked up reflectively.
     */
    public static LayoutPermissionNoticeBinding bind(View root) {
        return new LayoutPermissionNoticeBinding(root);
    }
}
