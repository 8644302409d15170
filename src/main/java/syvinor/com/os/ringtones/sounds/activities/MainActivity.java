/*
 * Shows a two-page swipe screen, ringtones on the first page and notification sounds on the
 * second, with an indicator image for the current page. onCreate adjusts the window, starts
 * PlayRingtoneService and only then builds the pager in initUI. Each selection of a known page
 * sends a STOP_RINGTONE broadcast, so a preview still running when the user swipes is asked to
 * stop.
 */
package syvinor.com.os.ringtones.sounds.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

import syvinor.com.os.ringtones.sounds.R;
import syvinor.com.os.ringtones.sounds.adapter.MyPagerAdapter;
import syvinor.com.os.ringtones.sounds.fragments.NotiSoundFragment;
import syvinor.com.os.ringtones.sounds.fragments.RingtoneFragment;
import syvinor.com.os.ringtones.sounds.service.PlayRingtoneService;
import syvinor.com.os.ringtones.sounds.utils.Constants;
import syvinor.com.os.ringtones.sounds.utils.Utils;

public class MainActivity extends AppCompatActivity{
    private CoordinatorLayout rootLayout;
    private ImageView imPosition;
    private ViewPager myViewPager;
    /**
     * Page fragments in pager order; the index of each one is the position that onPageSelected
     * switches on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MyPagerAdapter mAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later, the window is laid out with no limits, under the status and
        // navigation bars, before the content view is inflated; initUI pads the root layout by the
        // status and navigation bar heights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_main);
        // The service is started before the pages are built, ahead of any preview request that
        // their rows broadcast.
        startService(new Intent(this, PlayRingtoneService.class));
        initUI();
    }

    private void initUI() {
        rootLayout = (CoordinatorLayout)findViewById(R.id.root_layout);
        rootLayout.setPadding(0, Utils.getStatusBarHeight(this), 0, Utils.getNavigationBarHeight(this));

        imPosition = (ImageView)findViewById(R.id.im_position);
        myViewPager = (ViewPager)findViewById(R.id.my_viewpager);

        fragments.add(new RingtoneFragment());
        fragments.add(new NotiSoundFragment());


        // The adapter receives this same list, so the pager shows exactly the two fragments added
        // just above, in that order.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager(),fragments,MainActivity.this);
        myViewPager.setAdapter(mAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so neither list is rebuilt
        // when swiping back.
        myViewPager.setOffscreenPageLimit(2);

        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each known position swaps the indicator image and stops any preview; any other
                // position does nothing, which cannot happen with two pages.
                switch (position){
                    case 0:
                        imPosition.setImageResource(R.drawable.position_0);
                        sendBroadcast(new Intent(Constants.Intents.STOP_RINGTONE));
                        break;
                    case 1:
                        imPosition.setImageResource(R.drawable.position_1);
                        sendBroadcast(new Intent(Constants.Intents.STOP_RINGTONE));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
