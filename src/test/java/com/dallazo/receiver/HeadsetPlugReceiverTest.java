/*
 * Checks how book playback reacts to headset plug broadcasts, media-button hook presses and
 * audio-focus changes, all gated by the pauseplay and goonplay preferences. Each test starts book
 * 1004 at chapter 1 through Playing, so it begins in PLAYING. Each helper sends its event and then
 * allows 100 ms of Hosted.idle before the state is read.
 */
package com.dallazo.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.dallazo.Hosted;
import com.dallazo.app.MyApp;
import com.dallazo.player.PlayerManager;
import com.dallazo.player.PlayerManager.PlayState;
import com.dallazo.player.PlayerManager.PlayType;
import com.dallazo.player.Playing;
import com.dallazo.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugReceiverTest {

    private PlayerManager mPlayer;

    @Before
    public void setUp() throws Exception {
        Playing.start();
        mPlayer = Playing.play(1004, PlayType.BOOK, 1);
    }

    @After
    public void tearDown() {
        Playing.stop();
    }

    @Test
    public void headsetMediaKeyAndAudioFocusPauseAndResume() {
        // With both settings on, unplugging (state 0) must pause and plugging in (state 1) must
        // resume.
        setting(true, true);
        headset(0);
        assertEquals(PlayState.PAUSED, mPlayer.getState());
        headset(1);
        assertEquals(PlayState.PLAYING, mPlayer.getState());

        // The hook key works as a toggle: the first press pauses and the second resumes.
        hook();
        assertEquals(PlayState.PAUSED, mPlayer.getState());
        hook();
        assertEquals(PlayState.PLAYING, mPlayer.getState());

        // A transient focus loss pauses, and regaining focus resumes, because the pause came from
        // the focus loss.
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlayState.PAUSED, mPlayer.getState());
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayState.PLAYING, mPlayer.getState());
    }

    @Test
    public void nothingChangesWithoutTheSettingsOrAfterTheUsersOwnPause() {
        // With both settings off, unplugging leaves playback running.
        setting(false, false);
        headset(0);
        assertEquals(PlayState.PLAYING, mPlayer.getState());
        // The user's own pause; the plug event and the focus gain that follow must not resume it.
        mPlayer.pause();
        headset(1);
        assertEquals(PlayState.PAUSED, mPlayer.getState());
        // 用户自己暂停的，重新拿到焦点也不续播
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayState.PAUSED, mPlayer.getState());
    }

    private static void setting(boolean pausePlay, boolean goOnPlay) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("pauseplay", pausePlay);
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("goonplay", goOnPlay);
    }

    private static void headset(int state) {
        // The plug state goes in the "state" extra: 0 for unplugged, 1 for plugged in.
        MyApp.mInstance.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        Hosted.idle(100);
    }

    private static void hook() {
        MyApp.mInstance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        Hosted.idle(100);
    }

    private static void focus(int change) {
        AudioManager audio = (AudioManager) MyApp.mInstance.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener from the last focus request made through AudioManager, which reaches
        // the app's own listener. This only works after the player has requested focus.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
        Hosted.idle(100);
    }
}
