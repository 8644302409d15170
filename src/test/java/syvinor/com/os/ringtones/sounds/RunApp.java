/*
 * Runs a fresh install and launch the same way the tests do. It then prints each list by binding
 * every row itself and draws the whole window into a PNG. Native graphics mode makes that drawing
 * produce real pixels.
 */
package syvinor.com.os.ringtones.sounds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;

import syvinor.com.os.ringtones.sounds.activities.MainActivity;

/**
 * Starts the app as a fresh install, the way Android would (README: mvn -q test -Dtest=RunApp):
 * prints both lists as their rows show them and saves a screenshot to target/screen.png. It
 * checks nothing, so mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        Host.freshInstall();
        MainActivity activity = Host.launch();
        print(activity, R.id.ringtone_recycler, R.id.tv_item_name, R.id.tv_item_duration);
        print(activity, R.id.noti_recycler, R.id.tv_item_name_noti, R.id.tv_item_duration_noti);

        View screen = activity.getWindow().getDecorView();
        // launch has already laid out the decor view, so its size is the window's size. ARGB_8888
        // keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(MainActivity activity, int listId, int nameId, int durationId) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Prints the list's id name and its count, for example ringtone_recycler: 10 rows.
        System.out.println(activity.getResources().getResourceEntryName(listId) + ": " + adapter.getItemCount() + " rows");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is bound into a new holder of its own view type, so rows the list has not
            // laid out are printed too, not only the visible ones.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            System.out.println("  " + ((TextView) row.itemView.findViewById(nameId)).getText()
                    + " | " + ((TextView) row.itemView.findViewById(durationId)).getText());
        }
    }
}
