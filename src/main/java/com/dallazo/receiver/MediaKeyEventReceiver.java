/*
 * Toggles playback when the headset hook media button is released: PLAYING pauses, and PAUSED
 * resumes through PlayerManager.
 */
package com.dallazo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dallazo.player.PlayerManager;

public class MediaKeyEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isActionMediaButton = Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction());
        if (isActionMediaButton) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                // Only ACTION_UP is handled, so one press-and-release toggles once. Other keys,
                // and player states other than PLAYING or PAUSED, are ignored.
                boolean isActionUp = event.getAction() == KeyEvent.ACTION_UP;
                if (isActionUp && event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {

                    if (PlayerManager.getInstance().getState() == PlayerManager.PlayState.PLAYING) {
                        PlayerManager.getInstance().pause();
                    }else if (PlayerManager.getInstance().getState() == PlayerManager.PlayState.PAUSED) {
                        PlayerManager.getInstance().goOnPlay();
                    }

                }
            }
        }
    }
}
