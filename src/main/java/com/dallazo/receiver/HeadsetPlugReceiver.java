/*
 * Pauses playback when the headset state drops to 0 and resumes it when the state becomes 1. Each
 * action happens only if its preference flag is enabled and the player is in the matching state.
 */
package com.dallazo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallazo.app.MyApp;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.PreferencesUtil;

public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without a state extra are ignored, and state values other than 0 or 1 do
        // nothing.
        if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0) {
                if (PlayerManager.getInstance().getState() == PlayerManager.PlayState.PLAYING) {
                    // Preferences are read through MyApp.mInstance rather than the passed context,
                    // and both flags default to false, so nothing happens until they are enabled.
                    boolean pausePlay = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("pauseplay", false);
                    if (pausePlay)
                        PlayerManager.getInstance().pause();
                }

            } else if (intent.getIntExtra("state", 0) == 1) {
                if (PlayerManager.getInstance().getState() == PlayerManager.PlayState.PAUSED) {
                    boolean goonPlay = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("goonplay", false);
                    if (goonPlay)
                        PlayerManager.getInstance().goOnPlay();
                }

            }

        }


    }

}
