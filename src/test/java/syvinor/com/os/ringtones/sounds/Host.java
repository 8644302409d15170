/*
 * Gets Robolectric ready for each test. freshInstall closes the app's database, wipes its data
 * directory, gives the fake media player every bundled sound's real length and makes async tasks
 * run inline. launch then builds MainActivity, starts the service the activity asked for and
 * drains the main looper. The service controller stays in a static field so tests can send it
 * further start commands.
 */
package syvinor.com.os.ringtones.sounds;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import syvinor.com.os.ringtones.sounds.activities.MainActivity;
import syvinor.com.os.ringtones.sounds.database.DBManager;
import syvinor.com.os.ringtones.sounds.service.PlayRingtoneService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what Android does for the app where Robolectric does not. Robolectric keeps one process for
 * all tests, and DBManager keeps its database on the real file system, so freshInstall stands for
 * a phone where the app has just been installed. Call it before anything brings up the application.
 */
public class Host {
    public static final String PACKAGE = R.class.getPackage().getName();
    /** The service that the last launch started. */
    public static ServiceController<PlayRingtoneService> service;

    public static void freshInstall() throws Exception {
        newProcess();
        // Deleting the data directory removes the database file, so the next open finds empty
        // tables and the app seeds them again.
        deleteAll(new File("/data/data/" + PACKAGE));
        // Robolectric's media player learns the length of every bundled sound, read from its file.
        for (Field field : R.raw.class.getFields()) {
            AudioInputStream in = AudioSystem.getAudioInputStream(new File("src/main/res/raw/" + field.getName() + ".wav"));
            // Length in ms is frames times 1000 divided by the frame rate, and the cast truncates.
            // For example, 44100 frames at 22050 frames a second give 2000 ms.
            int ms = (int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
            in.close();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + PACKAGE + "/" + field.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
        // The pages' loading runs where it is started, and its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Forgets the open database, as a new process of the app would. */
    public static void newProcess() throws Exception {
        // Reached by reflection with setAccessible. The open helper is closed before it is
        // cleared, so the old connection is released before the file is deleted or opened again.
        Field helper = DBManager.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        DBManager.DatabaseHelper open = (DBManager.DatabaseHelper) helper.get(DBManager.INSTANCE);
        if (open != null) {
            open.close();
        }
        helper.set(DBManager.INSTANCE, null);
    }

    /** Builds MainActivity as the launcher does, creates the service it starts, and lets the main looper run. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // During setup the activity asked for the service, but Robolectric only records that
        // request, so the service is built and started here from the same intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(PlayRingtoneService.class, intent).create().startCommand(0, 1);
        // Lets work posted during setup run, such as the loaded results of the pages' lists.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // Children go first because File.delete fails on a directory that is not empty.
        file.delete();
    }
}
