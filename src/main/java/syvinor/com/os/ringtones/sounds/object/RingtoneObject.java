/*
 * Holds one ringtone row: a raw resource id, a display name, a duration text and a play flag. It
 * is built either from given values or from the current row of a cursor.
 */
package syvinor.com.os.ringtones.sounds.object;

import android.database.Cursor;

public class RingtoneObject {
    private int resRingtone;
    private String nameRingtone;
    private String duration;
    private boolean playing;

    /**
     * Leaves duration null and playing false, since only the id and name are given.
     */
    public RingtoneObject(int resRingtone, String nameRingtone) {
        this.resRingtone = resRingtone;
        this.nameRingtone = nameRingtone;
    }

    /**
     * Reads columns 0, 1 and 2 of the cursor's current row; column 0 must be decimal integer text,
     * or Integer.parseInt throws.
     */
    public RingtoneObject(Cursor cursor) {
        this.resRingtone = Integer.parseInt(cursor.getString(0));
        this.nameRingtone = cursor.getString(1);
        this.duration = cursor.getString(2);
        playing = false;
    }

    public int getResRingtone() {
        return resRingtone;
    }

    public void setResRingtone(int resRingtone) {
        this.resRingtone = resRingtone;
    }

    public String getNameRingtone() {
        return nameRingtone;
    }

    public void setNameRingtone(String nameRingtone) {
        this.nameRingtone = nameRingtone;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
