/*
 * Customer-service tab: it inflates its layout without a parent and keeps no state and no
 * listeners.
 */
package com.seltavan.sdk.activities.fragments.Managment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltavan.sdk.R;

/**
 * Customer-service tab: shows the text of the string resource ycysdk_service_text.
 */
public class ManagmentServiceFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ycysdk_managment_service, null);
    }
}
