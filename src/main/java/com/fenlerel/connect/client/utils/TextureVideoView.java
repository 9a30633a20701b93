/*
 * Plays a video through a TextureView and pans it so chosen points of the frame sit at the view's
 * centre over time. Playback starts only when four conditions hold: a data source is set, the
 * asynchronous prepare has finished, a surface is available and play has been requested.
 * startPlayback, onPrepared and onSurfaceTextureAvailable each recheck these conditions, so the
 * order in which they arrive does not matter. Size callbacks record the frame size and may add
 * keyframes, and each rendered frame advances through the keyframe list, applying a cover-scale
 * transform through setCenter. Detaching from the window releases the player and clears every
 * flag.
 */
package com.fenlerel.connect.client.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.util.ArrayList;

import app.util.RectMatrix;

import account.ui.VideoViewListener;

public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Created or reset by resetPlayer, and released and set to null on detach, so the accessor
     * methods below need an attached view.
     */
    public MediaPlayer mediaPlayer;

    public VideoSizeListener videoSizeListener;
    public PlaybackListener playbackListener;

    /**
     * Readiness flags that startPlayback checks together. resetPlayer clears prepared and
     * playRequested, and onDetachedFromWindow clears all four.
     */
    public boolean dataSourceSet;
    public boolean prepared;
    public boolean surfaceReady;
    public boolean playRequested;

    /**
     * Frame size in pixels as reported by the size-changed callback; zero until then.
     */
    public float videoWidth;
    public float videoHeight;

    public interface VideoSizeListener
    {

    }

    public interface PlaybackListener
    {
        void onReady();

        void onCompletion();
    }

    public static final class Keyframe
    {
        public int time;
        public PointF point;

        public Keyframe(int time, PointF point)
        {
            this.time = time;
            this.point = point;
        }
    }

    public enum State
    {
        UNINITIALIZED,
        PLAY,
        STOP,
        PAUSE,
        END
    }

    public State state;

    /**
     * Keyframes must be in ascending time order. keyframeIndex points at the next one not yet
     * applied.
     */
    public ArrayList<Keyframe> keyframes = new ArrayList<>();
    public int keyframeIndex;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resetPlayer();
        setSurfaceTextureListener(this);
    }

    public void setDataSource(String path) {
        // Resetting first returns the player to its idle state, which MediaPlayer requires before
        // a new data source is set.
        resetPlayer();
        try
        {
            mediaPlayer.setDataSource(path);
            dataSourceSet = true;
            attachListeners();
        }
        catch (IOException ioe )
        {
            ioe.getMessage();
        }
    }

    public void setDataSource(AssetFileDescriptor afd ) {
        resetPlayer();
        try
        {
            // The offset and length select the asset's bytes inside the file the descriptor points
            // to.
            long start = afd.getStartOffset();
            long length = afd.getLength();
            mediaPlayer.setDataSource( afd.getFileDescriptor() , start , length );
            dataSourceSet = true;
            attachListeners();
        }
        catch (IOException ioe )
        {
            ioe.getMessage();
        }
    }

    public int getDuration( ) {
        return mediaPlayer.getDuration();
    }

    public int getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public float getVideoHeight() {
        return videoHeight;
    }

    public float getVideoWidth() {
        return videoWidth;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // Playback may have been requested before the surface existed; this is one of the places
        // where that deferred start happens.
        Surface s = new Surface(surface);
        mediaPlayer.setSurface(s);
        surfaceReady = true;
        if (dataSourceSet && playRequested && prepared)
            startPlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
        // Runs once per rendered frame, so keyframes are applied at frame granularity.
        advanceKeyframe();
    }

    public void setLooping(boolean looping) { mediaPlayer.setLooping(looping); }

    public void setMediaPlayerListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setVideoSizeListener(VideoSizeListener sizeListener) {
        this.videoSizeListener = sizeListener;
    }

    public void advanceKeyframe()
    {
        // At most one keyframe is applied per call, and only once playback has reached its time.
        // With keyframes at 0 and 800 ms, the first applies on the first check. Frames before 800
        // ms return early, a frame at 810 ms applies the second, and later calls return at once.
        if (keyframeIndex >= keyframes.size())
            return;
        Keyframe keyframe = keyframes.get(keyframeIndex);
        if (keyframe.time > getPosition())
            return;
        keyframeIndex++;
        setCenter(keyframe.point);
    }

    @SuppressWarnings("SameParameterValue")
    private void setCenter(PointF sourcePoint)
    {
        // Scale the video to cover the view while keeping its aspect ratio
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        float videoWidth = getVideoWidth();
        float videoHeight = getVideoHeight();
        float destWidth;
        float destHeight;
        // Compares aspect ratios: a wider video fills the height and overflows sideways. For
        // example, a 1920x1080 video in a 1080x1920 view gives destHeight 1920 and destWidth about
        // 3413, so dest starts near x = -1167.
        if (videoWidth / videoHeight > bounds.width() / bounds.height())
        {
            destHeight = bounds.height();
            destWidth = videoWidth * destHeight / videoHeight;
        }
        else
        {
            destWidth = bounds.width();
            destHeight = videoHeight * destWidth / videoWidth;
        }
        RectF dest = new RectF(
                bounds.centerX() - destWidth / 2,
                bounds.centerY() - destHeight / 2,
                bounds.centerX() + destWidth / 2,
                bounds.centerY() + destHeight / 2);

        // Built from bounds and dest; used as the scaling step in both chains below.
        Matrix pan = RectMatrix.createMatrix(bounds, dest);

        // Map the point from video coordinates to view coordinates
        Matrix[] matrix1 =
                {
                        RectMatrix.createMatrix(
                                new RectF(0, 0, getVideoWidth(), getVideoHeight()),
                                bounds),
                        pan
                };
        // The first step maps video pixels onto the view bounds and the second applies pan. Null
        // entries are skipped, and postConcat applies the steps in array order.
        Matrix temp = new Matrix();
        for (Matrix m : matrix1)
        {
            if (m != null)
                temp.postConcat(m);
        }
        float[] points = new float[2];
        points[0] = sourcePoint.x;
        points[1] = sourcePoint.y;
        temp.mapPoints(points);

        PointF videoCenter = new PointF(points[0], points[1]);

        // Translate so that the mapped point lands on the view centre
        float[] src = { videoCenter.x, videoCenter.y };
        // Integer division, so an odd width rounds the target down; a width of 1081 gives 540.
        float[] dst = { getWidth() / 2, getHeight() / 2 };
        Matrix centerOnWindowCenter = new Matrix();
        // With a single point pair, setPolyToPoly yields a pure translation from the mapped point
        // to the centre.
        centerOnWindowCenter.setPolyToPoly(src, 0, dst, 0, 1);

        Matrix[] matrix2 =
                {
                        pan,
                        centerOnWindowCenter
                };
        Matrix temp2 = new Matrix();
        for (Matrix m : matrix2)
        {
            if (m != null)
                temp2.postConcat(m);
        }
        // The final transform scales with pan, then shifts the keyframe point onto the centre.
        setTransform(temp2);
    }

    public void resetPlayer()
    {
        // reset() reuses the existing native player. A new one is created only on first
        // construction or after a detach released the old one.
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
        }
        else
        {
            mediaPlayer.reset();
        }
        prepared = false;
        playRequested = false;
        state = State.UNINITIALIZED;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // After a detach the player is recreated here, but dataSourceSet was cleared, so
        // setDataSource must be called again before playback.
        if (mediaPlayer == null)
            resetPlayer();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        dataSourceSet = false;
        prepared = false;
        surfaceReady = false;
        playRequested = false;
        state = State.UNINITIALIZED;
    }

    public void startPlayback()
    {
        // Without a data source, the request is not even recorded.
        if (!dataSourceSet)
            return;
        // The request is recorded before the remaining checks so that onPrepared or
        // onSurfaceTextureAvailable can start playback later.
        playRequested = true;
        if (!prepared)
            return;
        if (!surfaceReady)
            return;
        if (state == State.PLAY)
            return;
        // PAUSE resumes from the current position. END and STOP rewind to 0 first, and
        // UNINITIALIZED starts from the beginning.
        if (state == State.PAUSE)
        {
            state = State.PLAY;
            mediaPlayer.start();
        }
        else if (state == State.END || state == State.STOP)
        {
            state = State.PLAY;
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
        else
        {
            state = State.PLAY;
            mediaPlayer.start();
        }
    }

    public void attachListeners()
    {
        try
        {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
            {
                @Override
                public void onVideoSizeChanged(MediaPlayer player, int width, int height)
                {
                    // The sizes are stored before any keyframe is applied, because setCenter
                    // divides by them.
                    videoWidth = width;
                    videoHeight = height;
                    if (videoSizeListener != null)
                    {
                        // Two keyframes: at the start and at 160/1200 of the duration
                        VideoViewListener listener = (VideoViewListener) videoSizeListener;
                        float centerY = height / 2.0F;
                        listener.view.keyframes.add(new Keyframe(0, new PointF(5.0F * width / 11.0F, centerY)));
                        // For example, a 6000 ms video gives 6000 * 160 / 1200 = 800 ms.
                        int secondTime = (int) (listener.view.getDuration() * 160 / 1200.0F);
                        listener.view.keyframes.add(new Keyframe(secondTime, new PointF(width * 1.0F / 3.0F, centerY)));
                    }

                    // Applies the time-0 keyframe at once while the position is still at the
                    // start.
                    advanceKeyframe();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer player)
                {
                    // END makes the next startPlayback seek back to 0.
                    state = State.END;
                    if (playbackListener != null)
                        playbackListener.onCompletion();
                }
            });
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {

                @Override
                public void onPrepared(MediaPlayer player)
                {
                    // prepared must be true before startPlayback runs, because startPlayback
                    // returns early otherwise.
                    prepared = true;
                    if (playRequested && surfaceReady)
                        startPlayback();

                    // onReady fires even when playback has not been started.
                    if (playbackListener != null)
                        playbackListener.onReady();
                }
            });

        }
        catch (IllegalArgumentException e)
        {
            e.getMessage();
        }
        catch (SecurityException e)
        {
            e.getMessage();
        }
        catch (IllegalStateException e)
        {
            e.toString();
        }
    }
}
