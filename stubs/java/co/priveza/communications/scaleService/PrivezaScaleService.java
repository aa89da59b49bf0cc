// Stands in for the Bluetooth LE scale and its service: simulates a scale (NAME, MAC) on the EventBus and by broadcasts;
// a second scale (NAME2, MAC2) advertises too, for the scale list.
package co.priveza.communications.scaleService;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

import co.priveza.communications.events.ScaleDataEvent;
import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType.command_id;
import co.priveza.communications.scalecommand.ScaleCommandType.set_sound_on_off;
import co.priveza.communications.scalecommand.ScaleCommandType.set_unit;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEvent;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEventType.connection_command;
import co.priveza.communications.scaleevent.NewScaleConnectionStateEvent;
import co.priveza.communications.scaleevent.ScaleConnectionEvent;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEvent;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEventType.event_sound_on_off;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEventType.event_type;

import com.priveza.coffeescale.events.DisconnectedEvent;
import com.priveza.coffeescale.events.FoundCurrentConnectedScale;
import com.priveza.coffeescale.events.FoundNewScaleEvent;
import com.priveza.coffeescale.events.GetCurrentConnectedScaleEvent;
import com.priveza.coffeescale.events.ScanningEvent;
import com.priveza.coffeescale.events.UpdateBattery;
import com.priveza.coffeescale.events.UpdateSleepTimeEvent;
import com.priveza.coffeescale.events.UpdateSoundEvent;

import de.greenrobot.event.EventBus;

/**
 * Everything it says goes out on the main thread, a message after the command that caused it.
 * While connected the weight goes out on every change and each second, the battery every 5 s.
 */
public class PrivezaScaleService {
    public static final String NAME = "PRIVEZA-5C1A";
    public static final String MAC = "00:1C:97:5C:1A:01";
    public static final String NAME2 = "PEARLS-7B2E", MAC2 = "00:1C:97:7B:2E:02";
    static final String ACTION = "co.priveza.scale.service.ACTION_DATA_AVAAILABLE", EXTRA = "co.priveza.scale.service.";
    static final float GRAMS_PER_OZ = 28.3495231f;
    static final boolean CINCO = NAME.startsWith("CINCO");
    /** The running instance, for tests. */
    public static PrivezaScaleService running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EventBus bus = EventBus.getDefault();
    private Context ctx;
    private boolean on = true, connected, soundOn = true;
    private float gross, tare, battery = 85f;
    private int unit, autoOff = 2, capacity = 1, ticks;
    private long lockEnd;
    private String mac = MAC;

    public void initialize(Activity activity) {
        ctx = activity.getApplicationContext();
        bus.register(this);
        running = this;
    }

    public void release() {
        bus.unregister(this);
        handler.removeCallbacksAndMessages(null);
        connected = false;
        running = null;
    }

    public PrivezaScaleService getScaleCommunicationService() {
        return this;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Scans and connects to the scale if it is switched on, else reports the attempt failed. */
    public void startScan() {
        handler.removeCallbacks(scan);
        handler.postDelayed(scan, 300);
    }

    public void stopScan() {
        handler.removeCallbacks(scan);
    }

    /** Grams put on the platform (the tare is taken off by the scale). */
    public void putWeight(final float grams) {
        handler.post(() -> { gross = grams; if (connected) sendWeight(); });
    }

    /** The power button: switching off drops the connection. */
    public void setPower(final boolean power) {
        handler.post(() -> { on = power; if (!power) drop(); });
    }

    public void onEvent(final ScaleConnectionCommandEvent e) {
        handler.post(() -> {
            if (e.command == connection_command.AUTO_CONNECT.ordinal()) startScan();
            else if (on && (MAC.equals(e.mac) || MAC2.equals(e.mac))) connect(e.mac);
            else { drop(); bus.post(new ScaleConnectionEvent("scale", false)); }
        });
    }

    public void onEvent(GetCurrentConnectedScaleEvent e) {
        handler.post(() -> { if (connected) bus.post(new FoundCurrentConnectedScale(device())); });
    }

    /** The scale list's own LE scan sees the scale advertising. */
    public void onEvent(ScanningEvent e) {
        if (e.scanning) handler.postDelayed(() -> { if (on) { bus.post(new FoundNewScaleEvent(device(MAC))); bus.post(new FoundNewScaleEvent(device(MAC2))); } }, 300);
    }

    public void onEvent(final ScaleCommandEvent e) {
        handler.post(() -> command(command_id.values()[e.command], e.value));
    }

    private void command(command_id c, int v) {
        if (c == command_id.GET_CONNECTION_STATE) {
            bus.post(connected ? connectedEvent() : new ScaleConnectionEvent("scale", false));
            return;
        }
        if (!connected) return;
        switch (c) {
            case GET_SETTING:
                for (event_type t : event_type.values()) report(t);
                break;
            case SEND_TARE:
                tare = gross;
                sendWeight();
                break;
            case SEND_CHANGE_UNIT:
                unit = v;
                report(event_type.EVENT_UNIT);
                sendWeight();
                break;
            case SEND_SOUND_ONOFF:
                soundOn = v == set_sound_on_off.ON.ordinal();
                report(event_type.EVENT_BEEP);
                bus.post(new UpdateSoundEvent(soundOn));
                break;
            case SEND_SET_AUTOOFF:
                autoOff = v;
                report(event_type.EVENT_AUTO_OFF_TIME);
                bus.post(new UpdateSleepTimeEvent(autoOff));
                break;
            case SEND_SET_CAPACITY:
                capacity = v;
                report(event_type.EVENT_CAPACITY);
                break;
            case SEND_SET_DISABLE_KEY:
                lockEnd = SystemClock.uptimeMillis() + v * 1000L;
                report(event_type.EVENT_KEY_DISABLED_ELAPSED_TIME);
                break;
            default: // SEND_TIMER_COMMAND runs the timer on the scale's display; nothing comes back
                break;
        }
    }

    private void report(event_type t) {
        float val;
        switch (t) {
            case EVENT_AUTO_OFF_TIME: val = autoOff; break;
            case EVENT_BATTERY: val = battery; break;
            case EVENT_BEEP: val = (soundOn ? event_sound_on_off.ON : event_sound_on_off.OFF).ordinal(); break;
            case EVENT_CAPACITY: val = capacity == 0 ? 1000 : 2000; break;
            case EVENT_KEY_DISABLED_ELAPSED_TIME: val = Math.max(0, (lockEnd - SystemClock.uptimeMillis() + 999) / 1000); break;
            default: val = unit;
        }
        bus.post(new ScaleSettingUpdateEvent(t.ordinal(), val, CINCO));
    }

    private final Runnable scan = () -> {
        if (on) {
            bus.post(new FoundNewScaleEvent(device(MAC)));
            connect(MAC);
        } else bus.post(new ScaleConnectionEvent("scale", false));
    };

    private void connect(String m) {
        if (!connected || !m.equals(mac)) {
            connected = true;
            mac = m;
            ticks = 0;
            bus.post(new NewScaleConnectionStateEvent(mac));
            handler.removeCallbacks(stream);
            handler.post(stream);
        }
        bus.post(connectedEvent());
    }

    private void drop() {
        if (connected) {
            connected = false;
            handler.removeCallbacks(stream);
            bus.post(new DisconnectedEvent());
            bus.post(new ScaleConnectionEvent("scale", false));
        }
    }

    private void sendWeight() {
        float w = (gross - tare) / (unit == set_unit.GRAM.ordinal() ? 1 : GRAMS_PER_OZ);
        ctx.sendBroadcast(new Intent(ACTION).putExtra(EXTRA + "DATA_TYPE", 0).putExtra(EXTRA + "UNIT", unit)
                .putExtra(EXTRA + "EXTRA_DATA", String.format(Locale.US, unit == set_unit.GRAM.ordinal() ? "%.1f" : "%.2f", w))
                .putExtra("value", w).putExtra("isCinco", CINCO));
    }

    private final Runnable stream = new Runnable() {
        public void run() {
            sendWeight();
            if (ticks++ % 5 == 0) {
                ctx.sendBroadcast(new Intent(ACTION).putExtra(EXTRA + "DATA_TYPE", 1)
                        .putExtra(EXTRA + "EXTRA_DATA", battery).putExtra("isCinco", CINCO));
                bus.post(new ScaleDataEvent(1, (int) battery));
                bus.post(new UpdateBattery(String.valueOf(battery)));
            }
            handler.postDelayed(this, 1000);
        }
    };

    private ScaleConnectionEvent connectedEvent() {
        return new ScaleConnectionEvent("scale", true, mac, 1, device());
    }

    /** Under Robolectric the host's Bluetooth stack is told the name the scale advertises. */
    private BluetoothDevice device() {
        return device(mac);
    }

    private BluetoothDevice device(String m) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(m);
        try {
            Object s = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, d);
            s.getClass().getMethod("setName", String.class).invoke(s, MAC2.equals(m) ? NAME2 : NAME);
        } catch (ReflectiveOperationException ignored) {
        }
        return d;
    }
}
