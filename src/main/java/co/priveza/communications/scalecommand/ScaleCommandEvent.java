package co.priveza.communications.scalecommand;

/**
 * A command for the connected scale: command is a ScaleCommandType.command_id ordinal and value
 * its argument (0 when the command takes none).
 */
public class ScaleCommandEvent {

    public final int command;
    public final int value;

    public ScaleCommandEvent(int command) {
        this(command, 0);
    }

    public ScaleCommandEvent(int command, int value) {
        this.command = command;
        this.value = value;
    }
}
