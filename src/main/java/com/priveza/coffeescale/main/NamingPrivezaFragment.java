/*
 * Lets the user name the scale given by the "macid" argument. The edit box starts with the default
 * name. The main-looper handler returned by getScaleHandler() writes each weight message into the
 * weight label. The save button stores the name through ScaleInfoDAO, then replaces this fragment
 * with ScaleMainFragment. Messages that arrive before onCreateView has found the label are
 * dropped.
 */
package com.priveza.coffeescale.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.remotescale.ScaleMainFragment;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;

/**
 * Names a newly connected scale (argument "macid") while showing its live weight, stores the name
 * with ScaleInfoDAO and returns to the scale screen.
 */
public class NamingPrivezaFragment extends Fragment {
    private TextView weightView;

    private final Handler scaleHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (weightView == null) return;
            // The text is the sender's WEIGHT string plus a unit suffix: a UNIT equal to
            // Constants.OUNCE gives " oz" and any other value " g", so "12.5" in ounces reads
            // "12.5 oz".
            weightView.setText(msg.getData().getString("WEIGHT")
                    + (msg.getData().getInt("co.priveza.scale.service.UNIT") == Constants.OUNCE ? " oz" : " g"));
        }
    };

    public Handler getScaleHandler() {
        return scaleHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_naming_priveza, container, false);
        weightView = v.findViewById(R.id.naming_weight);
        final EditText edit = v.findViewById(R.id.naming_edit);
        final String defaultName = ApplicationUtils.getResStr(getActivity(), R.string._privezaCoffeeScale);
        edit.setText(defaultName);
        v.findViewById(R.id.naming_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String name = edit.getText().toString().trim();
                String mac = getArguments().getString("macid");
                ScaleInfoDAO dao = new ScaleInfoDAO(getActivity());
                // If a row exists for the MAC it is renamed instead of a second one being
                // inserted. In both branches an empty or all-space entry falls back to the default
                // name, because trim() leaves it with length 0.
                if (dao.getScaleInfoWithMacID(mac) == null) {
                    dao.createScaleInfo(mac, name.length() > 0 ? name : defaultName);
                } else {
                    dao.updateName(name.length() > 0 ? name : defaultName, mac);
                }
                dao.close();
                backToScale();
            }
        });
        return v;
    }

    private void backToScale() {
        ScaleMainFragment scale = new ScaleMainFragment();
        // MainActivity's current handler is pointed at the new fragment's handler before the
        // transaction, so whatever MainActivity sends through mCurrentFragmentHandler reaches the
        // scale screen and not this one.
        MainActivity.mCurrentFragmentHandler = scale.getScaleMainHandler();
        MainActivity.setCurrentFragment(MainActivity.SCALE_MAIN_FRAGMENT);
        // replace(getId(), ...) reuses this fragment's own container. commitAllowingStateLoss lets
        // the swap go through even after the activity has saved its state.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(getId(), scale).commitAllowingStateLoss();
    }
}
