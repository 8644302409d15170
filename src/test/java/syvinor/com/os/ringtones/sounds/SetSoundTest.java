/*
 * Checks the set icon on both lists. With the rights in place, the sound's bytes end up behind the
 * new default uri and a success dialog shows. With the settings and storage rights missing, an
 * explanation is shown for each and no default is set. A row whose resource cannot be read gives
 * the failure dialog. Each test grants or withholds rights on the application before launching.
 */
package syvinor.com.os.ringtones.sounds;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import syvinor.com.os.ringtones.sounds.activities.MainActivity;
import syvinor.com.os.ringtones.sounds.database.DBManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The set icon of a row makes its sound the phone's default.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SetSoundTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.freshInstall();
        // Creating the application here also runs its start, which seeds both tables.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void setIconOfRingtoneRowMakesItTheDefaultRingtone() throws Exception {
        // Granted before launch so the first check already finds it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Host.launch();
        tapSet(activity, R.id.ringtone_recycler, 0, R.id.im_set_ringtone);

        assertEquals("Cài đặt nhạc chuông thành công", message(ShadowDialog.getLatestDialog()));
        assertSaved(RingtoneManager.TYPE_RINGTONE, R.raw.ringtone_01);
    }

    @Test
    public void setIconOfNotificationRowMakesItTheDefaultNotificationSound() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Host.launch();
        ((ViewPager) activity.findViewById(R.id.my_viewpager)).setCurrentItem(1);
        // Row 1 maps to noti_02, the second bundled notification sound.
        tapSet(activity, R.id.noti_recycler, 1, R.id.im_set_noti_sound);

        assertEquals("Cài đặt âm thanh thông báo thành công", message(ShadowDialog.getLatestDialog()));
        assertSaved(RingtoneManager.TYPE_NOTIFICATION, R.raw.noti_02);
    }

    @Test
    public void withoutGrantsEachMissingOneIsAskedForAndNothingIsSet() {
        // Writing settings is refused through app ops, and the storage permission is never
        // granted, so both rights are missing.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = Host.launch();
        tapSet(activity, R.id.ringtone_recycler, 0, R.id.im_set_ringtone);

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // One dialog per missing right: settings first, storage second.
        assertEquals(2, dialogs.size());
        assertEquals("Bạn cần cấp quyền ghi cài đặt hệ thống để cho phép ứng dụng cài đặt nhac chuông!", message(dialogs.get(0)));
        assertEquals("Bạn cần cấp quyền ghi bộ nhớ trong cho ứng dụng để lưu lại nhạc chuông vào bộ nhớ.", message(dialogs.get(1)));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aSoundThatCannotBeSavedShowsTheFailureDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A row whose resource is no bundled sound: its copy cannot be read.
        int lost = R.raw.ringtone_01 + 1000;
        // The player gets a length for this id so the row can be stored with a duration, while
        // opening it as a raw resource still fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + Host.PACKAGE + "/" + lost), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setUp's getApplication has already seeded the ten ringtones, so this extra row lands at
        // position 10.
        DBManager.INSTANCE.saveRingtones(new int[]{lost}, new String[]{"lost"}, app);
        MainActivity activity = Host.launch();
        tapSet(activity, R.id.ringtone_recycler, 10, R.id.im_set_ringtone);

        assertEquals("Cài đặt nhạc chuông không thành công", message(ShadowDialog.getLatestDialog()));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    private static void tapSet(MainActivity activity, int listId, int position, int setId) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolls first so the row has a view holder even when it starts off screen, as position
        // 10 does.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(setId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        // Dialogs built with a message show it in the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void assertSaved(int type, int raw) throws Exception {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        // Compares the bytes behind the default uri with the raw resource, showing the whole file
        // was copied.
        assertArrayEquals(read(app.getResources().openRawResource(raw)), read(app.getContentResolver().openInputStream(uri)));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, and n > 0 also stops on a zero-byte read.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
