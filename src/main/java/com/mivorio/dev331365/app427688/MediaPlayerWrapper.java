/*
 * Wraps an Android MediaPlayer and mirrors its lifecycle in a volatile PlayerState2 field, so
 * calls can be checked before they reach the player. Each public command first records itself
 * through beginOperation, then asks PlayerCommand whether it is allowed in the current state;
 * commands throw IllegalStateException when it is not, and queries return a neutral value.
 * Prepared, completion and error callbacks come back through the adapter classes, which update
 * state before forwarding to optional listeners. For http, https and rtsp sources the wrapper
 * keeps its own clock in startTime and elapsedOffset, which getCurrentPosition uses while the
 * stream still reports position 0. release drops the player, and recreate builds a fresh one with
 * the same handlers.
 */
package com.mivorio.dev331365.app427688;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper
{
    PlayerHolder holder;

    /**
     * Describes the current source; dataSource is filled only for path or URL sources, and
     * recreate resets both fields.
     */
    DataSourceType sourceType = DataSourceType.NONE;
    String dataSource = "";

    /**
     * True for a streaming URL source; it is cleared once the player reports a nonzero position.
     */
    boolean streaming;
    /**
     * Wall-clock milliseconds when playback last started, or 0 while the local clock is stopped.
     */
    long startTime;
    /**
     * Milliseconds already played before startTime; pause adds to it and seekTo replaces it.
     */
    long elapsedOffset;

    MediaPlayer.OnPreparedListener preparedListener;
    /**
     * The internal adapters go on every MediaPlayer; the package-visible listener fields are what
     * they forward to.
     */
    private MediaPlayer.OnPreparedListener preparedHandler = new PreparedAdapter(this);

    MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnCompletionListener completionHandler = new CompletionAdapter(this);

    MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnErrorListener errorHandler = new ErrorAdapter(this);

    MediaPlayer.OnInfoListener infoListener;

    MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    private StateListener stateListener;

    private PlaybackListener playbackListener;

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

    /**
     * Last tracked command; like state, it is volatile so reads from other threads see the latest
     * write.
     */
    volatile PlayerCommand operation = PlayerCommand.NONE;
    MediaPlayer mediaPlayer;
    volatile PlayerState2 state = PlayerState2.IDLE;

    MediaPlayerWrapper()
    {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedHandler);
        mediaPlayer.setOnCompletionListener(completionHandler);
        mediaPlayer.setOnErrorListener(errorHandler);
    }

    private boolean isPreparing()
    {
        return (state == PlayerState2.PREPARING);
    }

    /**
     * Replaces the player with a new idle one and forgets the data source, so the wrapper is
     * usable again after release or an error; the three adapters are always reattached, and
     * optional listeners only when set.
     */
    public final void recreate()
    {
        // a player that is still preparing is released on a background thread
        if (isPreparing())
            new Thread(new PlayerReleaser(mediaPlayer)).start();
        else
            if (mediaPlayer != null)
                mediaPlayer.release();

        mediaPlayer = new MediaPlayer();
        setState(PlayerState2.IDLE);
        operation = PlayerCommand.NONE;
        if (playbackListener != null)
        {
            PlaybackListener listener = playbackListener;
            PlayerCommand command = PlayerCommand.NONE;
        }

        sourceType = DataSourceType.NONE;
        dataSource = "";

        mediaPlayer.setOnPreparedListener(preparedHandler);
        mediaPlayer.setOnCompletionListener(completionHandler);
        mediaPlayer.setOnErrorListener(errorHandler);
        if (bufferingUpdateListener != null)
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);

        if (infoListener != null)
            mediaPlayer.setOnInfoListener(infoListener);

        if (seekCompleteListener != null)
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

        if (videoSizeChangedListener != null)
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }

    public final void setVolume(float paramFloat1, float paramFloat2)
    {
        beginOperation(PlayerCommand.SET_VOLUME);
        if (!isAllowed(PlayerCommand.SET_VOLUME))
            throw new IllegalStateException();

        mediaPlayer.setVolume(paramFloat1, paramFloat2);
    }

    public final void seekTo(int position)
    {
        beginOperation(PlayerCommand.SEEK_TO);
        if (!isAllowed(PlayerCommand.SEEK_TO))
            throw new IllegalStateException();
        mediaPlayer.seekTo(position);
        if (streaming)
        {
            elapsedOffset = position;
            startTime = (state == PlayerState2.STARTED ? System.currentTimeMillis() : 0);
        }
    }

    /**
     * Only commands whose isTracked is true replace operation, so untracked queries leave the last
     * tracked command in place.
     */
    final void beginOperation(PlayerCommand operation)
    {
        if (operation.isTracked())
            this.operation = operation;
        if (playbackListener != null)
        {
            PlaybackListener listener = playbackListener;
        }
    }

    final void setState(PlayerState2 newState)
    {
        // Setting the current state again changes nothing.
        if (newState != state)
        {
            if (stateListener != null)
            {
                StateListener listener = stateListener;
            }
            state = newState;
        }
    }

    public final void setDataSource(String dataSource)
    throws IOException
    {
        beginOperation(PlayerCommand.SET_DATA_SOURCE);
        // A source is accepted only in IDLE, so a used wrapper needs reset or recreate first.
        if (state != PlayerState2.IDLE)
            throw new IllegalStateException();
        try
        {
            mediaPlayer.setDataSource(dataSource);
            sourceType = DataSourceType.PATH_OR_URL;
            this.dataSource = dataSource;
            setState(PlayerState2.INITIALIZED);
            // This must run after the state becomes INITIALIZED, because isStreamingUrl returns
            // false while isActive is false.
            streaming = isStreamingUrl();
        }
        catch (IllegalArgumentException runtimeException)
        {
            // Any failure leaves the wrapper in ERROR and rethrows the same exception to the
            // caller.
            setState(PlayerState2.ERROR);
            throw runtimeException;
        }
        catch (IllegalStateException runtimeException)
        {
            setState(PlayerState2.ERROR);
            throw runtimeException;
        }
        catch (IOException runtimeException)
        {
            setState(PlayerState2.ERROR);
            throw runtimeException;
        }
    }

    /**
     * Sets an asset (or part of a file) as the data source.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length)
    throws IOException
    {
        beginOperation(PlayerCommand.SET_DATA_SOURCE);
        if (state != PlayerState2.IDLE)
            throw new IllegalStateException();
        try
        {
            mediaPlayer.setDataSource(fd, offset, length);
            sourceType = DataSourceType.FILE_DESCRIPTOR;
            // A file descriptor source keeps no string and never counts as streaming.
            dataSource = "";
            streaming = false;
            setState(PlayerState2.INITIALIZED);
        }
        catch (IOException | RuntimeException exception)
        {
            setState(PlayerState2.ERROR);
            throw exception;
        }
    }

    public final void prepareAsync()
    {
        beginOperation(PlayerCommand.PREPARE_ASYNC);
        if (!isAllowed(PlayerCommand.PREPARE_ASYNC))
            throw new IllegalStateException();
        // PREPARING is set before the async call; it is what makes release and recreate free the
        // player on a background thread.
        setState(PlayerState2.PREPARING);
        mediaPlayer.prepareAsync();
    }

    /**
     * Starts or resumes playback; a stream's clock starts with it.
     */
    public final void start()
    {
        beginOperation(PlayerCommand.START);
        if (!isAllowed(PlayerCommand.START))
            throw new IllegalStateException();
        mediaPlayer.start();
        // The clock restarts from now, and elapsedOffset keeps the time already played.
        if (streaming)
            startTime = System.currentTimeMillis();
        setState(PlayerState2.STARTED);
    }

    public final void stop()
    {
        beginOperation(PlayerCommand.STOP);
        if (!isAllowed(PlayerCommand.STOP))
            throw new IllegalStateException();
        mediaPlayer.stop();
        // Stopping discards the whole local clock, so a later start counts from zero.
        if (streaming)
        {
            startTime = 0L;
            elapsedOffset = 0L;
        }
        setState(PlayerState2.STOPPED);
    }

    public final int getDuration()
    {
        beginOperation(PlayerCommand.GET_DURATION);
        // When the state does not allow it, this returns -1 instead of throwing.
        return isAllowed(PlayerCommand.GET_DURATION) ? mediaPlayer.getDuration() : -1;
    }

    public final void setLooping(boolean looping)
    {
        beginOperation(PlayerCommand.SET_LOOPING);
        if (!isAllowed(PlayerCommand.SET_LOOPING))
            throw new IllegalStateException();
        mediaPlayer.setLooping(looping);
    }

    public final boolean isActive()
    {
        // STARTED counts only while mediaPlayer.isPlaying() reports true; STOPPED, ERROR, IDLE and
        // the release states are never active.
        return (isPlaying()) || (isPaused()) || (state == PlayerState2.INITIALIZED) || (state == PlayerState2.PREPARING) || (state == PlayerState2.PREPARED) || (state == PlayerState2.PLAYBACK_COMPLETED);
    }

    public final boolean isAllowed(PlayerCommand operation)
    {
        return operation.isAllowedIn(state);
    }

    public final boolean isStreamingUrl()
    {
        if (!isActive() || (sourceType != DataSourceType.PATH_OR_URL))
            return false;

        String str = dataSource;
        boolean streaming = false;
        if (	(str != null) && 
        		(
        				(str.length() > 4) && ("http:".equalsIgnoreCase(str.substring(0, 5))) ||
		                (str.length() > 5) && ("https:".equalsIgnoreCase(str.substring(0, 6))) || 
		                (str.length() > 4) && ("rtsp:".equalsIgnoreCase(str.substring(0, 5)))
		         ))    	
        {
        	streaming = true;
        }

        return streaming;
    }

    public final boolean isPlaying()
    {
        beginOperation(PlayerCommand.IS_PLAYING);
        // This returns false in a disallowed state rather than throwing, so isActive can call it
        // from any state.
        if (!isAllowed(PlayerCommand.IS_PLAYING))
            return false;
        
        boolean playing = mediaPlayer.isPlaying();
        return playing;
    }

    public final boolean isPaused()
    {
        return state == PlayerState2.PAUSED;
    }

    public final void pause()
    {
        beginOperation(PlayerCommand.PAUSE);
        if (!isAllowed(PlayerCommand.PAUSE))
            throw new IllegalStateException();
        mediaPlayer.pause();
        // Only a running clock is folded in: a start at 1000 ms and a pause at 4000 ms add 3000 to
        // elapsedOffset and stop the clock.
        if ((streaming) && (startTime > 0L))
        {
            elapsedOffset += System.currentTimeMillis() - startTime;
            startTime = 0L;
        }
        setState(PlayerState2.PAUSED);
    }

    public final void reset()
    {
        beginOperation(PlayerCommand.RESET);
        // Reset is not gated by isAllowed, so it works from any state, including ERROR.
        mediaPlayer.reset();
        if (streaming)
        {
            startTime = 0L;
            elapsedOffset = 0L;
        }
        setState(PlayerState2.IDLE);
    }
    
    public final synchronized void release()
    {
        // The preparing check is read before the state becomes RELEASING, because afterwards
        // isPreparing would always be false.
        boolean bool = isPreparing();
        beginOperation(PlayerCommand.RELEASE);
        setState(PlayerState2.RELEASING);
        if (bool)
        {
            new Thread(new PlayerReleaser(mediaPlayer)).start();
        }
        else
        {
            mediaPlayer.release();
        }
        setState(PlayerState2.RELEASED);
        // From here on mediaPlayer is null, so recreate must run before any further command.
        mediaPlayer = null;
    }

    public final int getCurrentPosition()
    {
        beginOperation(PlayerCommand.GET_CURRENT_POSITION);
        // The result stays 0 when the state does not allow the query.
        int result = 0;
        if (isAllowed(PlayerCommand.GET_CURRENT_POSITION))
        {        	
            if (streaming){
                result = mediaPlayer.getCurrentPosition();
                // while a stream reports 0, fall back to the locally tracked elapsed time
                if (result == 0)
                {
                	// Example: with elapsedOffset 3000 and a restart at 10000 ms, a read at 12000
                	// ms gives 3000 + 2000 = 5000.
                	if (elapsedOffset > 0L || startTime > 0L){
		                long elapsedCurrent = elapsedOffset;
		                if (startTime > 0L)
		                    elapsedCurrent += System.currentTimeMillis() - startTime;
		                result = (int) elapsedCurrent;
                	}
                }
                else{
                    // Once the player reports a real position, the local clock is discarded and
                    // streaming is cleared, so later reads go straight to the player.
                    elapsedOffset = 0;
                    startTime = 0;
                    streaming = false;
                }
            }
            else
            	result = mediaPlayer.getCurrentPosition();
        }
        return result;
    }
}
