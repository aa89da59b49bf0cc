/*
 * Reuses the brewprint list of MainProfileFragment, but when built with the bean stash id it fills
 * the same list with bean stash names instead.
 */
package com.garravio.home;

import android.widget.ArrayAdapter;

import com.garravio.profile.MainProfileFragment;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.coffeescale.main.MainActivity;

/** The signed-in user's page: 3 lists the user's brewprints, 4 the user's bean stashes. */
public class ProfileFragment extends MainProfileFragment {
    /**
     * Defaults to the profile page, so the no-argument constructor shows brewprints.
     */
    private int startingFragment = HomeFragment.PROFILE_FRAGMENT_ID;

    public ProfileFragment() {
    }

    public ProfileFragment(int startingFragment) {
        this.startingFragment = startingFragment;
    }

    @Override
    protected void load() {
        if (startingFragment != HomeFragment.PROFILE_BEANSTASH_FRAGMENT_ID) {
            super.load();
            return;
        }
        // Records the bean stash page as the activity's current page before the list is filled.
        MainActivity.mCurrentFragment = MainActivity.PROFILE_BEANSTASH_FRAGMENT;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        // Newest id first; each row is only the bean name, and no click listener is set here.
        for (BeanStashEntity b : BeanStashEntity.find(BeanStashEntity.class, null, null, null, "id DESC", null)) {
            adapter.add(b.beanname);
        }
        list.setAdapter(adapter);
    }
}
