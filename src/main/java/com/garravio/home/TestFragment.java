/*
 * Displays one string, passed through the arguments Bundle by newInstance so it is still there
 * when Android recreates the fragment.
 */
package com.garravio.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** A page that only shows its text. */
public class TestFragment extends Fragment {
    public static Fragment newInstance(String content) {
        TestFragment fragment = new TestFragment();
        Bundle args = new Bundle();
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        // getArguments is null when the fragment was built without newInstance, so create it only
        // through that factory.
        text.setText(getArguments().getString("content"));
        return text;
    }
}
