package co.priveza.communications.scaleService.gatt;

/** Logging of the scale layer. */
public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }
}
