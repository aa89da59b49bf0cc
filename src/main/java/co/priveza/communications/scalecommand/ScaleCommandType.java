package co.priveza.communications.scalecommand;

/**
 * Codes of the commands sent to the scale. The ordinals travel in ScaleCommandEvent, so the order
 * of each enum is part of the protocol.
 */
public class ScaleCommandType {

    public enum command_id {
        GET_CONNECTION_STATE, GET_SETTING, SEND_CHANGE_UNIT, SEND_SET_AUTOOFF, SEND_SET_CAPACITY,
        SEND_SET_DISABLE_KEY, SEND_SOUND_ONOFF, SEND_TARE, SEND_TIMER_COMMAND
    }

    public enum set_sound_on_off { ON, OFF }

    public enum set_timer { START, PAUSE, STOP }

    public enum set_unit { GRAM, OZ }
}
