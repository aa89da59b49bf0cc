/*
 * Shows the Discovery page as a single button that opens SearchFriendsActivity; the fragment
 * inflates no layout and keeps no state.
 */
package com.garravio.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;

/** The Discovery page: finding other users. */
public class DiscoveryFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button is the fragment's whole view, so container and savedInstanceState go unused.
        Button findFriends = new Button(getActivity());
        findFriends.setText(R.string._FindFriends);
        findFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchFriendsActivity.class));
            }
        });
        return findFriends;
    }
}
