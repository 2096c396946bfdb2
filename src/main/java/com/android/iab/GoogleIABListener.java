package com.android.iab;

/**
 * Results of the billing steps GoogleIabManager runs, reported to the screen that owns it.
 * Each call says whether the step succeeded, with a SKU or the result text.
 */
public interface GoogleIABListener {

    void initIABCall(boolean success);

    void queryProductsCall(boolean success, String message);

    void buyProductCall(boolean success, String message);

    void destroyOrderCall(boolean success, String sku);
}
