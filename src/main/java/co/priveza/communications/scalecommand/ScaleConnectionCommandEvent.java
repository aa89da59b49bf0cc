package co.priveza.communications.scalecommand;

/**
 * A connection request: command is a ScaleConnectionCommandEventType.connection_command ordinal,
 * mac the scale's address for CONNECT (null for AUTO_CONNECT).
 */
public class ScaleConnectionCommandEvent {

    public final int command;
    public final String mac;

    public ScaleConnectionCommandEvent(int command) {
        this(command, null);
    }

    public ScaleConnectionCommandEvent(int command, String mac) {
        this.command = command;
        this.mac = mac;
    }
}
