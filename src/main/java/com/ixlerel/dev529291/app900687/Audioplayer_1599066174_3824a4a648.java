/*
 * Runs an audio player screen that lists a playlist's tracks in a RecyclerView, drives playback by
 * sending intents to a bound AudioService, and mirrors download state from a bound
 * AudioCacheService. The playlist is either built at once from resource arrays or, when its tracks
 * need expanding, loaded or expanded by the PlaylistManager service, whose replies arrive as local
 * broadcasts handled by PlaylistManagerReceiver; playback changes arrive the same way through
 * AudioServiceReceiver. onCreate builds the views and starts the playlist, onStart binds both
 * services and registers the receivers, and onStop may save the playlist, then unbinds and
 * unregisters again. Shuffle and repeat modes persist in shared preferences and are applied to the
 * local playlist and the service, while setting a track as ringtone, notification or alarm sound
 * first passes the write-settings and storage permission flows.
 */
package com.ixlerel.dev529291.app900687;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Listens for clicks on the player controls and for row selection and context-menu creation from
 * AudioListAdapter, which receives this activity as both listeners when updatePlaylistView creates
 * it.
 */
public class Audioplayer_1599066174_3824a4a648 extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.OnTrackSelectedListener, AudioListAdapter.OnTrackContextMenuListener {

	/**
	 * Reported as the analytics activity type by getActivityTypeForAnalytics.
	 */
	private static final String AUDIO_ACTIVITY_NAME = "Audio";

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog: the
     * finished track-info view and the progress dialog shown while a lookup runs.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending sound assignment.
     */
    private static final int OPEN_WRITE_SETTINGS = 50;

    /**
     * These three codes serve twice: as the pending action kept in pendingRequestCode and as the
     * request code for the storage permission, so onRequestPermissionsResult can tell which sound
     * type to set.
     */
    protected final static int SET_RINGTONE = 1;
    protected final static int SET_NOTIFICATION = 2;
    protected final static int SET_ALARM = 3;

    private static boolean firstRun = true;

    /**
     * Shared by all instances of this activity; isParentReachable delegates to it.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * Last toolbar swatch color, stored only when the swatch delivers something other than -1.
	 */
	private int toolbarColor;

    /**
     * Lower-cases the activity name and appends a suffix, so Audio yields audio_event.
     */
    private static String getAnalyticsEventName() {
        return AUDIO_ACTIVITY_NAME.toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return AUDIO_ACTIVITY_NAME;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1599066174_3824a4a648_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Created each time the cache service connects, and cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    private CacheController cacheHelper;

    /**
     * Inflated by onCreateDialog for the track-info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * The track-info texts and scroll offset are written by setTrackInfo and clearTrackInfo, saved
     * in onSaveInstanceState and read back in onCreate so the dialog can be refilled after
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Members for when we are getting track info
    AudioItem pendingTrackInfoItem;
    /**
     * The lookup now running for pendingTrackInfoItem; it is cancelled when the progress dialog is
     * cancelled or the activity is destroyed, and cleared when the lookup reports back.
     */
    TrackInfoTask infoTask;
    /**
     * Compared against by isNewTrackHtml and carried across recreation under the LastBad7Html key.
     */
    volatile String lastBadHtml;

    // Members for restoring playlist
    private boolean playlistExpandable;
    /**
     * Request to play the first track once both playlist and service exist; onCreate resets it,
     * and onServiceConnected or updatePlaylistView consume it.
     */
    private boolean pendingAutoPlay;

    /** Set in onRetainCustomNonConfigurationInstance(), cleared in onPause(). */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
	/**
	 * Set only when the menu keeps its refresh entry; startRefreshProgress and stopRefreshProgress
	 * swap its action view for a progress layout and back.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before refreshMenuItem existed, so onCreateOptionsMenu can
	 * start the progress once the item is inflated; it is also saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh entry; onCreate sets it only for an expandable
	 * playlist, or restores it from the saved state.
	 */
	private boolean needRefreshAction;

    private boolean showShareMenu = true;

    // Whether we are currently showing the track info dialog or not.
    boolean showingTrackInfo;

    /**
     * The list shown by this screen; it may be replaced by the service's own copy in
     * onServiceConnected or by a playlist the PlaylistManager loaded or expanded.
     */
    private Playlist playlist;

    /**
     * -1 means not yet read; onCreate fills it from AppInfo.
     */
    int themeColor = -1;
    /**
     * Sound assignment waiting on a permission or settings answer: one of the SET_ codes and the
     * track index, with -1 in either meaning nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Builds the share text for a track. With a title, any of artist, album and year follow in
     * parentheses, comma separated, and remote tracks add a space and their uri; without a title
     * only the uri is used and the other fields are ignored. For title Song, artist Ann, no album
     * and year 1999, the label is Song (Ann, 1999) before it is wrapped in the listening_to
     * string.
     */
    private String buildTrackLabel(AudioItem item) {
        // Note: We don't want no track text in case of no track info.
        String trackLabel = "";
        // A null item leaves the label empty, but it is still wrapped below.
        if (item != null) {
            String title = item.title;
            String artist;
            String album;
            String year;
            boolean haveTitle = false;
            boolean haveArtist = false;
            boolean haveAlbum = false;
            boolean haveYear = false;
            if (title != null && title.length() > 0) {
                haveTitle = true;
            }
            artist = item.artist;
            album = item.album;
            year = item.year;
            if (artist != null && artist.length() > 0) {
                haveArtist = true;
            }
            if (album != null && album.length() > 0) {
                haveAlbum = true;
            }
            if (year != null && year.length() > 0) {
                haveYear = true;
            }
            if (haveTitle) {
                trackLabel = title;
                if (haveArtist || haveAlbum || haveYear) {
                    trackLabel += " (";
                    if (haveArtist) {
                        trackLabel += artist;
                        if (haveAlbum) {
                            trackLabel += ", " + album;
                        }
                        if (haveYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (haveAlbum) {
                        trackLabel += album;
                        if (haveYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (haveYear) {
                        trackLabel += year;
                    }
                    trackLabel += ")";
                }
                // The uri is appended here only for titled tracks, since the title-less branch
                // already uses the uri alone.
                if (item.isRemote()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                trackLabel = item.uri;
            }
        }
        // The label always passes through the listening_to format string, even when it is still
        // empty.
        trackLabel = getString(R.string.listening_to, trackLabel);
        return trackLabel;
    }

    /**
     * Records the sound type and track first, so the rationale dialog and the permission callback
     * can reach them later. With the storage permission granted the sound is set at once and the
     * pending state cleared; otherwise the user either sees a rationale dialog whose OK button
     * requests the permission, or the permission is requested directly with the sound type as
     * request code.
     */
    private void setSoundWithPermission(int type, int trackIndex) {
        pendingRequestCode = type;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            switch (type) {
                case SET_RINGTONE:
                    setSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case SET_NOTIFICATION:
                    setSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case SET_ALARM:
                    setSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any answer other than OK, such as a neutral button, falls into this
                            // branch and drops the pending request.
                            default:
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;

                            // The stored code doubles as request code, so
                            // onRequestPermissionsResult dispatches on the sound type.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request WRITE_EXTERNAL_STORAGE functionality.
                                ActivityCompat.requestPermissions(Audioplayer_1599066174_3824a4a648.this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    // Dismissing the dialog without pressing a button also drops the pending
                    // request.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // Request permission instead of showing the dialog
                ActivityCompat.requestPermissions(Audioplayer_1599066174_3824a4a648.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
    }

    /**
     * Before Android M the write-settings permission needs no runtime grant, so the check reports
     * true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean canWriteSettings() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = Settings.System.canWrite(this);
        }
        return granted;
    }

    /**
     * Asks the user to allow modifying system settings, storing the pending sound type and track
     * first. OK opens the system screen for this package with OPEN_WRITE_SETTINGS, and
     * onActivityResult then re-runs setSoundWithPermission if the grant was given; Cancel or
     * dismissal clears the pending state.
     */
    private void requestWriteSettings(int type, int trackIndex) {
        pendingRequestCode = type;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    default:
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        // Bring user to Modify system settings screen
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        Uri uri = Uri.parse("package:com.ixlerel.dev529291.app900687");
                        intent.setData(uri);
                        startActivityForResult(intent, OPEN_WRITE_SETTINGS);
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; the cancel
     * listener covers dismissal by back press or outside touch.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Called by the adapter when a row is chosen; negative indexes are ignored.
     */
    @Override
    public void onTrackSelected(final int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Starts playback of a track through the service. The playlist's current index changes even
     * when the method then returns early because the adapter has no item there or the service is
     * not known. Otherwise the service gets our playlist, start position 0 and auto-resume off, is
     * told to play the index, and the UI is refreshed or the service bound again.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioListAdapter audioAdapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = audioAdapter != null ? (AudioItem) audioAdapter.getItem(index) : null;
        if (item == null || audioService == null) {
            return;
        }

        // Make sure the audio service will use the correct playlist.
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        audioService.setAutoResume(false);

        // The index in this intent refers to the playlist handed to the service just above, which
        // is why the playlist goes first.
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev529291.app900687.extra.TRACK_INDEX", index);
        startService(intent);
        // Dropping the cached title view makes updateFromService treat the title as unset and
        // fetch the new now-playing text.
        titleView = null;
        // audioService survives onServiceDisconnected and onStop, so the service can be known yet
        // unbound; the play intent is then reused to bind again, and onServiceConnected refreshes
        // the UI.
        if (!serviceBound) {
            bindRequested = true;
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateFromService();
        }
    }

    /**
     * Reuses a single Toast so a new message replaces the text of the one before; null or empty
     * text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private Toast toast = null;
    /**
     * Starting colors for the controls until applyControlColors replaces them.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;

    /**
     * Colors the player controls. A swatch color of -1 means none, so the active color becomes the
     * contrast color of the toolbar theme background; if that theme attribute is missing the
     * previous active color stays. The inactive color is derived from the theme background and the
     * active color and goes to the shuffle and repeat indicators, while buttons, title and times
     * take the active color.
     */
    private void applyControlColors(final int swatchColor) {
        if (swatchColor == -1) {
            int themeDrawable = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		    if (themeDrawable != 0) {
                int drawableColor = ThemeUtils.getStyleBackgroundColor(this, themeDrawable);
                activeColor = ThemeUtils.getContrastColor(drawableColor);
			}
        } else {
            activeColor = swatchColor;
        }
        // Inactive colors are based on the theme.
        inactiveColor = activeColor;
        // Without a toolbar theme the inactive color stays equal to the active one.
        int themeDrawable = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeDrawable != 0) {
            int drawableColor = ThemeUtils.getStyleBackgroundColor(this, themeDrawable);
            inactiveColor = ThemeUtils.getInactiveColor(drawableColor, activeColor);
        }
        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null) {
        	play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
        	trackTitle.setTextColor(activeColor);
        }
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
        	currentTime.setTextColor(activeColor);
        }
        ImageView prev = (ImageView)findViewById(R.id.prev);
        if (prev != null) {
        	prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView)findViewById(R.id.next);
        if (next != null) {
        	next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
        	shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
        	repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null) {
        	totalTime.setTextColor(activeColor);
        }
    }

    /**
     * Called with the toolbar palette: a primary color other than -1 repaints the control bar
     * background, and the secondary color, -1 or not, recolors the controls.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int secondaryColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyControlColors(secondaryColor);
    }

    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so it may still
     * refer to the service after unbinding.
     */
    private AudioService audioService;
    /**
     * Local broadcast receivers registered in onStart and unregistered and cleared in onStop; a
     * null field means not registered.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Connection to AudioService. On connect it takes the service from the binder, refreshes the
     * UI, blinks the time if our playlist is paused, and reconciles playlists: a matching service
     * playlist replaces ours so both share one object, an empty or absent one receives ours, and a
     * different one is left alone. Pending auto-play then runs, with an explicit index taking
     * priority over the play-first-track request.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // Later steps check audioService for null before using it.
            audioService = (AudioService)(binder.serviceRef.get());
            serviceBound = true;

            // Now get the state of the service and reflect it in the ui.
            updateFromService();

            if (audioService != null && isPlayingOurPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTitleBlink();
            }

            if (playlist != null && audioService != null) {
                // Get the playlist that the service is currently playing from.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Adopting the service's object keeps the current index, state and modes shown
                    // here the same as those the service plays from.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Use the service's copy of our playlist.
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);

                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist yet, so assign it ours.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }

                // Both pending requests are cleared once handled, so a later reconnect does not
                // start playback again.
                if (pendingAutoPlayIndex >= 0) {
                    playTrack(pendingAutoPlayIndex);
                    pendingAutoPlayIndex = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            updateModeIndicators();
        }

        // Only the flag changes; audioService keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * bindRequested is set as soon as bindService is called, before the connection arrives, so
     * onStart does not bind twice and onStop unbinds even when the connection never came.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Connection to AudioCacheService. On connect it sets the current cache file name, asks the
     * service to load the file named after this activity, and starts a CacheSyncTask that
     * reconciles the cache records with the playlist and the playback state.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
             ServiceBinder binder = (ServiceBinder) service;
             audioCacheService = (AudioCacheService)(binder.serviceRef.get());
             cacheBound = true;
             audioCacheService.setCurrentFile("audio_cache.dat");
             audioCacheService.requestLoad("Audioplayer_1599066174_3824a4a648_cache.dat");
             cacheSyncTask = new CacheSyncTask();
             cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
             cacheBound = false;
             cacheHelper = null;
        }
    };
    /**
     * Null until the cache service connects; the context menu offers no cache entries then, and
     * the cache actions fall back to starting the service with intents.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    /**
     * Lookups of the time views, cached lazily by setCurrentTime and setTotalTime.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Next visibility the blink runnable applies; it flips on each run.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so posted work runs on the main thread.
     */
    private final Handler handler = new Handler();
    // Blinks the current time while playback is paused.
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
    	@Override
    	public void run() {
    		// Without a resolved time view nothing toggles and blinkVisible keeps its value.
    		if (currentTimeView != null) {
    			currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
    			blinkVisible = !blinkVisible;
    		}
    	}
    });
    /**
     * Moves the seek bar and elapsed time to the service's position, then reschedules itself one
     * second later only while the service is playing, so polling stops by itself on pause or stop.
     * A position of -1 shows as 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                // Set progress of progress bar.
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        // Set text of time view.
                        String text = TimeFormatter.format(position);
                        setCurrentTime(text);
                    } else {
                    	seekBar.setProgress(position);
                    	setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Looked up again in updateFromService and cleared in onStop.
     */
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Track index passed as AutoPlayTrack in the starting intent, or -1; consumed once by
     * onServiceConnected or updatePlaylistView.
     */
    private int pendingAutoPlayIndex = -1;

    /**
     * Tints the shuffle button: sequential and unknown modes use the inactive color with the
     * shuffle icon, while shuffle uses the active color and keeps the current icon.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int shuffleColor;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleColor = inactiveColor;
                    break;

                case SHUFFLE:
                    shuffleColor = activeColor;
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to the local playlist and to the service's playlist, reshuffling when
     * the mode is SHUFFLE, then updates the indicator, stores the mode under PLAYLIST_MODE and
     * shows any non-empty message.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Set shuffle mode for both current playlist & audio service, if they exist.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service copy is reshuffled only when there is no local playlist or
                // hasSameTracks reports different tracks, so a playlist whose tracks match ours is
                // not shuffled a second time.
                if (playlist == null || !servicePlaylist.hasSameTracks(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Set the shuffle mode indicator icons and colors.
        updateShuffleIndicator(shuffleMode);

        // Store preference
        SharedPreferences settings = getPlayerPreferences();
        if (settings != null) {
            // commit writes synchronously, so the saved mode is in place before any later read of
            // these preferences.
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putString(PLAYLIST_MODE, shuffleMode.name());
                ed.commit();
            }
        }

        // Show a toast message
        if (message != null && message.length() > 0) {
            // Menu selections pass null and change the mode silently; the indicator buttons pass a
            // message.
            showToast(message);
        }
    }

    /**
     * Picks and tints the repeat icon: OFF uses the plain icon in the inactive color, ONE_TRACK
     * the repeat-one icon and ALL_TRACKS the plain icon, both in the active color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int repeatColor;
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatColor = inactiveColor;
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatColor = activeColor;
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatColor = activeColor;
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a repeat mode to the service and the local playlist, updates the indicator, stores
     * the mode under REPEAT_MODE and shows any non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // Set repeat mode for both current playlist & audio service, if they exist.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // Set the repeat mode indicator icon and color
        updateRepeatIndicator(repeatMode);

        // Store preference
        SharedPreferences settings = getPlayerPreferences();
        if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putString(REPEAT_MODE, repeatMode.name());
                ed.commit();
            }
        }

        // Show a toast message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Redraws both indicators from the effective modes, which prefer the saved preferences.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getEffectiveShuffleMode());
        updateRepeatIndicator(getEffectiveRepeatMode());
    }

    /**
     * The view is looked up once and cached; text is skipped when the layout has no such view.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Resets the seek bar to zero, looking it up first if onStop cleared it, and shows 0:00
     * elapsed.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    // XML Layout views
    private TextView titleView;

    /**
     * statusText is stored even when the view is missing, so the title survives in
     * onSaveInstanceState and comparisons against no_track still work.
     */
    private void setTrackTitle(String text) {
    	statusText = text;
        // titleView is cleared in onStop and by playTrack; updateFromService reads a null value as
        // a sign that the title must be fetched again.
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Last text given to setTrackTitle, also restored from the saved state in onCreate.
     */
    private String statusText;

    /**
     * Asks the PlaylistManager service to rebuild the playlist from the track resource arrays. A
     * fresh expander carrying the asset path, the effective modes and this class's name as id is
     * handed over through setCurrentPlaylist; the intent names the resource arrays and file name
     * and asks for a save after expanding. The refresh progress runs until PLAYLIST_EXPANDED or an
     * expanding error arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1599066174_3824a4a648_PlaylistManager.class);
        // Use the currently active shuffle & repeat modes for the new playlist.
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.assetPath = "Audioplayer_1599066174_3824a4a648/playlist_3";
        pe.type = Playlist.PlaylistType.AUTOMATIC;
        pe.shuffleMode = getEffectiveShuffleMode();
        pe.repeatMode = getEffectiveRepeatMode();
        pe.id = getClass().getName();
        Audioplayer_1599066174_3824a4a648_PlaylistManager.setCurrentPlaylist(pe.build());
        intent.putExtra("com.ixlerel.dev529291.app900687.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1599066174_3824a4a648_track_files);
        intent.putExtra("com.ixlerel.dev529291.app900687.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1599066174_3824a4a648_track_titles);
        intent.putExtra("com.ixlerel.dev529291.app900687.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1599066174_3824a4a648_track_descriptions);
        intent.putExtra("com.ixlerel.dev529291.app900687.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1599066174_3824a4a648_track_types);
        intent.putExtra("com.ixlerel.dev529291.app900687.PlaylistManager.extra.FILENAME",
                "Audioplayer_1599066174_3824a4a648_playlist.json");
        intent.putExtra("com.ixlerel.dev529291.app900687.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /** Update the contents of the playlist UI, and start a pending auto-play
     * if the service isn't already playing from this playlist.
     */
    private void updatePlaylistView() {
        if (recyclerView == null) {
            return;
        }
        // The first call creates the adapter with this activity as context and as both listeners;
        // later calls only swap in the new playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_audioplayer_1599066174_3824a4a648));
        } else {
            AudioListAdapter audioAdapter = (AudioListAdapter) recyclerView.getAdapter();
            if (audioAdapter != null) {
                audioAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        // Without a playlist or a known service the pending requests stay set for
        // onServiceConnected to handle.
        if (playlist != null && audioService != null) {
        	if (pendingAutoPlayIndex >= 0) {
            	boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
            	// Auto-play starts only when the service is stopped or is paused on another
            	// playlist, so a playlist already playing or paused here is not restarted. The
            	// index request is dropped either way.
            	if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(pendingAutoPlayIndex);
                }
            	pendingAutoPlayIndex = -1;
            } else {
                if (!pendingAutoPlay) {
                    return;
                }
            	boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
            	if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            }
        	// Reached only after a request was looked at, so both requests are now spent.
        	pendingAutoPlay = false;
        }
    }

    /**
     * Preference file holding the shuffle and repeat modes; it has a fixed name, unlike the
     * activity-private preferences used for the list position.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.ixlerel.dev529291.app900687.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored mode. getSavedRepeatMode supplies OFF when nothing is stored, so the
     * playlist, service and OFF fallbacks apply only when it returns null.
     */
    private Playlist.RepeatMode getEffectiveRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * An unknown stored name makes valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences settings = getPlayerPreferences();
        return settings != null ? Playlist.RepeatMode.valueOf(settings.
                getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;
    }

    private final static String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Same order as getEffectiveRepeatMode: the stored mode, which defaults to SEQUENTIAL, and
     * only when the stored lookup returns null the playlist, the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getEffectiveShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences settings = getPlayerPreferences();
        return settings != null ? Playlist.ShuffleMode.valueOf(settings.
                getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private final static String PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * Scrolls to the row saved by saveListPosition in the activity-private preferences, or to the
     * top when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible, together with the
     * playlist's state and current index when a playlist exists. Called from onPause and before a
     * refresh.
     */
    private void saveListPosition() {
        if (layoutManager == null) {
            return;
        }
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION) {
            index = 0;
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            if (preferenceEditor != null) {
                preferenceEditor.putInt("listIndex", index);
                if (playlist != null) {
                    preferenceEditor.putString("playerState", playlist.state.name());
                    preferenceEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                preferenceEditor.commit();
            }
        }
    }

    /**
     * True when the service's playlist is the same playlist as ours, whatever the playback state;
     * false when either is missing.
     */
    private boolean isPlayingOurPlaylist() {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Switches for the context-menu actions; the ringtone entry also needs telephony.
     */
    private boolean showRingtoneAction = true;
    private boolean showNotificationAction = true;
    private boolean showAlarmAction = true;
    private boolean showShareAction = true;

    /**
     * Fills the long-press menu for a row. Each entry's group id names the action and its item id
     * carries the track index, which onContextItemSelected decodes. Nothing is added for a missing
     * playlist or an invalid index, and track info and the playback and cache actions need an item
     * at that index.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu contextMenu, int index) {
        if (playlist == null) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            return;
        }
        AudioItem item = playlist.getItem(index);
        if (item != null) {
            contextMenu.setHeaderTitle(item.title);
            contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
        } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (showRingtoneAction && hasTelephony()) {
            contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationAction) {
            contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmAction) {
            contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareAction) {
            contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
        }
        if (item != null) {
            addTrackActions(contextMenu, index, item);
        }
    }

    /**
     * Adds the playback and cache actions (groups 11 to 19) that onContextItemSelected carries out
     * on this track: pause, stop and rewind for the service's current track of our playlist, play
     * for the others, and with the cache service bound, the cache action that fits the track.
     */
    private void addTrackActions(ContextMenu contextMenu, int index, AudioItem item) {
        // The service must be on our playlist, positioned at this row, and playing or paused for
        // the pause, stop and rewind entries to appear.
        if (isPlayingOurPlaylist() && playlist.isCurrentIndex(index)
                && (audioService.isPlaying() || audioService.isPaused())) {
            contextMenu.add(16, index, 0, R.string.audio_context_menu_pause);
            contextMenu.add(17, index, 0, R.string.audio_context_menu_stop);
            contextMenu.add(18, index, 0, R.string.audio_context_menu_rewind);
        } else {
            contextMenu.add(14, index, 0, R.string.audio_context_menu_play);
        }
        // Without a bound cache service, and for tracks that are not cacheable or are live
        // streams, no cache entry is offered.
        if (audioCacheService == null || !item.isCacheable() || item.location.isLiveStream()) {
            return;
        }
        CacheItem.Status status = audioCacheService.getItem(item.uri).state;
        // A cached file offers deletion, a queued or running download offers cancelling, and
        // anything else offers download with or without playing.
        if (audioCacheService.isCached(item.uri)) {
            contextMenu.add(19, index, 0, R.string.audio_context_menu_delete);
        } else if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
            contextMenu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
        } else {
            contextMenu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
            contextMenu.add(12, index, 0, R.string.audio_context_menu_download);
        }
    }

    /**
     * If the menu item does not exist yet, the request stays in startProgressWhenReady and
     * onCreateOptionsMenu calls this again once it does.
     */
    private void startRefreshProgress() {
        startProgressWhenReady = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startProgressWhenReady = false;
        }
    }

    /**
     * Removes the progress view and drops any deferred request.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        startProgressWhenReady = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Brings the controls in line with the service. While the service is on our playlist the seek
     * bar is enabled and, once the track is prepared, gets the duration as maximum, the position,
     * both time texts and, if no real title is shown, the now-playing text; polling starts when
     * playing. Otherwise the controls return to a no-track state. The seek bar is looked up afresh
     * because onStop clears it.
     */
    private void updateFromService() {
        // Get the playlist state from the service, and reflect it in the ui.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingOurPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // Set the maximum integer of the progress bar.
                    seekBar.setMax(audioService.getDuration());
                    // Set initial track title if needed.
                    if (!(titleView != null && statusText != null && !statusText.equals(getString(R.string.no_track)))) {
                        String trackTitle = audioService.getNowPlayingText();
                        setTrackTitle(trackTitle);
                    }

                    // A position of -1 shows as 0 and 0:00, and a duration of -1 likewise shows
                    // 0:00 as total.
                    int position = audioService.getPosition();
                    String text = "0:00";
                    if (position != -1) {
                        seekBar.setProgress(position);
                        text = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(text);
                    int length = audioService.getDuration();
                    String lengthText =
                    	length != -1 ? TimeFormatter.format(length) : "0:00";
                    setTotalTime(lengthText);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Set actions when using the progress bar.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    // The listener is attached on every call. It reacts only to user drags and
                    // seeks the service only while it plays our playlist, though the elapsed text
                    // follows the drag either way.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                        if (!byUser) {
                            return;
                        }
                        if (audioService == null) {
                            return;
                        }
                        if (isPlayingOurPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        String currentText = TimeFormatter.format(progress);
                        setCurrentTime(currentText);
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // The service is absent or on another playlist: seeking is disabled, zeros and
                // no_track are shown, the blink stops and the rows are redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
            	String text = getString(R.string.no_track);
            	setTrackTitle(text);

                stopTitleBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands the current playlist to the PlaylistManager through setCurrentPlaylist and starts its
     * SAVE action with the playlist file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1599066174_3824a4a648_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529291.app900687.PlaylistManager.extra.FILENAME",
                "Audioplayer_1599066174_3824a4a648_playlist.json");
        Audioplayer_1599066174_3824a4a648_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /** Hands the given playlist to the audio service, keeping the track the service is on. */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds our current object no index search is needed;
                // otherwise a different playlist is left alone unless it is the same playlist as
                // newPlaylist.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if that slot still holds the service's current
                    // item; otherwise the item is looked up in newPlaylist, first as an item and
                    // then by uri. If the service reports index -1 while playing an item whose uri
                    // sits at position 2 of newPlaylist, the new list's current index becomes 2.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.same(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index not valid in newPlaylist leaves its current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state whenever the service had a
                // playlist.
                newPlaylist.state = audioService.getState();
            }
            // A service without a playlist simply receives the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * A missing TelephonyManager is treated as having telephony; only a phone type of NONE counts
     * as none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only when external storage is mounted with read and write access.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the cache service is bound and a non-empty file name exists in its cache
     * directory.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheDirectory(), fileName).exists();
    }

    /**
     * Shows either play or pause, not both: pause only while the service plays our playlist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingOurPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Background pass that reconciles the cache service's record for each track with the files on
     * disk, the caching settings and the service's playback state. doInBackground returns whether
     * any record changed, and onPostExecute then redraws the rows. The loop stops early once the
     * task is cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        Audioplayer_1599066174_3824a4a648 activity = Audioplayer_1599066174_3824a4a648.this;

        @Override
        protected Object doInBackground(Object... params) {
            Playlist currentPlaylist = activity.playlist;
            boolean modified = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // The caching settings are read once per pass.
                boolean cachingEnabled = CachePreferences.isCachingEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean usingService = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist an empty placeholder item stands in,
                    // so no track counts as the service's current one.
                    AudioItem serviceItem = usingService ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int playlistSize = activity.playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String url = item.uri;
                        boolean isServiceItem = item.isSameAs(serviceItem);
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            if (cacheItem.cached) {
                                // A record marked cached is unmarked when caching is disabled or
                                // its file is gone.
                                if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                    activity.audioCacheService.setItemFlag(url, false);
                                    modified = true;
                                }
                            } else if (cacheItem.state == CacheItem.Status.DOWNLOADED) {
                                // A finished download not yet marked cached is marked if its file
                                // exists. Otherwise its state goes back to READY.
                                if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    activity.audioCacheService.setItemFlag(url, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(url, CacheItem.Status.READY);
                                }
                                modified = true;
                            }
                            CacheItem.Status cacheState = cacheItem.state;
                            // With auto-download on, a queued cacheable track that is not a live
                            // stream starts downloading; a record still marked playing or
                            // streaming that is no longer the service's current track becomes
                            // STOPPED.
                            if (autoDownload && cacheState == CacheItem.Status.QUEUED) {
                                if (item.isCacheable() && !item.location.isLiveStream()) {
                                    activity.audioCacheService.download(item.uri);
                                }
                            } else if ((cacheState == CacheItem.Status.PLAYING || cacheState == CacheItem.Status.STREAMING)
                                    && (!usingService || !isServiceItem)) {
                                activity.audioCacheService.setItemStatus(url, CacheItem.Status.STOPPED);
                                modified = true;
                            }
                        }
                        // The service's current track is marked STREAMING or PLAYING while playing
                        // and PAUSED while paused; in any other state its record is left as it is.
                        if (usingService && isServiceItem) {
                            CacheItem.Status status;
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    status = CacheItem.Status.STREAMING;
                                } else {
                                    status = CacheItem.Status.PLAYING;
                                }
                            } else {
                                if (!activity.audioService.isPaused()) {
                                    continue;
                                }
                                status = CacheItem.Status.PAUSED;
                            }
                            activity.audioCacheService.setItemStatus(url, status);
                            modified = true;
                        }
                    }
                } else {
                    // Without a known service only the cached flag and finished downloads are
                    // reconciled, leaving playback states alone.
                    int playlistSize = activity.playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String url = item.uri;
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            if (cacheItem.cached) {
                                if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setItemFlag(url, false);
                            } else {
                                if (cacheItem.state != CacheItem.Status.DOWNLOADED) {
                                    continue;
                                }
                                if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    activity.audioCacheService.setItemFlag(url, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(url, CacheItem.Status.READY);
                                }
                            }
                            modified = true;
                        }
                    }
                }
            }
            return modified;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the Boolean from doInBackground; nothing is redrawn after cancellation
            // or when nothing changed.
            Boolean modified = (Boolean) result;
            if (!isCancelled() && modified && activity.recyclerView != null) {
                // Update the icons if needed.
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Starts the BlinkController that toggles the elapsed time.
     */
    private void startTitleBlink() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    /**
     * The time view is made visible again because the blink may have stopped while it was hidden;
     * without a resolved time view nothing is stopped.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            // Stop blinking & view must be visible.
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
        // playlistExpandable is restored from the saved state or computed in onCreate; when set,
        // ContentManager.refresh runs as the activity returns from being stopped.
        if (playlistExpandable) {
            ContentManager.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the list position on every pause and ends the retained-instance window.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the screen: inflates the control bar, wires the buttons, sets up the list, restores
     * the saved track-info and menu state, reads the auto-play index from the intent and starts
     * the playlist. An expandable playlist is requested from the PlaylistManager and arrives later
     * by broadcast; otherwise it is built here from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1599066174_3824a4a648_activity_title);

        // The control bar is a ViewStub swapped for the music_controls layout; NO_ID lets the
        // inflated view keep its own id.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View music_controls = viewStub.inflate();
            if (music_controls == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Set events for buttons
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton)findViewById(R.id.prev);
        if (prev != null) {
        	prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton)findViewById(R.id.next);
        if (next != null) {
        	next.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
        	shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
        	repeatIndicator.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        recyclerView.setHasFixedSize(true);
        // add a vertical LinearLayout (the orientation determines the scrolling direction)
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
        	themeColor = AppInfo.getThemeColor(this);
        }

        boolean needInfo = false;

        // A saved lookup item or an open info dialog means track info must be shown again, which
        // also sets the accepted age of the saved playlist to 0 below.
        if (savedInstanceState != null) {
            // Check to see if we were getting track info when we exited.
            needInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = needInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                needInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.
                    getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Intent vars
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack names a track to start once playlist and service are ready; -1 means
            // none.
            pendingAutoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;
        // A load already in progress is not started a second time.
        if (!Audioplayer_1599066174_3824a4a648_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.hasExpandableTracks(this,
                    R.array.Audioplayer_1599066174_3824a4a648_track_types,
                    R.array.Audioplayer_1599066174_3824a4a648_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Load the saved playlist; it may be at most a day old unless track info is pending.
                long maxAge = !showingTrackInfo && !needInfo ? AlarmManager.INTERVAL_DAY : 0L;
                Intent loadIntent = new Intent("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.action.LOAD",
                        null, this, Audioplayer_1599066174_3824a4a648_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev529291.app900687.PlaylistManager.extra.FILENAME",
                        "Audioplayer_1599066174_3824a4a648_playlist.json");
                // INTERVAL_DAY is 86,400,000 milliseconds, and pending track info passes 0
                // instead. The PlaylistManager answers with PLAYLIST_LOADED, or with
                // PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist.
                loadIntent.putExtra("com.ixlerel.dev529291.app900687.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                // Tracks that need no expanding need no service: the playlist is built directly
                // from the four resource arrays with the effective modes and this class's name as
                // id.
                Playlist.PlaylistExpander pe = new Playlist.
                        PlaylistExpander(this);
                pe.assetPath = "Audioplayer_1599066174_3824a4a648/playlist_3";
                pe = pe.addTracks(this,
                        R.array.Audioplayer_1599066174_3824a4a648_track_files,
                        R.array.Audioplayer_1599066174_3824a4a648_track_titles,
                        R.array.Audioplayer_1599066174_3824a4a648_track_descriptions,
                        R.array.Audioplayer_1599066174_3824a4a648_track_types);
                pe.type = Playlist.PlaylistType.AUTOMATIC;
                // Use the currently active shuffle & repeat modes for the new playlist.
                pe.shuffleMode = getEffectiveShuffleMode();
                pe.repeatMode = getEffectiveRepeatMode();
                pe.id = getClass().getName();
                playlist = pe.build();
                updatePlaylistView();
            }
        } else {
            // While a load runs, the expandable flag is recomputed only on a fresh start; after
            // recreation the saved value stands.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasExpandableTracks(this,
                        R.array.Audioplayer_1599066174_3824a4a648_track_types,
                        R.array.Audioplayer_1599066174_3824a4a648_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the refresh progress again.
            if (Audioplayer_1599066174_3824a4a648_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        ContentManager.loadAds();

        // Get the current display orientation
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The current rotation is recorded in lastRotation.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Initialize theme colors to without toolbar.
        applyControlColors(-1);
    }

    // Our current orientation.
    private int lastRotation = -1;

    /**
     * Builds the two managed dialogs. The track-info dialog inflates trackInfoView and clears
     * showingTrackInfo on OK or cancel; the lookup dialog is an indeterminate progress dialog
     * whose cancel stops the running lookup, forgets the pending item and removes the dialog so it
     * is built anew next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                {
                    trackInfoView = LayoutInflater.from(this).inflate(R.layout.
                            audio_track_info, null);
                    dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).
                        create();
                }
                break;

            case DIALOG_GET_TRACK_INFO:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    String message = getString(R.string.getting_track_info);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // With no lookup running, cancelling only closes the dialog.
                            if (infoTask != null) {
                                infoTask.cancel(true);
                                infoTask = null;
                                pendingTrackInfoItem = null;
                                removeDialog(DIALOG_GET_TRACK_INFO);
                            }
                        }
                    });
                }
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Fills a managed dialog each time it is shown. For track info each section shows its text or
     * is hidden when empty, and the description's scroll offset is restored. For the lookup dialog
     * it starts the lookup that suits the pending item, and without one the dialog is removed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless the info is meant to be showing and the view exists.
            if (!(showingTrackInfo && trackInfoView != null)) {
                return;
            }
            // Sections without info are hidden.
            TextView trackTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (trackTitle != null) {
                // An empty or missing title shows the track_has_no_title string instead.
                String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                        trackInfoTitle : getString(R.string.track_has_no_title);
                trackTitle.setText(title);
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.GONE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.GONE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // Restore the scroll position of the description.
                    final ScrollView scrollView = (ScrollView)
                            trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted so the scroll runs after the dialog has laid out the new text.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.GONE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Each path ends in onTrackInfoLoaded, directly or through the listener, except an
            // asset that cannot be opened, which shows the dialog itself.
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // A live stream whose uri differs from lastBadHtml is queried with
                // PlayerCallbacks; one equal to it gets an empty result at once.
                if (item.location.isLiveStream()) {
                    if (isNewTrackHtml(item.uri)) {
                        pendingTrackInfoItem = item;
                        TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                            @Override
                            public void onComplete(LoadResult result) {
                                onTrackInfoLoaded(item, result);
                            }
                        };
                        PlayerCallbacks task = new PlayerCallbacks(listener);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    onTrackInfoLoaded(item, LoadResult.empty());
                    return;
                }
                pendingTrackInfoItem = item;
                TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                    @Override
                    public void onComplete(LoadResult result) {
                        onTrackInfoLoaded(item, result);
                    }
                };
                // Assets are opened relative to the playlist folder when it is set: folder music
                // and file a.mp3 open music/a.mp3, while an empty folder opens a.mp3.
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    infoTask = task;
                    try {
                        String trackFilename = item.uri;
                        String folder = playlist.folder;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + trackFilename : trackFilename;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened the lookup is dropped and the info dialog
                        // shows the item's own title and description without stream data.
                        e.printStackTrace();
                        infoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GET_TRACK_INFO);
                                    setTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other track is queried with StreamInfoTask on its uri.
                StreamInfoTask task = new StreamInfoTask(listener);
                infoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // Removal is posted so it happens after this prepare call has returned.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GET_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * Inflates the options menu. Share is pinned to the action bar with its icon or removed;
     * refresh is kept and remembered in refreshMenuItem only when needRefreshAction is set,
     * starting any progress requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
        	menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshProgress();
			}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entries matching the effective shuffle and repeat modes each time the
     * menu opens; any repeat mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu; items not marked handled go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
            // This entry always shows the no_current_track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // Saves the scroll position before the playlist is rebuilt so restoreListPosition can
            // return to it.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            // Repeat mode.
            case R.id.repeat_mode_all:
                // Repeat changes need a loaded playlist; without one the item falls through to the
                // superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            	break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
            	break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            	break;

            // Builds share text: with a prepared service it is listening_to around the now-playing
            // text, plus the uri for remote tracks; otherwise the label of the playlist's current
            // track; and if both give nothing, listening_to around the app name.
            case R.id.share: {
                String trackText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        trackText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (trackText.length() > 0) {
                            trackText += " ";
                        }
                        trackText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    trackText = buildTrackLabel(playlist.getCurrentItem());
                }
                if (trackText.length() == 0) {
                    trackText = getString(R.string.listening_to,
                            AppInfo.getAppName(this, themeColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, trackText);
                startActivity(intent);
                handled = true;
                break;
            }

            // Shuffle mode.
            case R.id.shuffle_mode_off:
            	setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            	break;
            case R.id.shuffle_mode_on:
            	setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            	break;

            // Stop counts as handled even without a service.
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;

            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The item id carries the track index and the group id carries the action. Group ids 1 to 4
     * and 6 come from onCreateTrackContextMenu, 11 to 19 from addTrackActions, which it calls. An
     * item id of -1 is not a track action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // An item id of -1 passes straight to the superclass.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId == 6) {
            // Track info
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    pendingTrackInfoItem = audioItem;
                    showDialog(DIALOG_GET_TRACK_INFO);
                }
            }
            return true;
        }
        switch (groupId) {
            // Sound actions first need the write-settings grant; with it setSoundWithPermission
            // checks storage, otherwise requestWriteSettings asks and the flow resumes in
            // onActivityResult.
            case 1:
                if (showRingtoneAction) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(SET_RINGTONE, itemId);
                    } else {
                        requestWriteSettings(SET_RINGTONE, itemId);
                    }
                }
                break;

            case 2:
                if (showNotificationAction) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(SET_NOTIFICATION, itemId);
                    } else {
                        requestWriteSettings(SET_NOTIFICATION, itemId);
                    }
                }
                break;

            case 3:
                if (showAlarmAction) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(SET_ALARM, itemId);
                    } else {
                        requestWriteSettings(SET_ALARM, itemId);
                    }
                }
                break;

            case 4:
                // Shares the track's label, or listening_to around the app name if the label is
                // empty; a missing item or playlist shows an error instead.
                if (showShareAction) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String label = buildTrackLabel(audioItem);
                            String text = label.length() == 0
                                    ? getString(R.string.listening_to, AppInfo.getAppName(this, themeColor))
                                    : label;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Downloads the track and plays it when done. A PLAY intent for AudioService carries
            // the index, player type 0, the playlist id, the manager prefix, the title and a
            // PendingIntent that loads the saved playlist; it is wrapped in a PendingIntent passed
            // to the bound cache service, or put into a DOWNLOAD intent when the cache service is
            // not bound.
            case 11:
                // Download the track and play it when done.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.location.isLiveStream()) {
                        // Each PendingIntent takes its own request code from RequestCodes.next().
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev529291.app900687.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev529291.app900687.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev529291.app900687.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev529291.app900687.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev529291.app900687.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1599066174_3824a4a648_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev529291.app900687.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1599066174_3824a4a648_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1599066174_3824a4a648_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev529291.app900687.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // A null PendingIntent leads to the unable-to-start message.
                        if (service != null) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.uri, false, true, service);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev529291.app900687.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev529291.app900687.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev529291.app900687.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev529291.app900687.extra.AUTOPLAY_INTENT", service);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:
                // Download the track.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.location.isLiveStream()) {
                        // Without a bound cache service the download is requested by intent, with
                        // auto-play off.
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.ixlerel.dev529291.app900687.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev529291.app900687.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev529291.app900687.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;

            case 13:
                // Cancel the download.
                if (playlist != null && audioCacheService != null) {
                    // Cancelling needs the bound cache service; otherwise nothing happens.
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Both ids play the track; of the two, only 14 is added by addTrackActions.
            case 14:
            case 15:
                playTrack(itemId);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause and stop act only on the service's current track of our playlist, with start
            // position 0 and auto-resume off.
            case 16:
                // Pause the track if it's the current one.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                // Stop the track if it's the current one.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Rewinding the current track seeks the service to zero and resets its stored cache
            // progress; for another track only the stored progress is reset, and only with the
            // cache service bound. The rows are redrawn when anything changed.
            case 18:
                // Rewind the track.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached file directly, or by a DELETE intent when the cache service is
            // not bound.
            case 19:
                // Delete the cached file.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.ixlerel.dev529291.app900687.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev529291.app900687.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Back from the write-settings screen: if the grant was given, the pending sound assignment
     * continues with the storage check; otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OPEN_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes are the SET_ codes, so each maps to its ringtone type; the sound is set for
     * pendingTrackIndex only when the first result is a grant. The pending state is cleared
     * whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case SET_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Saves the track-info state, the deferred menu flags, the expandable flag and the title under
     * the keys onCreate reads. The dialog's scroll offset is read from the live view only while
     * the info is showing; otherwise no offset is saved and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService with a START intent and AudioCacheService, registers the local receivers
     * for player, ringtone and playlist broadcasts, and refreshes the controls. On the first start
     * the service is not yet connected, so the controls show the no-track state until
     * onServiceConnected calls updateFromService again.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested prevents a second bind while the first connection is still pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.ixlerel.dev529291.app900687.audio.action.START", null,
                    this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev529291.app900687.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register local broadcast receivers, to listen for changes to
        // the audio player state.
        if (audioReceiver == null) {
            // The receivers only ever see the actions listed in these filters.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529291.app900687.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529291.app900687.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529291.app900687.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529291.app900687.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529291.app900687.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529291.app900687.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev529291.app900687.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Update the ui based on the current service state.
        updateFromService();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless a save is already running, cancels the
     * cache sync, unbinds both services, unregisters the receivers, stops the blink and progress,
     * and drops cached views that updateFromService looks up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1599066174_3824a4a648_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        stopTitleBlink();
        titleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * Cancels any running lookup and drops the service reference before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Sets a track as ringtone, notification or alarm sound by handing the item, the playlist
     * folder and the type to SetRingtoneService. It shows a message instead when external storage
     * is not mounted, there is no playlist or no item at the index, the track is a live stream, or
     * a ringtone is asked for on a device without telephony.
     */
    private void setSound(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (!item.location.isLiveStream()) {
                        if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.ixlerel.dev529291.app900687.SetRingtoneService.AUDIO_ITEM", item);
                            serviceIntent.putExtra("com.ixlerel.dev529291.app900687.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            serviceIntent.putExtra("com.ixlerel.dev529291.app900687.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(serviceIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String type = getSoundTypeName(ringtoneType);
                        String text = getString(R.string.unable_to_set_live_stream, type);
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String type = getSoundTypeName(ringtoneType);
            String text = getString(R.string.unable_to_set_no_external_storage, type);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int sound = R.string.ringtone;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                sound = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                sound = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                sound = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: "
                        + String.valueOf(ringtoneType));
        }
        String type = getString(sound);
        return type;
    }

    /**
     * Calls ContentManager.loadAds again, as onCreate does, when the superclass reports a delayed
     * load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        ContentManager.loadAds();
    }

    /**
     * Handles the control bar. Play gives the service our playlist and plays its current index, or
     * 0 without a playlist; pause and stop send the matching actions; previous and next go through
     * the service while it is on our playlist and otherwise only move the local current index. The
     * indicators toggle shuffle and cycle repeat OFF, ONE_TRACK, ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Make sure the audio service will use the correct playlist.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev529291.app900687.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev529291.app900687.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
        	if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(serviceIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(serviceIntent);
            }
        } else if (id == R.id.prev) {
            // When the service plays another list the button only moves our selection, without
            // starting playback.
            if (isPlayingOurPlaylist()) {
    			Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
    			startService(serviceIntent);
    		} else {
    			// Reflect changes in the playlist itself
    			if (playlist != null) {
    				playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
    			} else {
    	            Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
    			}
    		}
        } else if (id == R.id.next) {
            if (isPlayingOurPlaylist()) {
    			Intent serviceIntent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
    			startService(serviceIntent);
    		} else {
    			// Reflect changes in the playlist itself
    			if (playlist != null) {
    				playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
    			} else {
    	            Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
    			}
    		}
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                		getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
            switch (repeatMode) {
	            case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
	            case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
	            case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
	            default:
	            	break;
            }
        }
    }

    /**
     * A BroadcastReceiver that listens for audio service state changes.
     */
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Updates the controls only while the service is on our playlist; broadcasts about any
		 * other list are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingOurPlaylist()) {
            	// The service isn't playing our playlist, so leave the display alone.
            	return;
            }
            if ("com.ixlerel.dev529291.app900687.broadcast.STATE_CHANGED".equals(action)) {
    			String stateString = intent.getStringExtra("com.ixlerel.dev529291.app900687.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529291.app900687.extra.PLAYER_TYPE", 0);
	    		// valueOf throws for an unknown or missing state name.
	    		AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
	    		switch (state) {
	    			// Preparing shows the new title and the pause button and resets progress;
	    			// Stopped resets progress and clears a real title; Playing redraws everything
	    			// through updateFromService, which also restarts polling; Paused shows play
	    			// and blinks the time. The rows are redrawn afterwards for every state.
	    			case Preparing:
	    	            if (audioService != null) {
	    	                setTrackTitle(audioService.getNowPlayingText());
	    	            }
	    	            updatePlayPauseButtons(true);
	            		stopTitleBlink();
	            		if (seekBar != null) {
	            		    seekBar.setProgress(0);
	            		}
	            		setCurrentTime("0:00");
	            		break;

					case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
            			break;

                    case Playing:
    		            updateFromService();
	            		updatePlayPauseButtons(true);
	            		stopTitleBlink();
	            		break;

    				case Paused:
    		            updatePlayPauseButtons(false);
    		            startTitleBlink();
    		            break;

            		default:
	                    break;
	    		}
	            RecyclerView.Adapter adapter = recyclerView.getAdapter();
	            if (adapter != null) {
	                adapter.notifyDataSetChanged();
	            }
	            return;
            }
            // Moves the seek bar and the elapsed time to the reported position, which defaults to
            // 0.
            if ("com.ixlerel.dev529291.app900687.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
    	            int seekPosition = intent.getIntExtra("com.ixlerel.dev529291.app900687.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
                return;
            }
            // Empty text becomes no_track; otherwise, while the service is stopped and a real
            // title is shown, the title is blanked instead.
            if ("com.ixlerel.dev529291.app900687.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev529291.app900687.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else {
					if (audioService != null && audioService.getState() ==
							AudioService.PlaybackState.Stopped &&
							statusText != null &&
							!statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
		        setTrackTitle(nowPlayingText);
		        return;
            }
            // Only the ERROR action passes this test; its message, when present, replaces the
            // title.
            if (!"com.ixlerel.dev529291.app900687.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev529291.app900687.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev529291.app900687.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Receiver that listens for set ringtone broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Neither the success nor the error broadcast needs handling here.
            String action = intent.getAction();
            if (!"com.ixlerel.dev529291.app900687.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev529291.app900687.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receiver that listens for playlist loaded/saved/expanded broadcasts.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Handles PlaylistManager replies. LOADED and EXPANDED adopt the new playlist with the
         * current modes, sync it with the service and redraw; NOT_LOADED starts an expansion; an
         * expanding error stops the refresh progress.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean resumePlaying;
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;
            Playlist loadedPlaylist;
            if ("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            	// resumePlaying is true when the service exists and either has no playlist or the
            	// same one as ours; it is computed, like the modes, before playlist is replaced,
            	// so it refers to the old list. With the service playing another list it is false,
            	// and the loaded list is not handed to the service here.
            	resumePlaying = !(audioService == null ||
            			audioService.getPlaylist() != null &&
            			!audioService.getPlaylist().isSamePlaylist(playlist));
            	repeatMode = getEffectiveRepeatMode();
            	shuffleMode = getEffectiveShuffleMode();
            	loadedPlaylist = Audioplayer_1599066174_3824a4a648_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // Make sure the loaded playlist uses the player's current
                    // shuffle and repeat modes.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updatePlaylistView();
                    updateModeIndicators();
                    // A loaded list is saved again here, while an expanded one is not, since
                    // expandPlaylist already asks for a save after expanding.
                    savePlaylist();
                    if (resumePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateFromService();
                    // Once the service is updated, a paused service on our list blinks the time
                    // again.
                    if (audioService != null && isPlayingOurPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTitleBlink();
                    }
		        }
		        return;
            }
            if ("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist, so expand it now.
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            	resumePlaying = !(audioService == null ||
            			audioService.getPlaylist() != null &&
            			!audioService.getPlaylist().isSamePlaylist(playlist));
            	repeatMode = getEffectiveRepeatMode();
            	shuffleMode = getEffectiveShuffleMode();
            	loadedPlaylist = Audioplayer_1599066174_3824a4a648_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updatePlaylistView();
                    updateModeIndicators();
                    if (resumePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
		        }
		        // The refresh progress ends whether or not a playlist arrived.
		        stopRefreshProgress();
		        return;
            }
            // Only the ERROR action reaches the status check; the status string must name a
            // PlaylistStatus constant or valueOf throws.
            if (!"com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra("com.ixlerel.dev529291.app900687.PlaylistManager.extra.STATUS");
                if (errorString != null) {
                	PlaylistStatus errorStatus = PlaylistStatus.valueOf(errorString);
                	switch (errorStatus) {
                		case ERROR_EXPANDING:
    		                stopRefreshProgress();
                			break;

                		default:
                			break;
                    }
                }
            }
        }
    }

    /**
     * A null string is never new; otherwise any value other than lastBadHtml is, including every
     * non-null value while lastBadHtml is null.
     */
    private boolean isNewTrackHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Fills the track-info fields from a lookup result. A real result, compared by identity with
     * LoadResult.empty(), puts the song title below the item's title after a blank line and builds
     * a block of status, listener, peak, maximum and bitrate lines. With no result the title
     * stands alone and the block is empty. Artist, album and year are always blanked, so
     * onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem item, LoadResult result) {
        String trackInfoShoutcast;
        if (result != null && result != LoadResult.empty()) {
            String eol = System.getProperty("line.separator");
            // For item title Radio and song title Tune the dialog title is Radio, a blank line,
            // then Tune.
            trackInfoTitle = result.getSongTitle().length() > 0 ?
                    item.title + eol + eol + result.getSongTitle() :
                        item.title;
            // A status of 0 selects the offline text, any other value the online text.
            trackInfoShoutcast = getString(result.status != 0 ?
                    R.string.metadata_status_online : R.string.metadata_status_offline) + eol +
                                 getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + eol +
                                 getString(R.string.metadata_peak_listeners, result.peakListeners) + eol +
                                 getString(R.string.metadata_max_listeners, result.maxListeners) + eol +
                                 getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        this.trackInfoShoutcast = trackInfoShoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Ends the lookup and shows its result. The pending state is cleared at once, while the dialog
     * swap is posted to handler so it runs on the activity's thread after the caller returns.
     */
    void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
        infoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewTrackHtml(item.uri);
                }
            });
        }
    }

    /**
     * Blanks every track-info text.
     */
    void clearTrackInfo() {
        trackInfoTitle = "";
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
    }

    /** The track-info dialog starts at its top. */
    void refreshTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    /** Ends the pending lookup. */
    void prepareTrackInfo() {
        infoTask = null;
        pendingTrackInfoItem = null;
    }
}
