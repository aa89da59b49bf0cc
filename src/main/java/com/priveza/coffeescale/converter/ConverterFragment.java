/*
 * Exposes a Handler bound to the main looper. Each weight message is parsed, converted with
 * CurrentUnitHelper, and shown in both the gram and the ounce text views. Messages that arrive
 * before onCreateView has bound the views are dropped.
 */
package com.priveza.coffeescale.converter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.Constants;

/** Shows the live weight from MainActivity's weight messages in grams and in ounces. */
public class ConverterFragment extends Fragment {
    private TextView gramView, ounceView;

    private final Handler scaleHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The views are bound only in onCreateView, so until then every message is ignored.
            if (gramView == null) return;
            try {
                // A missing WEIGHT string or non-numeric text throws a RuntimeException, which the
                // catch below swallows.
                double w = Double.parseDouble(msg.getData().getString("WEIGHT").trim());
                // The unit flag decides how the reading is read: an ounce reading is converted to
                // grams, and any other unit is taken as grams unchanged.
                boolean oz = msg.getData().getInt("co.priveza.scale.service.UNIT") == Constants.OUNCE;
                double g = oz ? CurrentUnitHelper.convertOunceToGram(w) : w;
                gramView.setText(CurrentUnitHelper.metric_df.format(g) + " g");
                // Ounces are either the raw reading or grams divided by convertOunceToGram(1).
                // That division reverses the ounce-to-gram conversion, so no separate
                // gram-to-ounce helper is needed.
                ounceView.setText(CurrentUnitHelper.english_df.format(oz ? w : g / CurrentUnitHelper.convertOunceToGram(1)) + " oz");
            } catch (RuntimeException e) {
                // a weight text the scale could not measure (e.g. overload) is skipped
            }
        }
    };

    public Handler getScaleHandler() {
        return scaleHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_converter, container, false);
        gramView = v.findViewById(R.id.converter_gram);
        ounceView = v.findViewById(R.id.converter_ounce);
        return v;
    }
}
