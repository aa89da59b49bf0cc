package co.priveza.communications.scalecommand;

public class ScaleConnectionCommandEventType {

    /** CONNECT goes to the scale with the given MAC address; AUTO_CONNECT to any scale found. */
    public enum connection_command { CONNECT, AUTO_CONNECT }
}
