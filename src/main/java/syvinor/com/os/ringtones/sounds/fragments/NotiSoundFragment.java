/*
 * Shows the stored notification sounds in a vertical RecyclerView whose toolbar slides away on
 * scroll. onCreateView inflates the layout and wires the adapter to the fragment's list. It then
 * starts a background load from DBManager that refills that list, and registers a receiver that
 * tells the adapter playback is done. onPause resets the adapter's playing state and broadcasts
 * STOP_RINGTONE, and onDestroy unregisters the receiver. DBManager.init must already have run,
 * since the load calls into it.
 */
package syvinor.com.os.ringtones.sounds.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import syvinor.com.os.ringtones.sounds.R;
import syvinor.com.os.ringtones.sounds.adapter.NotiSoundAdapter;
import syvinor.com.os.ringtones.sounds.custom.HidingScrollListener;
import syvinor.com.os.ringtones.sounds.database.DBManager;
import syvinor.com.os.ringtones.sounds.object.NotiSoundObject;
import syvinor.com.os.ringtones.sounds.utils.Constants;

public class NotiSoundFragment extends Fragment {
    /**
     * The adapter keeps this same instance, so loads change its contents instead of assigning a
     * new list.
     */
    private ArrayList<NotiSoundObject> list = new ArrayList<>();
    private Context mContext;
    private RecyclerView notiRecycler;
    private Toolbar notiSoundToolbar;
    private NotiSoundAdapter adapter;

    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, kept for registering, unregistering and sending broadcasts. The
        // receiver must be unregistered with this same context.
        mContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_noti_sound, container, false);

        initUI(v);
        initRecyclerView();

        new AsyncTask<Void, Void, ArrayList<NotiSoundObject>>() {
            @Override
            protected ArrayList<NotiSoundObject> doInBackground(Void... params) {
                // The database is read off the main thread. onPostExecute puts the rows into the
                // same list instance the adapter holds, in place of earlier ones, and notifies on
                // the main thread.
                return DBManager.INSTANCE.getNotiList();
            }

            @Override
            protected void onPostExecute(ArrayList<NotiSoundObject> result) {
                super.onPostExecute(result);
                list.clear();
                list.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                adapter.notifyDataSetChanged();
            }
        }.execute();

        IntentFilter filter = new IntentFilter(Constants.Intents.PLAY_RINGTONE_DONE);

        // onCreateView can run again for the same fragment when its view is rebuilt, such as on
        // return from the back stack. The earlier receiver is removed first so only one stays
        // registered.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Constants.Intents.PLAY_RINGTONE_DONE)){
                    adapter.updatePlayingStateWhenDone();
                }
            }
        };

        mContext.registerReceiver(mReceiver,filter);
        return v;
    }

    private void initUI(View v) {
        notiRecycler = (RecyclerView) v.findViewById(R.id.noti_recycler);
        notiSoundToolbar = (Toolbar) v.findViewById(R.id.noti_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(notiSoundToolbar);
    }

    private void initRecyclerView() {
        // The adapter receives the list while it is still empty; the load's notifyDataSetChanged
        // shows the rows later.
        adapter = new NotiSoundAdapter(getActivity(), list);
        notiRecycler.setAdapter(adapter);
        notiRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that changes to the list's contents do not change the view's own
        // size.
        notiRecycler.setHasFixedSize(true);
        notiRecycler.setOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                hideViews();
            }

            @Override
            public void onShow() {
                showViews();
            }
        });
    }

    private void hideViews() {
        // Moves the toolbar up by its full height so it leaves view. A ViewPropertyAnimator starts
        // on its own, so no start call is needed.
        notiSoundToolbar.animate().translationY(-notiSoundToolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showViews() {
        // Brings the toolbar back to its laid-out place, slowing toward the end.
        notiSoundToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    @Override
    public void onPause() {
        // The adapter's playing state is cleared before STOP_RINGTONE is sent, so leaving the
        // screen resets the rows and asks for playback to stop.
        Intent i = new Intent(Constants.Intents.STOP_RINGTONE);
        adapter.updatePlayingStateWhenDone();
        mContext.sendBroadcast(i);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the receiver would stay registered on the application context after the
        // fragment is gone.
        if (mReceiver != null){
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
