/*
 * Checks the main screen on a fresh install: both tables are seeded once and a later start adds
 * nothing; the pager has two pages and each change moves the indicator and sends a stop; the
 * window padding matches the system bars; each list shows its header and rows; rebuilt page views
 * keep their row and receiver counts; and the toolbar hides on scroll. Every test starts from
 * Host.freshInstall, and those that need the screen use Host.launch.
 */
package syvinor.com.os.ringtones.sounds;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import syvinor.com.os.ringtones.sounds.activities.MainActivity;
import syvinor.com.os.ringtones.sounds.adapter.MyPagerAdapter;
import syvinor.com.os.ringtones.sounds.database.DBManager;
import syvinor.com.os.ringtones.sounds.fragments.NotiSoundFragment;
import syvinor.com.os.ringtones.sounds.fragments.RingtoneFragment;
import syvinor.com.os.ringtones.sounds.object.RingtoneObject;
import syvinor.com.os.ringtones.sounds.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first start's data, the two pages, their lists and the hiding toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // With lazy application loading the app does not exist yet, so the wipe and the media
        // lengths are in place before it first starts.
        Host.freshInstall();
    }

    @Test
    public void firstStartStoresEveryBundledSoundOnceAndALaterStartAddsNone() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before getApplication, which is what creates the application here,
        // so every player opened while seeding is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RingtonesApplication app = (RingtonesApplication) RuntimeEnvironment.getApplication();
        // One player per stored sound, 10 ringtones plus 10 notifications, and each one has
        // reached END afterwards.
        assertEquals(20, players.size());
        assertTrue(players.stream().allMatch(player -> player.getState() == ShadowMediaPlayer.State.END));
        List<RingtoneObject> ringtones = DBManager.INSTANCE.getRingtoneList();
        assertEquals(10, ringtones.size());
        assertEquals(R.raw.ringtone_03, ringtones.get(2).getResRingtone());
        assertEquals("Chuông 3", ringtones.get(2).getNameRingtone());
        // Durations are stored as text in seconds with one decimal, from the lengths Host
        // registered for each file.
        assertEquals("2.6", ringtones.get(2).getDuration());
        assertEquals(10, DBManager.INSTANCE.getNotiList().size());
        assertEquals("0.7", DBManager.INSTANCE.getNotiList().get(1).getDuration());

        // A new process followed by onCreate repeats the app's start on the same files. Counts
        // that stay at 10 show the existence checks skip a second seeding.
        Host.newProcess();
        app.onCreate();
        assertEquals(10, DBManager.INSTANCE.getRingtoneList().size());
        assertEquals(10, DBManager.INSTANCE.getNotiList().size());
    }

    @Test
    public void pagerShowsBothPagesAndEachPageChangeMovesTheIndicatorAndStopsPlayback() {
        MainActivity activity = Host.launch();
        ViewPager pager = activity.findViewById(R.id.my_viewpager);
        ImageView indicator = activity.findViewById(R.id.im_position);
        MyPagerAdapter pages = (MyPagerAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertTrue(pages.getItem(0) instanceof RingtoneFragment);
        assertTrue(pages.getItem(1) instanceof NotiSoundFragment);

        // The window draws under the system bars, so the root layout is padded by the status bar
        // height at the top and the navigation bar height at the bottom.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        View root = activity.findViewById(R.id.root_layout);
        // Without this check, both values being 0 would let the equality below pass.
        assertTrue(root.getPaddingTop() > 0);
        assertEquals(Utils.getStatusBarHeight(activity), root.getPaddingTop());
        assertEquals(Utils.getNavigationBarHeight(activity), root.getPaddingBottom());

        // Each page change sends one com.stop.ringtone broadcast, so the total is 1 after the
        // first change and 2 after the second.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.position_1, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        assertEquals(1, stops(activity));
        pager.setCurrentItem(0);
        assertEquals(R.drawable.position_0, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        assertEquals(2, stops(activity));
    }

    @Test
    public void ringtoneListShowsEachRingtoneWithItsDurationAndTheHeaderOnTheFirstRow() {
        assertRows(Host.launch(), R.id.ringtone_recycler, R.id.header_view, R.id.tv_item_name, R.id.tv_item_duration,
                "Chuông 1", "2.0 giây", "Chuông 2", "2.3 giây");
    }

    @Test
    public void notificationListShowsEachSoundWithItsDurationAndTheHeaderOnTheFirstRow() {
        assertRows(Host.launch(), R.id.noti_recycler, R.id.header_view_noti, R.id.tv_item_name_noti, R.id.tv_item_duration_noti,
                "Thông báo 1", "0.5 giây", "Thông báo 2", "0.7 giây");
    }

    /**
     * Detaching and attaching each page rebuilds its views. Each list must still hold 10 rows, and
     * the done receivers must number two in all, one per page.
     */
    @Test
    public void pagesWhoseViewsAreBuiltAgainShowEachRowOnceAndKeepOneDoneReceiverEach() {
        MainActivity activity = Host.launch();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Iterates a copy so the transactions cannot disturb the loop.
        for (Fragment page : new ArrayList<>(manager.getFragments())) {
            manager.beginTransaction().detach(page).commitNow();
            manager.beginTransaction().attach(page).commitNow();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.ringtone_recycler)).getAdapter().getItemCount());
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.noti_recycler)).getAdapter().getItemCount());
        assertEquals(2, shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.getIntentFilter().hasAction("com.play.ringtone.done")).count());
    }

    @Test
    public void scrollingAListDownHidesItsToolbarAndScrollingUpShowsIt() {
        MainActivity activity = Host.launch();
        RecyclerView list = activity.findViewById(R.id.ringtone_recycler);
        Toolbar toolbar = activity.findViewById(R.id.ringtone_toolbar);
        // With a height of 0 the hidden and shown offsets would be equal, so a laid-out toolbar is
        // required first.
        assertTrue(toolbar.getHeight() > 0);

        // 200 pixels is far past the listener's 20 pixel threshold. A second of main-looper time
        // lets the toolbar reach its final offset.
        list.scrollBy(0, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Hidden means moved up by exactly its own height.
        assertEquals(-toolbar.getHeight(), toolbar.getTranslationY(), 0.01);
        list.scrollBy(0, -200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, toolbar.getTranslationY(), 0.01);
    }

    private static long stops(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is drained first so pending sends are recorded, then every stop broadcast
        // sent so far in this test is counted.
        return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "com.stop.ringtone".equals(intent.getAction())).count();
    }

    /**
     * shown holds name and duration pairs for rows 0 and 1, in that order. Only row 0 shows the
     * header.
     */
    private static void assertRows(MainActivity activity, int listId, int headerId, int nameId, int durationId, String... shown) {
        RecyclerView list = activity.findViewById(listId);
        assertEquals(10, list.getAdapter().getItemCount());
        for (int row = 0; row < 2; row++) {
            // Rows 0 and 1 are on screen after launch, so their view holders exist without
            // scrolling.
            View item = list.findViewHolderForAdapterPosition(row).itemView;
            assertEquals(row == 0 ? View.VISIBLE : View.GONE, item.findViewById(headerId).getVisibility());
            assertEquals(shown[2 * row], ((TextView) item.findViewById(nameId)).getText().toString());
            assertEquals(shown[2 * row + 1], ((TextView) item.findViewById(durationId)).getText().toString());
        }
    }
}
