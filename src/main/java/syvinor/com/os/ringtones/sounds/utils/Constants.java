/*
 * Action strings for the broadcasts the playback service listens for and sends when a ringtone
 * finishes.
 */
package syvinor.com.os.ringtones.sounds.utils;

public class Constants {
    public static class Intents {

        public static final String STOP_RINGTONE = "com.stop.ringtone";
        public static final String PLAY_RINGTONE = "com.play.ringtone";
        public static final String PLAY_RINGTONE_DONE = "com.play.ringtone.done";
    }
}
