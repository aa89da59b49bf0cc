package co.priveza.communications.scaleevent;

/**
 * Codes of ScaleSettingUpdateEvent: the type, and the values of the beep and unit settings. The
 * unit order (GRAM 0, OZ 1) matches the unit codes of the weight broadcast.
 */
public class ScaleSettingUpdateEventType {

    public enum event_type {
        EVENT_AUTO_OFF_TIME, EVENT_BATTERY, EVENT_BEEP, EVENT_CAPACITY,
        EVENT_KEY_DISABLED_ELAPSED_TIME, EVENT_UNIT
    }

    public enum event_sound_on_off { ON, OFF }

    public enum event_unit { GRAM, OZ }
}
