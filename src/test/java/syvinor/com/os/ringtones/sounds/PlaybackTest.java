/*
 * Checks previewing through a row's play icon. Only one sound plays at a time. Its end, a stop
 * tap, a tap on another row or pausing the screen each stop it and reset the row's icon and
 * circle. A stray stop or a repeated service start does not break playback. setUp launches the app
 * and then empties the player list, so index 0 is the first player a test's taps create.
 */
package syvinor.com.os.ringtones.sounds;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import syvinor.com.os.ringtones.sounds.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A row's play icon previews its sound through PlayRingtoneService.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaybackTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MainActivity activity;
    private RecyclerView ringtones;

    @Before
    public void setUp() throws Exception {
        Host.freshInstall();
        // Set after freshInstall and before launch, and the players made while launching are
        // cleared once launch returns.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity = Host.launch();
        ringtones = activity.findViewById(R.id.ringtone_recycler);
        players.clear();
    }

    @Test
    public void playTapPlaysTheRowsSoundAndItsEndResetsBothLists() {
        RecyclerView noties = activity.findViewById(R.id.noti_recycler);
        // The notification tap creates player 0, so the ringtone tap's player is index 1.
        tap(noties, 0, R.id.im_try_listen_noti);
        tap(ringtones, 1, R.id.im_try_listen);

        ShadowMediaPlayer player = players.get(1);
        assertEquals(R.raw.ringtone_02, player.getSourceResId());
        assertTrue(player.isReallyPlaying());
        assertPlaying(ringtones, 1, R.id.im_try_listen, R.id.im_circle_play_ringtone, true);

        // ringtone_02's row shows 2.3 seconds, so 2300 ms of looper time brings its playback to an
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertFalse(player.isReallyPlaying());
        assertPlaying(ringtones, 1, R.id.im_try_listen, R.id.im_circle_play_ringtone, false);
        // The end resets every row in both lists, including the notification row whose sound was
        // replaced.
        assertPlaying(noties, 0, R.id.im_try_listen_noti, R.id.im_circle_play, false);
    }

    @Test
    public void playTapOnAnotherRowSwitchesTheSoundAndClearsTheFirstRow() {
        tap(ringtones, 0, R.id.im_try_listen);
        tap(ringtones, 2, R.id.im_try_listen);

        // A new row gets a new player rather than a reused one: the first reaches END and the
        // second sound is at index 1.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(R.raw.ringtone_03, players.get(1).getSourceResId());
        assertTrue(players.get(1).isReallyPlaying());
        assertPlaying(ringtones, 0, R.id.im_try_listen, R.id.im_circle_play_ringtone, false);
        assertPlaying(ringtones, 2, R.id.im_try_listen, R.id.im_circle_play_ringtone, true);
    }

    @Test
    public void stopTapStopsTheSoundAndClearsTheRow() {
        tap(ringtones, 0, R.id.im_try_listen);
        // A second tap on the same row's icon acts as stop.
        tap(ringtones, 0, R.id.im_try_listen);

        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertPlaying(ringtones, 0, R.id.im_try_listen, R.id.im_circle_play_ringtone, false);
    }

    @Test
    public void pausingTheScreenStopsTheSoundAndClearsTheRow() {
        tap(ringtones, 0, R.id.im_try_listen);
        // Pauses the activity through the instrumentation without finishing it, and the idle lets
        // the work the pause posts run.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertPlaying(ringtones, 0, R.id.im_try_listen, R.id.im_circle_play_ringtone, false);
    }

    @Test
    public void stopWhenNothingPlaysLeavesTheServiceWorking() {
        // Sent directly, before any sound has started.
        activity.sendBroadcast(new Intent("com.stop.ringtone"));
        shadowOf(Looper.getMainLooper()).idle();
        tap(ringtones, 0, R.id.im_try_listen);

        assertTrue(players.get(0).isReallyPlaying());
    }

    @Test
    public void aSecondStartOfTheServicePlaysATapOnce() {
        // A second start command goes to the same service instance, and the tap afterwards must
        // still create exactly one player.
        Host.service.startCommand(0, 2);
        tap(ringtones, 0, R.id.im_try_listen);

        assertEquals(1, players.size());
        assertTrue(players.get(0).isReallyPlaying());
    }

    private static void tap(RecyclerView list, int position, int playId) {
        // Clicks the icon inside the bound row, then drains the looper so broadcasts and service
        // work finish before the checks.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(playId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPlaying(RecyclerView list, int position, int playId, int circleId, boolean playing) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Icons are compared by the drawable resource they were made from: ic_stop while playing
        // and ic_play otherwise. The circle shows only while playing.
        int icon = shadowOf(((ImageView) row.findViewById(playId)).getDrawable()).getCreatedFromResId();
        assertEquals(playing ? R.drawable.ic_stop : R.drawable.ic_play, icon);
        assertEquals(playing ? View.VISIBLE : View.GONE, row.findViewById(circleId).getVisibility());
    }
}
