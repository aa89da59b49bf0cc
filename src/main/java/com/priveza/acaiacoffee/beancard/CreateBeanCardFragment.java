/*
 * Fragment that inflates the create-bean-card layout, optionally forces its submit button visible,
 * and opens CheckInBeanCardActivity when that button is tapped. The fragment itself serves as the
 * button's click listener.
 */
package com.priveza.acaiacoffee.beancard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;

public class CreateBeanCardFragment extends Fragment implements View.OnClickListener{

	private	boolean isShowingButton = false;
	private Button btnSubmit;
	
	public CreateBeanCardFragment(boolean isShowButton){
		isShowingButton = isShowButton;
	}
	
	/**
	 * Shows the button. Android re-creates fragments through this no-argument constructor, so
	 * after re-creation the button is shown even if false was passed before.
	 */
	public CreateBeanCardFragment(){
		isShowingButton = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_create_bean_card, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		btnSubmit = (Button)v.findViewById(R.id.fragment_create_bean_card_btn_submit);
		// The button is made visible here when the no-argument constructor was used or true was
		// passed. Otherwise it keeps the visibility set in the layout.
		if(isShowingButton){
			btnSubmit.setVisibility(View.VISIBLE);
		}
		btnSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Compares the id because this fragment acts as the click listener.
		if(v.getId() == R.id.fragment_create_bean_card_btn_submit){
			Intent i = new Intent();
			i.setClass(getActivity(), CheckInBeanCardActivity.class);
			startActivity(i);
		}
	}

}
