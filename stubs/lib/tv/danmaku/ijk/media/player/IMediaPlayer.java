/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player): the player interface with the
 * members and listeners this app calls. Written from the app's calls; AndroidMediaPlayer does the work.
 */
package tv.danmaku.ijk.media.player;

import java.io.IOException;

public interface IMediaPlayer {

    void setDataSource(String path) throws IOException;

    String getDataSource();

    void prepareAsync();

    void start();

    boolean isPlaying();

    /** Duration in milliseconds. */
    long getDuration();

    void reset();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
