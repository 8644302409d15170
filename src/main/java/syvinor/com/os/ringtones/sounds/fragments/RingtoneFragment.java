/*
 * Lists the stored ringtones in a vertical RecyclerView and slides its toolbar out of view while
 * the user scrolls down. onCreateView builds the views, hands the fragment's list to
 * RingtoneAdapter, and fills that list from DBManager on a background thread. It also registers a
 * receiver that resets the adapter when a PLAY_RINGTONE_DONE broadcast arrives. Pausing clears the
 * playing state and broadcasts STOP_RINGTONE, and destruction removes the receiver. DBManager.init
 * must have been called before this loads.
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
import syvinor.com.os.ringtones.sounds.adapter.RingtoneAdapter;
import syvinor.com.os.ringtones.sounds.custom.HidingScrollListener;
import syvinor.com.os.ringtones.sounds.database.DBManager;
import syvinor.com.os.ringtones.sounds.object.RingtoneObject;
import syvinor.com.os.ringtones.sounds.utils.Constants;

public class RingtoneFragment extends Fragment {
    /**
     * This one instance is shared with the adapter; the load clears and refills it so the adapter
     * sees the new rows.
     */
    private ArrayList<RingtoneObject> list = new ArrayList<>();
    private Context mContext;
    private Toolbar ringtoneToolbar;
    private RecyclerView ringtoneRecycler;
    private RingtoneAdapter adapter;
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, used for the receiver and for broadcasts. Registration in
        // onCreateView and removal in onDestroy must use this same context.
        mContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ring_tone, container, false);

        initUI(v);
        initRecyclerView();

        new AsyncTask<Void, Void, ArrayList<RingtoneObject>>() {
            @Override
            protected ArrayList<RingtoneObject> doInBackground(Void... params) {
                // Runs off the main thread. onPostExecute replaces the contents of the list the
                // adapter holds and calls notifyDataSetChanged, both on the main thread.
                return DBManager.INSTANCE.getRingtoneList();
            }

            @Override
            protected void onPostExecute(ArrayList<RingtoneObject> result) {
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
        // A rebuilt view calls onCreateView again on the same fragment, so a receiver left from
        // the previous view is unregistered before a new one is made.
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
        ringtoneRecycler = (RecyclerView) v.findViewById(R.id.ringtone_recycler);
        ringtoneToolbar = (Toolbar) v.findViewById(R.id.ringtone_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(ringtoneToolbar);
    }

    private void initRecyclerView() {
        // Created with the empty list; rows appear when the background load calls
        // notifyDataSetChanged.
        adapter = new RingtoneAdapter(getActivity(), list);
        ringtoneRecycler.setAdapter(adapter);
        ringtoneRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The view's size does not depend on how many rows the list holds.
        ringtoneRecycler.setHasFixedSize(true);
        ringtoneRecycler.setOnScrollListener(new HidingScrollListener() {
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
        // Slides the toolbar up by its own height, accelerating. The animation starts without an
        // explicit start call.
        ringtoneToolbar.animate().translationY(-ringtoneToolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showViews() {
        // Returns the toolbar to translation 0, its laid-out position.
        ringtoneToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    @Override
    public void onPause() {
        // Runs before the fragment loses focus. It resets the adapter first, then asks for any
        // playing ringtone to stop.
        Intent i = new Intent(Constants.Intents.STOP_RINGTONE);
        adapter.updatePlayingStateWhenDone();
        mContext.sendBroadcast(i);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the application context, which outlives this fragment, so
        // it is removed here.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
