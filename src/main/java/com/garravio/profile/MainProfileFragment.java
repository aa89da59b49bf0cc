/*
 * Lists the brewprints not marked deleted, newest id first, and opens RecipeContentActivityNew for
 * the tapped one. The view is a bare ListView made in onCreateView, and load runs on every
 * onResume, so returning from a brewprint rebuilds the list. Subclasses override load to fill the
 * same list with other data.
 */
package com.garravio.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.newbrewprint.RecipeContentActivityNew;

import java.util.List;

/** The brewprints saved on this phone, newest first; a tap opens one. */
public class MainProfileFragment extends Fragment {
    /**
     * Protected so subclasses can fill it in their own load; it is set in onCreateView, which runs
     * before onResume.
     */
    protected ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    protected void load() {
        // Keeps rows whose ifdelete column is 0, sorted by id descending.
        final List<BrewprintEntity> brewprints = BrewprintEntity.find(BrewprintEntity.class, "ifdelete = ?",
                new String[]{"0"}, null, "id DESC", null);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        for (BrewprintEntity b : brewprints) {
            // A null bean name shows as empty, so that row reads as the method followed by two
            // spaces.
            adapter.add(b.method + "  " + (b.beanmame == null ? "" : b.beanmame));
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), RecipeContentActivityNew.class);
                // Row positions match the brewprints list, since the adapter was filled from it in
                // the same order.
                intent.putExtra(RecipeContentActivityNew.brewprint_entity_id, brewprints.get(position).getId());
                startActivity(intent);
            }
        });
    }
}
