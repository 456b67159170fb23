/*
 * Shows the call list screen: newInstance stores its first int under the "bundle" argument key,
 * and onCreateView reads it back into bundleValue before inflating the call list layout.
 */
package com.ixdator.yellochat.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;

import com.ixdator.yellochat.R;

public class CallListFragment  extends Fragment {
    private int bundleValue;

    public static  CallListFragment newInstance(int value,int value2){
        CallListFragment fragment = new CallListFragment();
        Bundle args = new Bundle();
        args.putInt("bundle", value);
        fragment.setArguments(args);
        return fragment;
    }

    public Filterable getFilterableAdapter(){
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default of 0 applies when the key is absent; getArguments() is null unless arguments
        // were set, as newInstance does.
        bundleValue = getArguments().getInt("bundle",0);
        View view = inflater.inflate(R.layout.call_list_fragment,container,false);
        return view;
    }
}
