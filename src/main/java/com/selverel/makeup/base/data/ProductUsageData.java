/*
 * Links a product to the style, location and integer amount it is applied with.
 */
package com.selverel.makeup.base.data;

public class ProductUsageData {
    public int ProductId;
    public int style,location;

    public int amount;

    public ProductsData product;
}
