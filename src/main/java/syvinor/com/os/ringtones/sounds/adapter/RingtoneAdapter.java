/*
 * Binds ringtone entries to list rows; each row has a preview toggle and a button that installs
 * the sound as the ringtone. A preview is started or stopped by a PLAY_RINGTONE or STOP_RINGTONE
 * broadcast holding the ringtone's resource id under the "res" key, and each entry carries a
 * playing flag that decides which row shows the stop icon and the playing indicator. On Android M
 * and later, Utils.saveRingtones is called only when the app may write both system settings and
 * external storage; otherwise dialogs lead the user to grant what is missing. Either way the
 * outcome of saving is shown in a dismissable dialog.
 */
package syvinor.com.os.ringtones.sounds.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import syvinor.com.os.ringtones.sounds.R;
import syvinor.com.os.ringtones.sounds.object.RingtoneObject;
import syvinor.com.os.ringtones.sounds.utils.Constants;
import syvinor.com.os.ringtones.sounds.utils.Utils;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ViewHolder>{

    /**
     * Replaced in the constructor by the caller's list itself, not a copy, so flag changes made
     * here reach the caller's list too.
     */
    private ArrayList<RingtoneObject> list = new ArrayList<>();
    /**
     * Serves as the dialog context and for startActivity and requestPermissions; broadcasts are
     * sent through its application context.
     */
    private Activity mActivity;

    public RingtoneAdapter(Activity mActivity, ArrayList<RingtoneObject> list){
        this.mActivity = mActivity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvDuration.setText(list.get(position).getDuration()+" giây");
        // The header belongs only above the first row; the else branch is needed because recycled
        // holders may still show it.
        if(position == 0){
            holder.headerView.setVisibility(View.VISIBLE);
        }else {
            holder.headerView.setVisibility(View.GONE);
        }

        holder.tvName.setText(list.get(position).getNameRingtone());

        // Icon and playing indicator are both set on every bind, so a reused holder never keeps
        // the state of its previous row.
        if(list.get(position).isPlaying()){
            holder.imTryListen.setImageResource(R.drawable.ic_stop);
            holder.imPlaying.setVisibility(View.VISIBLE);
        }else {
            holder.imTryListen.setImageResource(R.drawable.ic_play);
            holder.imPlaying.setVisibility(View.GONE);
        }

        holder.imTryListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decided by the entry's flag. On start, updatePlayingState runs after the
                // broadcast, clearing every other entry's flag and rebinding the whole list, which
                // is also when this row's playing indicator appears.
                if(!list.get(position).isPlaying()){
                    holder.imTryListen.setImageResource(R.drawable.ic_stop);
                    list.get(position).setPlaying(true);

                    Intent i = new Intent(Constants.Intents.PLAY_RINGTONE);
                    // Whatever receives this broadcast looks the resource id up under the same
                    // "res" key.
                    i.putExtra("res",list.get(position).getResRingtone());
                    mActivity.getApplicationContext().sendBroadcast(i);
                    updatePlayingState(list.get(position).getResRingtone());

                }else {
                    // The stop path changes only this row's views and flag and does not rebind the
                    // list; the resource id is sent along too.
                    holder.imPlaying.setVisibility(View.GONE);
                    holder.imTryListen.setImageResource(R.drawable.ic_play);
                    list.get(position).setPlaying(false);
                    Intent i = new Intent(Constants.Intents.STOP_RINGTONE);
                    i.putExtra("res",list.get(position).getResRingtone());
                    mActivity.getApplicationContext().sendBroadcast(i);
                }
            }
        });

        holder.imSetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before M nothing is checked at runtime and the ringtone is saved directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Write-settings access has no runtime request; the dialog sends the user to
                    // the system screen for this package opened by ACTION_MANAGE_WRITE_SETTINGS.
                    if (!Settings.System.canWrite(mActivity)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mActivity.getPackageName())));
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("Bạn cần cấp quyền ghi cài đặt hệ thống để cho phép ứng dụng cài đặt nhac chuông!");
                        builder.show();
                    }
                    // Checked separately from write-settings access, so both dialogs can appear
                    // for one click when neither permission is held.
                    if (Utils.checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, mActivity.getApplicationContext()) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 12; the answer goes to the activity. Because the
                                // dialogs return at once, the check below still fails on this
                                // click, and a later click is needed to save.
                                mActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("Bạn cần cấp quyền ghi bộ nhớ trong cho ứng dụng để lưu lại nhạc chuông vào bộ nhớ.");
                        builder.show();
                    }
                    // Saving proceeds only when both permissions are held at this moment.
                    if(Settings.System.canWrite(mActivity.getApplicationContext()) && Utils.checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, mActivity.getApplicationContext()) == PackageManager.PERMISSION_GRANTED){
                        // saveRingtones returns whether it succeeded, and the matching dialog with
                        // a single dismiss button is shown.
                        boolean res = Utils.saveRingtones(list.get(position).getResRingtone(), mActivity);
                        if(!res){
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setPositiveButton("Xong", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setMessage("Cài đặt nhạc chuông không thành công");
                            builder.show();
                        }else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setPositiveButton("Xong", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setMessage("Cài đặt nhạc chuông thành công");
                            builder.show();
                        }
                    }
                }else {
                    boolean res = Utils.saveRingtones(list.get(position).getResRingtone(), mActivity);
                    if(!res){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setPositiveButton("Xong", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("Cài đặt nhạc chuông không thành công");
                        builder.show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setPositiveButton("Xong", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("Cài đặt nhạc chuông thành công");
                        builder.show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, for reuse on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private View headerView;
        private TextView tvName;
        private TextView tvDuration;
        private ImageView imTryListen;
        private ImageView imSetRingtone;
        private ImageView imPlaying;
        public ViewHolder(View itemView) {
            super(itemView);

            headerView = itemView.findViewById(R.id.header_view);
            tvName = (TextView)itemView.findViewById(R.id.tv_item_name);
            tvDuration = (TextView)itemView.findViewById(R.id.tv_item_duration);
            imTryListen = (ImageView)itemView.findViewById(R.id.im_try_listen);
            imSetRingtone = (ImageView)itemView.findViewById(R.id.im_set_ringtone);
            imPlaying = (ImageView)itemView.findViewById(R.id.im_circle_play_ringtone);
        }
    }

    /**
     * Sets the flag only on entries whose resource equals res and clears it everywhere else, then
     * rebinds all rows. Example: entries X, Y and Z with Z playing; starting X gives X true and Y
     * and Z false, so only X's row keeps the stop icon and indicator.
     */
    private void updatePlayingState(int res){
        for(RingtoneObject object : list){
            if(object.getResRingtone() == res)
                object.setPlaying(true);
            else
                object.setPlaying(false);
        }
        notifyDataSetChanged();

    }

    /**
     * Resets every entry to not playing and rebinds the list; it sends no broadcast, so only the
     * displayed state changes.
     */
    public void updatePlayingStateWhenDone(){

        for(RingtoneObject object : list){
            object.setPlaying(false);
        }
        notifyDataSetChanged();
    }
}
