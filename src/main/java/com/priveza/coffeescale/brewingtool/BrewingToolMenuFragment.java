/*
 * Shows the add menu with two tappable rows. The brew-print row opens the pour-over brewing
 * activity, and the bean-stash row only shows a "Bean Stash" toast. Both listeners are attached in
 * onCreateView, which returns the inflated layout without attaching it to the container.
 */
package com.priveza.coffeescale.brewingtool;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

public class BrewingToolMenuFragment extends Fragment {
	/**
	 * Public label for the pour-over brew type. Nothing in this fragment reads it.
	 */
	public static final String POUROVER = "Pour Over";
	private RelativeLayout rlBrewPrint;
	private RelativeLayout rlBeanStash;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_add, container, false);
		rlBrewPrint = (RelativeLayout) rootView.findViewById(R.id.fragment_add_brewingprint_layout);
		rlBrewPrint.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(getActivity(), BrewingToolPourOverActivity.class);
				startActivity(intent);
			}
		});
		
		rlBeanStash = (RelativeLayout) rootView.findViewById(R.id.fragment_add_beanstash_layout);
		rlBeanStash.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {								
				// This row opens no screen; it only shows a toast with its title.
				ApplicationUtils.toaster(getActivity(), "Bean Stash");
			}
		});
		
		return rootView;
	}

}
