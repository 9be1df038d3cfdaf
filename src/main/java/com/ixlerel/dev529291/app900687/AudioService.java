/*
 * Started-service player: onStartCommand turns PLAY, PAUSE, STOP, NEXT and PREVIOUS intents into
 * calls on one MediaPlayer, which is replaced for every track. Each state change is mirrored into
 * the playlist and sent as a local broadcast. startTrack prepares asynchronously, onPrepared
 * starts playback and onCompletion advances through the playlist. A PLAY for an unknown playlist
 * sends that playlist's load intent and waits; a playlist manager then calls onPlaylistLoaded,
 * which posts to the main thread and starts the awaited track.
 */
package com.ixlerel.dev529291.app900687;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * The playback service: plays the tracks of its playlist with a MediaPlayer, driven by action
 * intents, and reports what it does with local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String ACTION = "com.ixlerel.dev529291.app900687.audio.action.";
    private static final String EXTRA = "com.ixlerel.dev529291.app900687.extra.";
    private static final String BROADCAST = "com.ixlerel.dev529291.app900687.broadcast.";

    /** The running service, for the playlist managers' hooks. */
    private static AudioService instance;

    /** Where (ms) the next track starts. */
    public int startPosition;
    /**
     * Main-thread handler, so onPlaylistLoaded can be called from any thread while the playlist
     * change runs on the thread that handles intents.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean prepared;
    private boolean streaming;
    /**
     * Consumed by the next play call, which sets it back to true.
     */
    private boolean autoResume = true;
    private String nowPlayingText = "";
    /** A PLAY for a playlist this service does not hold waits for it under its id. */
    private String awaitedPlaylistId;
    /**
     * The track to start once the awaited playlist arrives.
     */
    private int awaitedIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared only if it still points at this service, so a newer instance is not unset.
        if (instance == this) instance = null;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch; START_NOT_STICKY below keeps
        // the system from restarting the service with a null intent.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            String playlistId = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
            // A null id plays from the playlist already held. A different id stores the request,
            // replacing any earlier one, and sends the load intent.
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                awaitedPlaylistId = playlistId;
                awaitedIndex = index;
                PendingIntent load = intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT");
                try {
                    if (load != null) load.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            // Ignored while Preparing, Paused or Stopped, so the player is only touched when it
            // exists.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            // When next returns false, the current track keeps playing.
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) startTrack(playlist.getCurrentIndex());
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null && playlist.size() > 0) {
                playlist.previous();
                startTrack(playlist.getCurrentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    /** Resumes a paused track unless auto-resume was turned off for this play; else starts the track. */
    private void play(int index) {
        // The flag is reset before the early returns, so setAutoResume(false) affects exactly one
        // play call.
        boolean resume = autoResume;
        autoResume = true;
        if (playlist == null) return;
        // A negative index means the current track. Example: a current index of -1 gives track 0.
        if (index < 0) index = Math.max(playlist.getCurrentIndex(), 0);
        // Resuming needs the paused track to be the one asked for; any other index starts that
        // track from preparation.
        if (resume && state == PlaybackState.Paused && playlist.isCurrentIndex(index)) {
            player.start();
            setState(PlaybackState.Playing);
        } else {
            startTrack(index);
        }
    }

    private void startTrack(int index) {
        AudioItem item = playlist.getItem(index);
        // With no item for the index nothing changes, and the old track keeps playing.
        if (item == null) return;
        // The index is set before the broadcasts, so TRACK_CHANGED receivers already see the new
        // current track.
        playlist.setCurrentIndex(index);
        releasePlayer();
        currentItem = item;
        streaming = item.isRemote();
        nowPlayingText = item.title != null ? item.title : "";
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText));
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // An asset's path is the playlist's folder, a slash and the item's uri.
                AssetFileDescriptor fd = getAssets().openFd(playlist.folder + "/" + item.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(item.uri);
            }
            setState(PlaybackState.Preparing);
            // onPrepared continues from here, or onError on failure.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Any failure to open the source ends in Stopped with an ERROR broadcast carrying the
            // message, or the exception's text when it has none.
            fail(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // This class never resets startPosition, so each later prepared track also seeks to it
        // until it is changed.
        if (startPosition > 0) mp.seekTo(startPosition);
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** At a track's end: the same track again, the next one, or stop, as the playlist's repeat mode says. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.next(Playlist.AdvanceReason.AUTOMATIC)) {
            startTrack(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("Playback error " + what + " (" + extra + ")");
        // Returning true marks the error handled, so the MediaPlayer does not also call
        // onCompletion and advance the playlist.
        return true;
    }

    private void fail(String message) {
        releasePlayer();
        setState(PlaybackState.Stopped);
        // The state goes to Stopped before ERROR is sent, so receivers see the stopped state
        // first.
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // prepared falls with the player, so getDuration and getPosition give -1 and seekTo is
        // ignored until the next onPrepared.
        prepared = false;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        // Mirrored into the playlist so its state matches the service's.
        if (playlist != null) playlist.state = newState;
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", 0));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
        }
    }

    /** A playlist manager loaded this playlist: the running service plays it if it waits for it. */
    public static void onPlaylistLoaded(final Playlist loaded) {
        final AudioService service = instance;
        if (service == null || loaded == null) return;
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored unless this is the playlist the last PLAY waited for; a late load for an
                // older request is dropped.
                if (loaded.id != null && loaded.id.equals(service.awaitedPlaylistId)) {
                    service.awaitedPlaylistId = null;
                    service.playlist = loaded;
                    // startTrack is used rather than play, so a paused track is never resumed
                    // here.
                    service.startTrack(service.awaitedIndex);
                }
            }
        });
    }

    /** A playlist manager expanded this playlist: handled as a load. */
    public static void onPlaylistExpanded(Playlist expanded) {
        onPlaylistLoaded(expanded);
    }

    public void setPlaylist(Playlist playlist) {
        // Only the reference changes; the current player keeps playing.
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) playlist.repeatMode = repeatMode;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** The current track is played from the network. */
    public boolean isStreaming() {
        return streaming;
    }

    /** Duration in ms, -1 when unknown. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /** Position in ms, -1 when unknown. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /**
     * The action strings are fixed; these instance getters only join the shared prefix and the
     * verb.
     */
    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }
}
