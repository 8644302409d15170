/*
 * Reads a notification row with the ringtone row's cursor mapping, and offers resource and name
 * getters that forward to the ringtone ones.
 */
package syvinor.com.os.ringtones.sounds.object;

import android.database.Cursor;

/**
 * A notification sound: the same row as a ringtone (resource, name, duration, playing), read from
 * TABLE_NOTIES.
 */
public class NotiSoundObject extends RingtoneObject {

    public NotiSoundObject(Cursor cursor) {
        super(cursor);
    }

    public int getResource() {
        return getResRingtone();
    }

    public String getName() {
        return getNameRingtone();
    }
}
