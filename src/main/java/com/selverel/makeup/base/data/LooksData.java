/*
 * Holds one look: its id, hairstyle, premium flag, modification stamp and product usages, empty at
 * construction.
 */
package com.selverel.makeup.base.data;

import java.util.ArrayList;

public class LooksData {
    public int LookId;
    public HairstylesData hairData;
    public int HairStyleId;
    public boolean isPremium;

    public ArrayList<ProductUsageData> products;

    public int lastModified;
    public LooksData()
    {
        products  = new ArrayList<ProductUsageData>();
    }


}
