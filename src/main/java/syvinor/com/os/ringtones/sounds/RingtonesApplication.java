/*
 * Runs once when the process starts, before any activity or service exists: it initializes the
 * DBManager singleton with the application context, then calls Utils.saveDB.
 */
package syvinor.com.os.ringtones.sounds;

import android.app.Application;

import syvinor.com.os.ringtones.sounds.database.DBManager;
import syvinor.com.os.ringtones.sounds.utils.Utils;

public class RingtonesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DBManager.INSTANCE.init(getApplicationContext());
        Utils.saveDB(getApplicationContext());
    }
}
