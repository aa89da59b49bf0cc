package co.priveza.communications;

import java.util.TimerTask;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;

import de.greenrobot.event.EventBus;

/** Asks the connected scale for its settings, which come back as ScaleSettingUpdateEvents. */
public class AutoGetSettingTask extends TimerTask {

    @Override
    public void run() {
        EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.GET_SETTING.ordinal()));
    }
}
