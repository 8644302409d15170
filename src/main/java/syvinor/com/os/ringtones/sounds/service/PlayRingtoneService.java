/*
 * Plays one raw ringtone resource at a time in response to broadcasts. Each start registers a
 * receiver for the play and stop actions. A play broadcast stops any current sound and creates a
 * new MediaPlayer, and a stop broadcast ends it. When playback ends on its own, the player is
 * released and a done broadcast is sent.
 */
package syvinor.com.os.ringtones.sounds.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import syvinor.com.os.ringtones.sounds.utils.Constants;

public class PlayRingtoneService extends Service {
    private BroadcastReceiver mReceiver;
    private Context mContext;
    private MediaPlayer mediaPlayer;

    /**
     * Static, so the flag is shared across service instances; it becomes true only after start()
     * returns.
     */
    private static boolean playing = false; // Trạng thái play bài hát
    private int resRingtone = 0; // resource bài hát đang play


    /**
     * Returns null, so clients cannot bind and the service is driven only by start calls and
     * broadcasts.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // One filter covers both actions, so a single receiver handles play and stop.
        IntentFilter filter = new IntentFilter(Constants.Intents.PLAY_RINGTONE);
        filter.addAction(Constants.Intents.STOP_RINGTONE);

        // A later start replaces the receiver of an earlier one.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    // PLAY BÀI HÁT MỚI
                    case Constants.Intents.PLAY_RINGTONE: {
                        // A play broadcast without a "res" extra yields 0, which is then passed to
                        // MediaPlayer.create.
                        resRingtone = intent.getIntExtra("res", 0);
                        // Both branches end in tryPlay; the old player is stopped and released
                        // first only when the flag says one is playing.
                        if (playing) {
                            // Nếu đang play bài hát khác -> dừng bài cũ -> play bài mới
                            tryStop();
                            tryPlay(resRingtone);
                        } else {
                            // Ngược lại play bài mới
                            tryPlay(resRingtone);
                        }
                        break;
                    }
                    case Constants.Intents.STOP_RINGTONE:
                        // Dừng
                        tryStop();
                        break;
                }
            }
        };
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        tryStop();
    }

    private void tryPlay(int res) {
        try {
            mediaPlayer = MediaPlayer.create(mContext, res);
            // On natural completion the player is released, and PLAY_RINGTONE_DONE is broadcast so
            // listeners can reset their play state.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    playing = false;
                    Intent i = new Intent(Constants.Intents.PLAY_RINGTONE_DONE);
                    mContext.sendBroadcast(i);
                }
            });
            mediaPlayer.start();
            playing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If there is no player or stop fails, the exception is printed and the flag keeps its value.
     */
    private void tryStop() {
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
            playing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
