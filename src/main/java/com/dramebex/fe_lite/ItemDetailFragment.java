/*
 * A fragment that reads an optional integer item_id argument in onCreate. It has no view of its
 * own, because onCreateView returns null.
 */
package com.dramebex.fe_lite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public class ItemDetailFragment extends Fragment
{

    /**
     * The key under which callers put the item id in the fragment's arguments.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private ViewPager mViewPager;

    public ItemDetailFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here: a fragment created without an arguments bundle
        // throws at this line.
        if (getArguments().containsKey(ARG_ITEM_ID))
        {
            int nq = getArguments().getInt(ARG_ITEM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

}
