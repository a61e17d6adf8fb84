/*
 * Base for activities that use a generated binding class. The subclass names the layout and its
 * binding type. onCreate inflates the layout, binds its root reflectively and only then calls
 * initView, so mBinding is ready inside initView.
 */
package io.zenvaren.wallet.app.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;

public abstract class BindActivity<T> extends Activity {

    protected T mBinding;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mBinding = bind(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        initView();
    }

    // DataBindingUtil.setContentView 대신: T의 bind(View)로 레이아웃의 루트에서 바인딩을 만든다.
    @SuppressWarnings("unchecked")
    private T bind(View root) {
        // Works only when the concrete class directly extends BindActivity with a concrete binding
        // class as its first type argument; otherwise the superclass is not a ParameterizedType
        // and the cast fails.
        Class<?> bindingClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            return (T) bindingClass.getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to bind " + bindingClass, e);
        }
    }
}
