/*
 * Base activity that wires up data binding. onCreate runs initParams, then inflates the layout
 * through DataBindingUtil and binds the view model and an extra value under subclass-supplied
 * variable ids, then runs initViews. Subclasses supply the layout, both variable ids, the view
 * model and the extra value.
 */
package com.solderia.lib_base.ui.activity;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import io.reactivex.disposables.CompositeDisposable;

import com.solderia.lib_base.ui.BaseViewModel;

/**
 * activity基类
 */
public abstract class BaseActivity<T extends ViewDataBinding, V extends BaseViewModel>
        extends BaseAppCompatActivity {

    private T binding;

    private V viewModel;

    protected CompositeDisposable disposables;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParams runs before the binding exists, so whatever it sets is ready for
        // createViewModel and getExtraBindingValue; initViews runs last, when getBinding no longer
        // returns null.
        initParams();
        bindContentView();
        initViews();
    }

    private void bindContentView() {
        this.binding = DataBindingUtil.setContentView(this, getLayoutId());
        // createViewModel is called only while no view model is held.
        viewModel = viewModel == null ? createViewModel() : viewModel;
        // The view model is bound under getViewModelVariableId(), and the extra value under
        // getExtraVariableId().
        binding.setVariable(getViewModelVariableId(), viewModel);
        binding.setVariable(getExtraVariableId(), getExtraBindingValue());
        // Applies the bound variables at once rather than waiting for the next frame.
        binding.executePendingBindings();
    }

    public T getBinding() {
        return binding;
    }

    @Override
    protected void onDestroy() {
        // Cleared only if a subclass has assigned the field.
        if(disposables!=null){
            disposables.clear();
        }
        super.onDestroy();
    }
    public void onBindingReady(){

    }

    public abstract int getViewModelVariableId();

    @LayoutRes
    public abstract int getLayoutId();

    public abstract V createViewModel();

    public abstract int getExtraVariableId();

    public abstract Object getExtraBindingValue();

    public abstract void initParams();

    public abstract void initViews();

}
