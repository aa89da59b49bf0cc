package com.priveza.coffeescale.remotescale;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;

import com.priveza.coffeescale.events.UpdateTimerTextEvent;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;

/**
 * Tracks the timer either locally, ticking on a Handler, or remotely, where the scale keeps time
 * and the app waits for its confirmations. Connection codes (1-2) and timer codes (3-15) never
 * overlap.
 */
public class TimerStateMachine {

    // current connection state
    private int mConnectionState = mConnectionStateDisconnected;
    public static final int mConnectionStateConnected = 1;
    public static final int mConnectionStateDisconnected = 2;

    // stores the current state of the timer - to start, pause or stop
    private int mCurrentTimerState = mTimerStateLocalStopped;
    public static final int mTimerStateLocalStopped = 3;
    public static final int mTimerStateLocalStarted = 4;
    public static final int mTimerStateLocalPaused = 5;
    public static final int mTimerStateRemoteStartToStopped = 6;
    public static final int mTimerStateRemoteStartToStopping = 7;
    public static final int mTimerStateRemoteStarted = 8;
    public static final int mTimerStateRemoteStarting = 9;
    public static final int mTimerStateRemotePaused = 10;
    public static final int mTimerStateRemotePausing = 11;
    public static final int mTimerStateRemotePauseToStopped = 12;
    public static final int mTimerStateRemotePauseToStopping = 13;
    public static final int mTimerStateRemoteOfflineToOnline = 14;
    public static final int mTimerStateRemoteRestarting = 15;

    // save current time
    private long startTime = 0L;
    /**
     * tickHandler binds to the looper of the constructing thread, so the object must be created on a
     * thread with a Looper. uiHandler always posts to the main thread.
     */
    private Handler tickHandler = new Handler();
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * timeInMillis is the current running segment, timeSwap the time gathered before it, and
     * finalTime their sum, which is what gets displayed.
     */
    long timeInMillis = 0L;
    long timeSwap = 0L;
    long finalTime = 0L;
    private int currSecond=0;

    public int getCurrTime(){
        return currSecond;
    }

    public void setCurrTime(int s){
        currSecond=s;
    }

    public TimerStateMachine(){

    }

    // tell the state machine we want to start - starting state
    public void setStateStarting() {

        if(mConnectionState==mConnectionStateConnected) {
            mCurrentTimerState = mTimerStateRemoteStarting;
        }
    }

    // tell the state machine we want to pause - pausing state
    public void setStatePausing() {

        if(mConnectionState==mConnectionStateConnected) {
            mCurrentTimerState = mTimerStateRemotePausing;
        }
    }

    // starts the local timer from the selected position
    // State - started
    public void setStateStart() {
        // Connected: only the state changes, because the scale keeps time. Local: the start mark
        // resets, but timeSwap keeps earlier time, so a resume continues from the paused value.
        if(mConnectionState==mConnectionStateConnected) {
            // for remote
            mCurrentTimerState = mTimerStateRemoteStarted;


        } else {
            // for local
            startTime = SystemClock.uptimeMillis();
            tickHandler.postDelayed(updateTimerMethod, 0);
            mCurrentTimerState = mTimerStateLocalStarted;
        }
    }

    // State - paused,
    public void setStatePause() {
        if(mConnectionState==mConnectionStateConnected) {
            // remote
            mCurrentTimerState = mTimerStateRemotePaused;
        } else {
            // for local
            mCurrentTimerState = mTimerStateLocalPaused;
            // Folds the running segment into timeSwap before the ticks stop, so the next start
            // adds to it. For example, 3000 ms paused plus 2000 ms run shows 5000 ms.
            timeSwap += timeInMillis;
            tickHandler.removeCallbacks(updateTimerMethod);
        }
    }

    // sets the elapsed time the local timer continues from
    public void setCurrentSec(int sec){
        timeSwap = sec * 1000 ;

    }

    /**
     * Only a remote pause, or a pending one, can be stopped here. It sends STOP and waits for
     * confirmRemoteStopped. Every other state is left unchanged.
     */
    public void setStateStopping() {
        if(mConnectionState==mConnectionStateConnected)
        {
            if(mCurrentTimerState == mTimerStateRemotePaused || mCurrentTimerState == mTimerStateRemotePausing) {
                mCurrentTimerState = mTimerStateRemotePauseToStopping;
                EventBus.getDefault().post( new ScaleCommandEvent( ScaleCommandType.command_id.SEND_TIMER_COMMAND.ordinal(), ScaleCommandType.set_timer.STOP.ordinal() ) );
            }
        }
    }

    /**
     * Sends STOP on the main thread after 10 ms and START after 100 ms, so the scale receives stop
     * before start. Nothing cancels either post if the connection drops in between.
     */
    public void setStateRestarting() {
        if(mConnectionState==mConnectionStateConnected) {
            mCurrentTimerState = mTimerStateRemoteRestarting;

            Runnable sendStop = new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post( new ScaleCommandEvent( ScaleCommandType.command_id.SEND_TIMER_COMMAND.ordinal(), ScaleCommandType.set_timer.STOP.ordinal() ) );
                }
            };

            uiHandler.postDelayed(sendStop, 10);

            Runnable sendStart = new Runnable() {
                @Override
                public void run() {
                    sendSetStart();
                }
            };

            uiHandler.postDelayed(sendStart, 100);
        }
    }

    public void sendSetStop() {
        EventBus.getDefault().post( new ScaleCommandEvent( ScaleCommandType.command_id.SEND_TIMER_COMMAND.ordinal(), ScaleCommandType.set_timer.STOP.ordinal() ) );
    }

    // stops the timer; only acts while disconnected
    public void setStateStop() {
        if(mConnectionState!=mConnectionStateConnected)
        {
            switch (mCurrentTimerState)
            {
                case mTimerStateRemotePausing:
                case mTimerStateRemotePaused:
                    mCurrentTimerState = mTimerStateRemotePauseToStopped;
                    break;
                case mTimerStateRemoteStarted:
                case mTimerStateRemoteStarting:
                    mCurrentTimerState = mTimerStateRemoteStartToStopped;
                    break;
                case mTimerStateLocalStarted:
                    timeSwap = 0L;
                    tickHandler.removeCallbacks(updateTimerMethod);
                    startTime = SystemClock.uptimeMillis();
                    tickHandler.postDelayed(updateTimerMethod, 0);
                    break;
                case mTimerStateLocalPaused:
                    // for local
                    timeSwap = 0L;
                    tickHandler.removeCallbacks(updateTimerMethod);
                    break;
                default: break;
            }

            // for local
            timeSwap = 0L;
            tickHandler.removeCallbacks(updateTimerMethod);
            mCurrentTimerState = mTimerStateLocalStopped;
        }
    }

    /**
     * currSecond is cleared on every confirmation, but only Starting advances. A late or duplicate
     * confirmation changes no other state.
     */
    public void  confirmRemoteStarted() {
        currSecond=0;
        if(mCurrentTimerState == mTimerStateRemoteStarting) {
            mCurrentTimerState = mTimerStateRemoteStarted;
        }
    }

    // confirm the pause status on the remote device
    public void  confirmRemotePaused() {
        if(mCurrentTimerState == mTimerStateRemotePausing) {
            mCurrentTimerState = mTimerStateRemotePaused;
        }
    }

    // confirm that the remote device has been stopped
    public void  confirmRemoteStopped() {
        // Only the two pending stop states advance. A confirmation in any other state just clears
        // currSecond.
        currSecond=0;
        if(mCurrentTimerState == mTimerStateRemotePauseToStopping) {
            mCurrentTimerState = mTimerStateRemotePauseToStopped;
        } else if (mCurrentTimerState == mTimerStateRemoteStartToStopping) {
            // confirm that the remote device has been stopped from start
            mCurrentTimerState = mTimerStateRemoteStartToStopped;
        }
    }

    public int getTimerState() {
        return mCurrentTimerState;
    }

    public int getCurrentConnectionState() {
        return mConnectionState;
    }

    /**
     * Going online from offline always sets OfflineToOnline, whatever the timer was doing. Going
     * offline maps a running or paused remote timer to its local counterpart. Pending states are
     * left as they are.
     */
    public void setConnectionState(boolean connectionState) {
        // state changed
        if(connectionState) {
            if (mConnectionState == mConnectionStateDisconnected) {
                mCurrentTimerState = mTimerStateRemoteOfflineToOnline;
            }

            mConnectionState = mConnectionStateConnected;
        } else {
            // treated as local
            mConnectionState = mConnectionStateDisconnected;

            // make transition to local state
            switch (mCurrentTimerState) {
                case mTimerStateRemoteStarted:
                    // return to the local timer value
                    mCurrentTimerState = mTimerStateLocalStarted;
                    // mConnectionState is already Disconnected here, so setStateStart takes the
                    // local branch and starts ticking. Keep the assignment above this call.
                    setStateStart();
                    break;
                case mTimerStateRemotePaused:
                    mCurrentTimerState = mTimerStateLocalPaused;
                    break;
                default:
                    break;
            }
        }

    }

    public void sendSetStart() {
        ApplicationUtils.logcat("TimerStateMachine", "send state start");

        EventBus.getDefault().post( new ScaleCommandEvent( ScaleCommandType.command_id.SEND_TIMER_COMMAND.ordinal(), ScaleCommandType.set_timer.START.ordinal() ) );
    }

    public void sendSetPause() {
        ApplicationUtils.logcat("TimerStateMachine", "send state pause");
        EventBus.getDefault().post( new ScaleCommandEvent( ScaleCommandType.command_id.SEND_TIMER_COMMAND.ordinal(), ScaleCommandType.set_timer.PAUSE.ordinal() ) );
    }

    /**
     * Recomputes the time and reposts itself with no delay, so it runs on every pass of
     * tickHandler's looper until removeCallbacks.
     */
    private Runnable updateTimerMethod = new Runnable() {

        public void run() {

            timeInMillis = SystemClock.uptimeMillis()
                    - startTime;

            finalTime = timeSwap + timeInMillis;

            // For example, a finalTime of 125400 ms gives 125 s, which is 2 min 5 s and formats as
            // "02:05".
            int seconds = (int) (finalTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            long milliseconds = finalTime % 1000;
            String timeString = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            // update the timer text view
            if(mConnectionState == mConnectionStateDisconnected) {
                EventBus.getDefault().post( new UpdateTimerTextEvent(timeString) );
            }

            tickHandler.postDelayed(this, 0);
        }

    };
}
