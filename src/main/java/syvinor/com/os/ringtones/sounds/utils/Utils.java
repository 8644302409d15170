/*
 * Static helpers for the screens. They seed the database on first start from bundled resource
 * arrays, measure the system bars for padding, check several permissions at once, and copy a raw
 * sound into the media store to make it the default ringtone or notification sound. Seeding pairs
 * the i-th raw id of one array with the i-th name of its companion string array.
 */
package syvinor.com.os.ringtones.sounds.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import java.io.InputStream;
import java.io.OutputStream;

import syvinor.com.os.ringtones.sounds.R;
import syvinor.com.os.ringtones.sounds.database.DBManager;

public class Utils {

    /**
     * Stores every bundled sound on first start. A table that already holds rows is left as it is.
     */
    public static void saveDB(Context context) {
        Resources res = context.getResources();
        // Each table is checked on its own, so a start that finds only ringtones stored fills just
        // the notifications.
        if (!DBManager.INSTANCE.checkRingtonesDataExists()) {
            // Ids and names are paired by index, so both resource arrays must list their sounds in
            // the same order.
            DBManager.INSTANCE.saveRingtones(getRawIds(res, R.array.ringtone_sounds), res.getStringArray(R.array.ringtone_names), context);
        }
        if (!DBManager.INSTANCE.checkNotiesDataExists()) {
            DBManager.INSTANCE.saveNoties(getRawIds(res, R.array.noti_sounds), res.getStringArray(R.array.noti_names), context);
        }
    }

    private static int[] getRawIds(Resources res, int arrayId) {
        // A TypedArray is needed to turn each entry into its raw resource id. An entry that is not
        // a resource gives 0. recycle hands the array back for reuse, so it must come after the
        // last read.
        TypedArray array = res.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int x = 0; x < ids.length; x++) {
            ids[x] = array.getResourceId(x, 0);
        }
        array.recycle();
        return ids;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    /**
     * A dimension of the system's own resources in pixels, 0 when the system has none of that name.
     */
    private static int getSystemDimension(Activity activity, String name) {
        Resources res = activity.getResources();
        // The name is looked up at run time in the "android" package; getIdentifier returns 0 when
        // no such dimen exists.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * PERMISSION_GRANTED only when every one of the permissions is granted.
     */
    public static int checkPermission(String[] permissions, Context context) {
        // Stops at the first permission that is not granted, so an empty array yields
        // PERMISSION_GRANTED.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    public static boolean saveRingtones(int res, Activity activity) {
        return saveSound(res, activity, MediaStore.Audio.AudioColumns.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE);
    }

    public static boolean saveNotification(int res, Activity activity) {
        return saveSound(res, activity, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Copies the raw sound into the media store's storage, flagged with kindColumn, and makes that
     * copy the phone's default sound of the given type. False when any step fails.
     */
    private static boolean saveSound(int res, Activity activity, String kindColumn, int type) {
        // Any exception from the insert, the streams or the settings write is caught below, so
        // callers only ever see the boolean.
        try {
            ContentResolver resolver = activity.getContentResolver();
            String name = activity.getResources().getResourceEntryName(res);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, name);
            // The entry name, for example ringtone_01, becomes the title, and with a .wav suffix
            // the display name.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".wav");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
            values.put(kindColumn, true);
            // The media row is created first because its uri is both where the bytes are copied
            // and the value written as the default.
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            InputStream in = activity.getResources().openRawResource(res);
            OutputStream out = resolver.openOutputStream(uri);
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read returns -1 (or 0).
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // Set only after the whole sound is written, so a failure earlier leaves the previous
            // default in place.
            RingtoneManager.setActualDefaultRingtoneUri(activity, type, uri);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
