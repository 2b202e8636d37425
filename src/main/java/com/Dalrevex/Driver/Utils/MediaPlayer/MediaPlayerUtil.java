package com.Dalrevex.Driver.Utils.MediaPlayer;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerUtil {
    public static MediaPlayer player;
    public static Context context;

    public static void PlayAudio(Context Activity, int RaId) {
        // Held statically until playback completes or StopPLay runs.
        MediaPlayerUtil.context = Activity;
        // Only one clip plays at a time, and a new call releases the previous player.
        if (player != null) {
            player.release();
            player = null;
        }
        player = MediaPlayer.create(Activity, RaId);
        player.setLooping(false);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears the statics after playback, so a later StopPLay does nothing.
                mp.release();
                player = null;
                context = null;
            }
        });
        player.start();
    }

    public static void StopPLay() {
        if (player != null) {
            player.release();
            player = null;
            context = null;
        }
    }
}
