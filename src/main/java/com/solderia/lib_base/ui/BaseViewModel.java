/*
 * Base for view models: it exposes a loading flag for data binding and a result LiveData, and owns
 * a CompositeDisposable that collects subscriptions. The disposables are cleared by cancelRequests
 * while the model lives, and disposed once in onCleared when it is destroyed.
 */
package com.solderia.lib_base.ui;

import androidx.annotation.MainThread;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

import com.solderia.api.model.ApiResponse;
import com.solderia.lib_base.manager.AppSingleton;
import com.solderia.lib_base.manager.ManagerMarker;

/**
 * ViewModel基类
 */
public abstract class BaseViewModel extends ViewModel {
    public final ObservableBoolean loading = new ObservableBoolean(false);
    private final MediatorLiveData<ApiResponse> resultLiveData = new MediatorLiveData<>();
    private final ManagerMarker repository;
    protected CompositeDisposable disposables;

    {
        repository = new AppSingleton();
        disposables = new CompositeDisposable();
    }

    public LiveData<ApiResponse> getResultLiveData() {
        return resultLiveData;
    }

    @MainThread
    public void clearResult() {
        // LiveData.setValue must be called on the main thread, which the annotation records;
        // observers then receive null and must handle it.
        resultLiveData.setValue(null);
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
        super.onCleared();
    }


    public void cancelRequests() {
        if (disposables != null) {
            // Unlike dispose in onCleared, clear leaves the composite usable, so new requests can
            // still be added afterwards.
            disposables.clear();
        }
    }

}
