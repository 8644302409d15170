/*
 * Binds notification-sound entries to list rows; each row has a preview toggle and a button that
 * installs the sound as the notification tone. Previews are requested through PLAY_RINGTONE and
 * STOP_RINGTONE broadcasts that carry the sound's resource id in the "res" extra, while the
 * adapter keeps a playing flag on each entry that drives the row icons. On Android M and later,
 * installing needs both permission to write system settings and permission to write external
 * storage: dialogs ask for whichever is missing, and Utils.saveNotification runs only once both
 * are held, followed by a dialog reporting its result. updatePlayingStateWhenDone clears every
 * flag.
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
import syvinor.com.os.ringtones.sounds.object.NotiSoundObject;
import syvinor.com.os.ringtones.sounds.utils.Constants;
import syvinor.com.os.ringtones.sounds.utils.Utils;

public class NotiSoundAdapter extends RecyclerView.Adapter<NotiSoundAdapter.ViewHolder>{

    /**
     * The constructor replaces this empty list with the caller's list by reference, so the playing
     * flags changed here are also seen by whoever holds that list.
     */
    private ArrayList<NotiSoundObject> list = new ArrayList<>();
    /**
     * Used as the dialog context and for startActivity and requestPermissions; broadcasts go
     * through its application context.
     */
    private Activity mActivity;

    public NotiSoundAdapter(Activity mActivity, ArrayList<NotiSoundObject> list){
        this.mActivity = mActivity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noti_sound,parent,false));
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only the first row shows the header; holders are reused, so the else branch hides a
        // header left visible by an earlier binding.
        if(position == 0){
            holder.headerView.setVisibility(View.VISIBLE);
        }else {
            holder.headerView.setVisibility(View.GONE);
        }

        holder.tvName.setText(list.get(position).getName());
        holder.tvDuration.setText(list.get(position).getDuration()+" giây");

        // Both branches set the icon and the circle indicator, because a recycled holder still
        // shows the state of the row it last displayed.
        if(list.get(position).isPlaying()){
            holder.imCirclePlay.setVisibility(View.VISIBLE);
            holder.imTryPlay.setImageResource(R.drawable.ic_stop);

        }else {
            holder.imCirclePlay.setVisibility(View.GONE);
            holder.imTryPlay.setImageResource(R.drawable.ic_play);
        }


        holder.imTryPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the entry's flag, not the icon. Starting sets the flag,
                // broadcasts the play request, and then updatePlayingState clears every other
                // entry and rebinds all rows; that rebind is what shows this row's circle
                // indicator.
                if(!list.get(position).isPlaying()){
                    holder.imTryPlay.setImageResource(R.drawable.ic_stop);
                    list.get(position).setPlaying(true);
                    Intent i = new Intent(Constants.Intents.PLAY_RINGTONE);
                    // The receiver of the broadcast has to read the resource id under this same
                    // "res" key.
                    i.putExtra("res",list.get(position).getResource());
                    mActivity.getApplicationContext().sendBroadcast(i);
                    updatePlayingState(list.get(position).getResource());

                }else {
                    // Stopping updates only this row's views and flag with no full rebind; the
                    // stop broadcast carries the resource id as well.
                    holder.imCirclePlay.setVisibility(View.GONE);
                    holder.imTryPlay.setImageResource(R.drawable.ic_play);
                    list.get(position).setPlaying(false);
                    Intent i = new Intent(Constants.Intents.STOP_RINGTONE);
                    i.putExtra("res",list.get(position).getResource());
                    mActivity.getApplicationContext().sendBroadcast(i);
                }
            }
        });

        holder.imSetSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below M no runtime check is made and the save is tried at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Write-settings access cannot be asked for with requestPermissions; the user
                    // grants it on the system screen opened for this package by
                    // ACTION_MANAGE_WRITE_SETTINGS.
                    if (!Settings.System.canWrite(mActivity.getApplicationContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mActivity.getPackageName())));
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("Bạn cần cấp quyền ghi cài đặt hệ thống cho ứng dụng.");
                        builder.show();
                    }
                    // This check is independent of the one above, so one click can show both
                    // dialogs when both permissions are missing.
                    if (Utils.checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, mActivity.getApplicationContext()) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialogs do not block: the combined check below runs straight
                                // away, so a save happens only on a click made after both
                                // permissions are held. The result of this request, with code 12,
                                // goes to the activity.
                                mActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("Bạn cần cấp quyền ghi bộ nhớ trong cho ứng dụng để lưu lại âm thanh thông báo vào bộ nhớ.");
                        builder.show();
                    }
                    // Both permissions are checked again here; when either is still missing, the
                    // click ends after the dialogs above.
                    if(Settings.System.canWrite(mActivity.getApplicationContext()) && Utils.checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, mActivity.getApplicationContext()) == PackageManager.PERMISSION_GRANTED){
                        // saveNotification reports success as a boolean, and a dialog with a
                        // single dismiss button shows the outcome either way.
                        boolean res = Utils.saveNotification(list.get(position).getResource(), mActivity);
                        if(!res){
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setPositiveButton("Xong", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setMessage("Cài đặt âm thanh thông báo không thành công");
                            builder.show();
                        }else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setPositiveButton("Xong", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setMessage("Cài đặt âm thanh thông báo thành công");
                            builder.show();
                        }
                    }
                }else {
                    boolean res = Utils.saveNotification(list.get(position).getResource(), mActivity);
                    if(!res){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setPositiveButton("Xong", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("Cài đặt âm thanh thông báo không thành công");
                        builder.show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setPositiveButton("Xong", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("Cài đặt âm thanh thông báo thành công");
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
     * Looks up the row's views once per inflated row, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private View headerView;
        private ImageView imCirclePlay;
        private TextView tvName;
        private TextView tvDuration;
        private ImageView imTryPlay;
        private ImageView imSetSound;

        public ViewHolder(View itemView) {
            super(itemView);

            headerView = itemView.findViewById(R.id.header_view_noti);
            imCirclePlay = (ImageView)itemView.findViewById(R.id.im_circle_play);
            tvName = (TextView)itemView.findViewById(R.id.tv_item_name_noti);
            tvDuration = (TextView)itemView.findViewById(R.id.tv_item_duration_noti);
            imTryPlay = (ImageView)itemView.findViewById(R.id.im_try_listen_noti);
            imSetSound = (ImageView)itemView.findViewById(R.id.im_set_noti_sound);
        }
    }

    /**
     * Marks every entry whose resource equals res as playing, clears all others, then rebinds
     * every row. Example: with entries A, B and C and A playing, starting B leaves A false, B true
     * and C false, so after the rebind only B's row shows the stop icon and circle.
     */
    private void updatePlayingState(int res){
        for(NotiSoundObject object : list){
            if(object.getResource() == res)
                object.setPlaying(true);
            else
                object.setPlaying(false);
        }
        notifyDataSetChanged();

    }

    /**
     * Clears every playing flag and rebinds all rows; no broadcast is sent, so this only resets
     * what the list shows.
     */
    public void updatePlayingStateWhenDone(){

        for(NotiSoundObject object : list){
            object.setPlaying(false);
        }
        notifyDataSetChanged();
    }
}
