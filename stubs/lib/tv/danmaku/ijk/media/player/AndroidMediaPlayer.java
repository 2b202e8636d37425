/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player): AndroidMediaPlayer, a thin
 * layer over android.media.MediaPlayer that reports to the IMediaPlayer listeners.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.io.IOException;

public class AndroidMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mInternalMediaPlayer;
    private String mDataSource;

    public AndroidMediaPlayer() {
        mInternalMediaPlayer = new MediaPlayer();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mDataSource = path;
        // A file: URI is passed to MediaPlayer unchanged in this stub, whereas ijkplayer's
        // AndroidMediaPlayer passes only the path part of such a URI.
        mInternalMediaPlayer.setDataSource(path);
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() {
        mInternalMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mInternalMediaPlayer.start();
    }

    @Override
    public boolean isPlaying() {
        return mInternalMediaPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        return mInternalMediaPlayer.getDuration();
    }

    @Override
    public void reset() {
        mInternalMediaPlayer.reset();
        mDataSource = null;
    }

    @Override
    public void release() {
        mInternalMediaPlayer.release();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mInternalMediaPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mInternalMediaPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mInternalMediaPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }
}
