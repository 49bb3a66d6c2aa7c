/*
 * Base for SDK fragments that caches the hosting activity in mContext during onCreate.
 */
package com.lanlevio.topsdk.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class BaseFragment extends Fragment {
    public Activity mContext;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.mContext = getActivity();
    }
}
