package com.android.iab;

/** Stand-in for a Play purchase (billing is not served in this build): none is ever made. */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
