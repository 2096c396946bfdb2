package com.android.iab;

/** Stand-in for the Play billing helper's inventory (billing is not served in this build): it holds no purchase and no product details. */
public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
