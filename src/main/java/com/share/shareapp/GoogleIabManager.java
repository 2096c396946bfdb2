/*
 * Wraps an IabHelper to set up in-app billing, load which products are owned, buy them and consume
 * them, and passes each outcome to a GoogleIABListener. init starts setup asynchronously; when it
 * succeeds, the manager is marked ready and the first inventory query runs. That query's result is
 * cached and read by isPurchasable, isPurchased and buyProduct. A successful purchase or consume
 * re-runs the query so the cache follows the change. destroy releases the helper and drops the
 * listener and context.
 */
package com.share.shareapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.iab.GoogleIABListener;
import com.android.iab.IabHelper;
import com.android.iab.IabResult;
import com.android.iab.Inventory;
import com.android.iab.Purchase;
import com.android.iab.SkuDetails;
import com.share.shareapp.log.EventReporter;

import java.util.ArrayList;

public class GoogleIabManager {

    private final String TAG = "GoogleIAB";
    ArrayList<String> skus = null;

    //region 私有字段
    Context                 context         = null;
    Inventory inventory = null;
    IabHelper helper = null;
    ArrayList<String> ownedSkus;
    boolean                 skusLocked      = false;
    boolean                 setupDone       = false;
    GoogleIABListener listener = null;
    //endregion

    //region 构造函数
    public GoogleIabManager(Context context,ArrayList<String> productSkus) {
        // The context also serves as the listener, so it must implement GoogleIABListener or this
        // cast throws; buyProduct also casts it to Activity.
        this.context = context;
        this.skus = productSkus;
        //设置回调
        this.setListener((GoogleIABListener) this.context);
    }
    //endregion

    //region 初始化应用内购
    public void init(String publicKey) {
        // create the helper, passing it our context and the public key to verify signatures with
        helper = new IabHelper(context, publicKey);

        // start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On failure setupDone stays false, which leaves later queries and purchases
                // inert.
                if (!result.isSuccess()) {
                    Log.d(TAG, "IAB 初始化失败 " + result);
                    if(listener != null)
                        listener.initIABCall(false);
                    return;
                }

                setupDone = true;
                Log.d(TAG, "IAB 初始化成功  " + result);

                if(listener != null)
                    listener.initIABCall(true);

                // This first call locks in the constructor's SKU list for every later query.
                if(skus != null){
                    queryInventory(skus);
                }
            }
        });
    }


    public void setListener(GoogleIABListener listener) {
        this.listener = listener;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public IabHelper getHelper() {
        return this.helper;
    }

    public void queryInventory(ArrayList<String> productSkus) {

        if (setupDone == false) return;

        // Only the first accepted call sets the list. Later arguments, including the null passed
        // after a purchase or consume, are ignored and the locked list is reused.
        if (skusLocked == false) {
            skus = productSkus;
            skusLocked = true;
        }

        if (helper == null || helper.isSetupDone() == false)
            return;

        // A query that arrives while another helper operation is running is dropped, not queued.
        if (helper.isAsyncInProgress()) return;

        // The true flag asks the helper to fetch details for the listed SKUs as well as the
        // purchases.
        helper.queryInventoryAsync(true, skus, queryInventoryListener);

    }

    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // A null result reaches the listener as the text "null" through String.valueOf.
            if (result == null || inv == null || result.isFailure()) {
                Log.d(TAG, "查询商品失败 " + result);

                if (listener != null)
                    listener.queryProductsCall(false, String.valueOf(result));

                return;
            }

            inventory = inv;

            //提取已经购买的商品
            ownedSkus = new ArrayList<String>();
            // ownedSkus is rebuilt on every successful query and holds each owned purchase's
            // string form, not the bare SKU.
            for (int i = 0; i < skus.size(); i++) {
                String sku = skus.get(i);

                if (inventory.hasPurchase(sku)) {
                    Purchase pu = inventory.getPurchase(sku);
                    ownedSkus.add(pu.toString());
                }


                SkuDetails sk = inventory.getSkuDetails(sku);

                if(sk != null){
                    Log.d(TAG, "商品详情:"+sk.toString()+",ProductId:"+ sk.getSku() );
                }
            }

            Log.d(TAG, "查询商品成功! " + result);

            if (listener != null) {
                listener.queryProductsCall(true, result.toString());
            }

        }
    };

    //endregion

    /**
     * 检查商品是否可以购买（没有被购买过）
     */
    public boolean isPurchasable(String SKU) {

        if (setupDone == false) return false;

        // Until the first query succeeds, no product counts as purchasable.
        if (inventory == null) {
            return false;
        }

        boolean back = !inventory.hasPurchase(SKU);

        return back;
    }

    /**
     * 检查商品是否购买
     *
     * @return boolean
     */
    public boolean isPurchased(String SKU) {

        if (setupDone == false) return false;

        // This is a plain negation: once setup is done but no inventory is cached yet,
        // isPurchasable returns false, so this returns true.
        boolean back = !this.isPurchasable(SKU);

        return back;
    }

    /*
    * 购买商品
    * */
    public void buyProduct(String SKU) {
        try {

            // A purchase starts only when setup is done, the product has no recorded purchase and
            // the helper exists; otherwise the listener hears false with the SKU.
            if (setupDone == true && this.isPurchasable(SKU) == true && this.helper != null) {
                // launch the purchase UI flow.

                helper.launchPurchaseFlow((Activity) this.context, SKU, 10001, purchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            } else {
                if (listener != null)
                    listener.buyProductCall(false, SKU);
            }

        } catch (Exception ex) {
            // A failed cast or a helper exception lands here and is reported as a failed purchase.
            EventReporter.reportError(ex);

            if (listener != null)
                listener.buyProductCall(false, SKU);
        }

    }

    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            boolean status = false;
            if (result.isFailure()) {
                Log.d(TAG, "购买商品失败: " + result);

            } else {
                status = true;
                Log.d(TAG, "购买商品成功: " + result);
            }
            // Here the second argument is the result text, while buyProduct's failure paths pass
            // the SKU.
            if (listener != null)
                listener.buyProductCall(status, result.toString());

            // Only a successful purchase refreshes the inventory, after which isPurchasable turns
            // false for that product.
            if (status)
                queryInventory(null);
        }
    };


    /**
     * The handler is bound to the looper of the constructing thread. Each message must carry the
     * SKU string in obj, and the cached inventory must hold that purchase.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            final String sku = (String) msg.obj;
            if (helper != null)
                helper.consumeAsync(inventory.getPurchase(sku), consumeFinishedListener);
        }
    };

    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase info, IabResult result) {

            if (result.isSuccess()) {
                Log.d(TAG, "注销商品成功: " + result);
                if(listener != null){
                    listener.destroyOrderCall(true,info.getSku());
                }
                // Re-querying after a consume clears the purchase from the cache, so the product
                // becomes purchasable again.
                queryInventory(null);

            } else {
                Log.d(TAG, "注销商品失败: " + result);
                if(listener != null){
                    listener.destroyOrderCall(false,info.getSku());
                }
            }
        }

    };

    //region 销毁信息
    public void destroy() {
        try {
            Log.d(TAG, "Destroying helper.");
            if (helper != null) {
                helper.dispose();
                helper = null;
            }

            // Once the listener is null, any helper callback that still arrives skips its
            // notification.
            listener = null;

            if(handler != null){
                // Passing null removes every pending message and callback.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            context = null;
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }

    }
    //endregion
}
