package com.selverel.makeup.base.data;

public class ProductsData {

    //used to keep track of current product. (refers to actual product, not usage)
    public int ProductId;

    public String name;
    public String brand;
    public String imageUrl;
    public String vendorUrl;

    /**
     * ProductRecord matches usages on this value together with style and location.
     */
    public int category;
    public int color;
    public String shade;
    public String price;
    public int gloss; 
    public int glitter;
    public int amount;

    public int lastModified;
}
