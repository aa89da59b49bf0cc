package co.priveza.communications.scaleevent;

/** A scale has just connected; the app may ask the user to name it. */
public class NewScaleConnectionStateEvent {

    public String scale_mac_id;

    public NewScaleConnectionStateEvent(String scale_mac_id) {
        this.scale_mac_id = scale_mac_id;
    }
}
