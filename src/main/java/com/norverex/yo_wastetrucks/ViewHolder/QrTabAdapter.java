/*
 * Supplies the pages of a tabbed QR screen. Position 0 is the scanning fragment, position 1 is the
 * user's own QR code, and getItem returns null for any other position. The page count comes from
 * the constructor, not from the switch, so the caller's tab count must not exceed 2.
 */
package com.norverex.yo_wastetrucks.ViewHolder;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norverex.yo_wastetrucks.MyQrCodeFragment;
import com.norverex.yo_wastetrucks.ScanQRCodeFragment;

public class QrTabAdapter extends FragmentPagerAdapter {
    private Context myContext;
    int totalTabs;

    public QrTabAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        myContext = context;
        this.totalTabs = totalTabs;
    }

    // this is for fragment tabs
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when a page has no fragment yet, so each fragment
        // is created once per position while the adapter's fragment manager keeps it.
        switch (position) {
            case 0:
                return new ScanQRCodeFragment();
            case 1:
                return new MyQrCodeFragment();
            default:
                return null;
        }
    }

    // this counts total number of tabs
    @Override
    public int getCount() {
        return totalTabs;
    }
}
