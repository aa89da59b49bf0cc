package co.priveza.communications.events;

/** Data from the scale: type 1 carries the battery level in percent. */
public class ScaleDataEvent {

    private int data_type;
    private int battery_life_val;

    public ScaleDataEvent(int data_type, int battery_life_val) {
        this.data_type = data_type;
        this.battery_life_val = battery_life_val;
    }

    public int get_data_type() {
        return data_type;
    }

    public int get_Battery_life_val() {
        return battery_life_val;
    }
}
