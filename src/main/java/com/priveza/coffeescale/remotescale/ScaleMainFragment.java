/*
 * Shows the connected scale and drives connection recovery through the default EventBus. Button
 * clicks post command and scan events, and the onEvent methods for connection results show or hide
 * the prompt and connecting views. Weight arrives separately, through the main-looper handler that
 * MainActivity gets from getScaleMainHandler(). The bus registration lasts from onCreateView to
 * onDestroyView. show() moves visibility changes onto the UI thread, because EventBus runs onEvent
 * on the posting thread.
 */
package com.priveza.coffeescale.remotescale;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;
import co.priveza.communications.scaleevent.ScaleConnectionEvent;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.ConnectionFailedEvent;
import com.priveza.coffeescale.events.DismissConnectingEvent;
import com.priveza.coffeescale.events.DismissRetryEvent;
import com.priveza.coffeescale.events.ManualScanEvent;
import com.priveza.coffeescale.events.RetryAutoConnectEvent;
import com.priveza.coffeescale.events.ShowScanForScaleFragmentEvent;
import com.priveza.coffeescale.events.StopAutoScanEvent;
import com.priveza.coffeescale.events.StopScanningScaleEvent;
import com.priveza.coffeescale.settings.SelectBackgroundActivity;
import com.priveza.coffeescale.utils.Constants;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * The remote scale: live weight and unit from MainActivity's weight messages, tare, and the
 * connection-failed prompt (retry, scan, scale list, cancel).
 */
public class ScaleMainFragment extends Fragment {
    private final EventBus bus = EventBus.getDefault();
    private TextView weightView, unitView;
    private View prompt, connecting;

    private final Handler scaleMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before the view exists are dropped.
            if (weightView == null) return;
            weightView.setText(msg.getData().getString("WEIGHT"));
            // The unit is set from each message: Constants.OUNCE shows "oz" and any other code
            // shows "g".
            unitView.setText(msg.getData().getInt("co.priveza.scale.service.UNIT") == Constants.OUNCE ? "oz" : "g");
        }
    };

    public Handler getScaleMainHandler() {
        return scaleMainHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scale_main, container, false);
        weightView = v.findViewById(R.id.scale_main_weight);
        unitView = v.findViewById(R.id.scale_main_unit);
        prompt = v.findViewById(R.id.scale_main_prompt);
        connecting = v.findViewById(R.id.scale_main_connecting);
        // A background saved by SelectBackgroundActivity replaces the layout's image; without that
        // file the default image stays.
        File bg = SelectBackgroundActivity.getBackgroundFile(getActivity());
        if (bg.exists()) {
            ((ImageView) v.findViewById(R.id.scale_main_background)).setImageBitmap(BitmapFactory.decodeFile(bg.getPath()));
        }
        v.findViewById(R.id.scale_main_tare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sends the ordinal of SEND_TARE as the command id.
                bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_TARE.ordinal()));
            }
        });
        v.findViewById(R.id.scale_main_retry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The connecting view appears at once. It stays until a DismissConnectingEvent, a
                // DismissRetryEvent or a failed ScaleConnectionEvent hides it.
                connecting.setVisibility(View.VISIBLE);
                bus.post(new RetryAutoConnectEvent());
            }
        });
        v.findViewById(R.id.scale_main_scan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                connecting.setVisibility(View.VISIBLE);
                // Restarts automatic scanning and requests a manual scan. The prompt stays visible
                // until a DismissRetryEvent.
                bus.post(new StartAutoScanEvent());
                bus.post(new ManualScanEvent());
            }
        });
        v.findViewById(R.id.scale_main_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Hides the prompt directly, not through show(), so the connecting view keeps its
                // current visibility.
                bus.post(new StopAutoScanEvent());
                prompt.setVisibility(View.GONE);
            }
        });
        v.findViewById(R.id.scale_main_select).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Scanning is stopped before the scale list is requested.
                bus.post(new StopScanningScaleEvent());
                bus.post(new ShowScanForScaleFragmentEvent());
            }
        });
        // Registration comes after the views are found, so every delivered event finds them set.
        bus.register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Unregistering together with the view keeps events from reaching views that no longer
        // exist.
        bus.unregister(this);
        super.onDestroyView();
    }

    private void show(final View view, final boolean visible) {
        // With no activity the fragment is detached, and the change is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
                // Hiding the prompt also hides the connecting view that retry or scan turned on.
                if (!visible && view == prompt) connecting.setVisibility(View.GONE);
            }
        });
    }

    public void onEvent(ConnectionFailedEvent e) {
        show(prompt, true);
    }

    public void onEvent(DismissRetryEvent e) {
        show(prompt, false);
    }

    public void onEvent(DismissConnectingEvent e) {
        show(connecting, false);
    }

    /** A failed attempt after retry or scan ends the connecting note; the prompt stays. */
    public void onEvent(ScaleConnectionEvent e) {
        if (!e.isConnected()) show(connecting, false);
    }
}
