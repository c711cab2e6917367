/*
 * Sets up the shared makeover activity for this build by returning true from both the premium
 * check and the eye-color check, leaving creation to the base class.
 */
package com.selverel.makeup.vmpro;

import android.os.Bundle;

import com.selverel.makeup.base.VirtualMakeoverActivity;

public class MainActivity extends VirtualMakeoverActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isPremium()
    {
        return true;
    }

    @Override
    public boolean showEyeColor()
    {
        return true;
    }
}
