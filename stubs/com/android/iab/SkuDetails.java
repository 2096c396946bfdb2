package com.android.iab;

/** Stand-in for a Play product's details (billing is not served in this build): the inventory never holds any. */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
