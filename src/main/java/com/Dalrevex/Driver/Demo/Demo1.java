/*
 * Fragment that only inflates its layout and records the host activity as its context.
 */
package com.Dalrevex.Driver.Demo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.Dalrevex.Driver.R;

public class Demo1 extends Fragment {
    private View v;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false: the container supplies layout params, and the fragment manager
        // adds the returned view itself.
        v = inflater.inflate(R.layout.demo_fragment_demo1, container, false);
        context = getActivity();

        return v;
    }

}
