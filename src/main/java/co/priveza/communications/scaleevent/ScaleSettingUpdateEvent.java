/*
 * Event carrying a setting-update type code, an optional float value and the public isCinco flag;
 * set_val lets the value change after construction.
 */
package co.priveza.communications.scaleevent;

public class ScaleSettingUpdateEvent {

    private int event_type;
    private float val;

    public boolean isCinco = false;

    /**
     * Leaves val at 0 until set_val is called.
     */
    public ScaleSettingUpdateEvent(int type, boolean isCinco) {

        this.event_type = type;
        this.isCinco = isCinco;

    }

    public ScaleSettingUpdateEvent(int type, float val, boolean isCinco) {

        this.event_type = type;
        this.val = val;
        this.isCinco = isCinco;
    }

    public void set_val(float val) {

        this.val = val;
    }

    public int get_type() {

        return event_type;
    }

    public float get_val() {

        return val;

    }

}
