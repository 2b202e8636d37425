/*
 * Plays one raw audio resource at a time through a shared static MediaPlayer and releases any
 * earlier clip first. When playback completes or StopPLay runs, the player is released and both
 * static fields are cleared. ReleasePlayer separately tears down a player that the caller
 * supplies.
 */
package com.Dalrevex.Driver.Utils.MediaPlayer;

import android.content.Context;
import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerUtil {
    public static MediaPlayer player;
    public static Context context;

    public static void PlayAudio(Context Activity, int RaId) {
        MediaPlayerUtil.context = Activity;
        if (player != null) {
            player.release();
            player = null;
        }
        // MediaPlayer.create prepares the player synchronously and returns null when the resource
        // cannot be prepared.
        player = MediaPlayer.create(Activity, RaId);
        player.setLooping(false);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing the static fields here means a later StopPLay finds nothing left to
                // release.
                mp.release();
                player = null;
                context = null;
            }
        });
        player.start();
    }

    // Releases a screen's clip player when the screen is destroyed. A player that was already
    // released throws on reset, which is ignored.
    public static void ReleasePlayer(IMediaPlayer player) {
        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void StopPLay() {
        if (player != null) {
            player.release();
            player = null;
            context = null;
        }
    }
}
