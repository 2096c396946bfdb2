/*
 * Base fragment that inflates a data-binding layout, binds a view model and one extra variable
 * into it, and turns API responses posted by that view model into toast tips. onAttach keeps and
 * notifies a BaseActivity host, and onCreate builds the view model. The no-argument onCreateView()
 * inflates the layout, sets both variables, starts observing the view model's result LiveData,
 * then runs initView and initViewObservable. onViewCreated binds the view model again and flushes
 * the binding. Each observed response passes through onApiResponse and showApiNotification to
 * showTip, which anchors a ToastPresenter on the binding's root view.
 */
package com.solderia.lib_base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.solderia.logging.Logger;
import com.solderia.api.model.ApiResponse;
import com.solderia.lib_base.ui.BaseViewModel;
import com.solderia.lib_base.ui.activity.BaseActivity;
import com.solderia.lib_base.ui.qmui.QMUIFragment;
import com.solderia.lib_base.ui.toast.ToastPresenter;

public abstract class BaseFragment<T extends ViewDataBinding, V extends BaseViewModel> extends QMUIFragment {

    public boolean initialized = false;
    public boolean paused = false;

    public T getBinding() {
        return binding;
    }

    /**
     * Null until onCreateView() runs, so getBinding() returns null before then; showTip reads its
     * root, so tips need the layout inflated first.
     */
    private T binding;

    /**
     * Assigned in onCreate, which must run before onCreateView(), because that method both binds
     * and observes this instance.
     */
    private V viewModel;

    private View rootView;

    /**
     * 当前Fragment依赖的Activity
     */
    private BaseActivity hostActivity;

    public abstract int getViewModelVariableId();

    public abstract int getExtraVariableId();

    public abstract Object getExtraVariable();

    public abstract V createViewModel();

    protected void initView() {

    }

    /**
     * Hooks the page's observers up; runs right after initView.
     */
    public void initViewObservable() {
    }

    public Fragment getViewModelOwner() {
        return this;
    }

    /**
     * Closes the hosting activity.
     */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onPageCreated() {

    }

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseActivity host is stored and told via onBindingReady; any other host leaves
        // hostActivity null.
        if (context instanceof BaseActivity) {
            hostActivity = (BaseActivity) context;
            hostActivity.onBindingReady();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the view model exists before onCreateView() binds it into the layout.
        viewModel = createViewModel();
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onPageCreated is called only after the superclass call has returned the view.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        onPageCreated();
        return rootView;
    }

    @Override
    protected View onCreateView() {
        Logger.info("BaseFragment", "onCreateView page " + BaseFragment.this.getClass().getName());

        // Inflated with a null parent and attachToParent false, so the root is not added to any
        // container here and is returned to the caller instead.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), getLayoutId(), null, false);
        binding.setVariable(getViewModelVariableId(), viewModel);
        // The extra variable is set to whatever getExtraVariable returns at this moment; later
        // changes need another setVariable call.
        binding.setVariable(getExtraVariableId(), getExtraVariable());

        Logger.info("ApiResponse", "onCreateView getNetLiveData observe ");
        // Observed with this fragment as lifecycle owner. A new observer is added each time
        // onCreateView() runs.
        viewModel.getResultLiveData().observe(this, this::onApiResponse);

        rootView = binding.getRoot();
        // 确保ViewModel实例化以及DataBinding的variable都设置完成,才初始化View
        initView();
        initViewObservable();
        return rootView;
    }

    /**
     * Calls viewModel.clearResult() and then dispatches any non-null response. Code 1015 closes
     * the page and never shows a tip. A response with code 500, for example, goes on to
     * showApiNotification.
     */
    private void onApiResponse(ApiResponse apiResponse) {
        try {
            Logger.info("ApiResponse", "ApiResponse observe " + apiResponse);
            if (apiResponse != null) {
                viewModel.clearResult();
                // Code 1015 finishes the object returned by getBaseFragmentActivity(), if there is
                // one. Codes 6501 and 8101 show nothing. Every other code goes to showApiNotification.
                if (apiResponse.getCode() == 1015) {
                    if (getBaseFragmentActivity() != null) {
                        getBaseFragmentActivity().finish();
                    }
                } else if (apiResponse.getCode() != 6501 && apiResponse.getCode() != 8101) {
                    showApiNotification(apiResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment does not keep the activity after it leaves it.
        hostActivity = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 绑定ViewModel到View上
        binding.setVariable(getViewModelVariableId(), viewModel);
        binding.executePendingBindings();
    }

    /**
     * The helpers map onto tip types: success 0, info 1, error 2, warning 4. Type 3 is reachable
     * only by calling showTip directly.
     */
    public void showInfoTip(String message) {
        showTip(message, 1, null);
    }

    public void showSuccessTip(String message) {
        showTip(message, 0, null);
    }

    public void showErrorTip(String message) {
        showTip(message, 2, null);
    }

    public void showWarningTip(String message) {
        showTip(message, 4, null);
    }

    /**
     * A null or empty message shows nothing. Types 1, 3 and 4 pass the listener on, while 0 and 2
     * pass null, so showTip("Saved", 0, l) drops l. Any type outside 0 to 4 falls to default and
     * shows nothing.
     */
    public void showTip(String message, int type, View.OnClickListener listener) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ToastPresenter builder = new ToastPresenter(getBaseFragmentActivity());
        switch (type) {
            case 0:
                builder.setMessage(message)
                        .setType(0)
                        .setOnClickListener(null)
                        .display(getBinding().getRoot());
                break;
            case 1:
                builder.setMessage(message)
                        .setType(1)
                        .setOnClickListener(listener)
                        .display(getBinding().getRoot());
                break;
            case 2:
                builder.setMessage(message)
                        .setType(2)
                        .setOnClickListener(null)
                        .display(getBinding().getRoot());
                break;
            case 3:
                builder.setMessage(message)
                        .setType(3)
                        .setOnClickListener(listener)
                        .display(getBinding().getRoot());
                break;
            case 4:
                builder.setMessage(message)
                        .setType(4)
                        .setOnClickListener(listener)
                        .display(getBinding().getRoot());
                break;
            default:
                break;
        }
    }

    /**
     * Returns early for a null response, an empty message or code 0. Otherwise the error type
     * picks the tip: 0 success, 2 error, 3 warning, and 1 info. Error type 1 with code 6300 or
     * 6301 becomes a warning instead, so it reaches showTip as type 4. Any other error type shows
     * nothing.
     */
    public void showApiNotification(ApiResponse response) {
        Logger.info("showNotification", "ApiResponse " + response);
        if (response == null) {
            return;
        }
        if (TextUtils.isEmpty(response.getMessage())) {
            return;
        }
        if (response.getCode() == 0) {
            return;
        }
        switch (response.getErrorType()) {
            case 0:
                showSuccessTip(response.getMessage());
                break;
            case 1:
                if (response.getCode() != 6300
                        && response.getCode() != 6301) {
                    showInfoTip(response.getMessage());
                } else {
                    showWarningTip(response.getMessage());
                }
                break;
            case 2:
                showErrorTip(response.getMessage());
                break;
            case 3:
                showWarningTip(response.getMessage());
                break;
            default:
                break;
        }
    }


}
