/*
 * Keeps a playlist's tracks, metadata and playback position, and steps through the tracks in list
 * order or in a shuffled order. PlaylistExpander builds a playlist from parallel resource arrays
 * and fetches M3U or PLS lists over HTTP. PlaylistFileLoader writes a playlist to, or reads it
 * from, a JSON file in app-private storage. The items and order lists are private, and the shuffle
 * order is rebuilt whenever its size no longer matches the items. currentIndex always indexes
 * items, never the play order.
 */
package com.ixlerel.dev529291.app900687;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of tracks with a current index (-1 for none), a play order for shuffling, a
 * repeat mode and the playback state it was last seen in.
 */
public class Playlist {
    /**
     * SEQUENTIAL walks items in list order; SHUFFLE walks the order list built by shuffle().
     */
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /**
     * ONE_TRACK holds only on an automatic advance, so a manual next still moves on; ALL_TRACKS
     * wraps both next and previous.
     */
    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /**
     * Copied into a built playlist but neither saved nor loaded by PlaylistFileLoader, so a loaded
     * playlist has a null type.
     */
    public enum PlaylistType { AUTOMATIC }

    /** MANUAL: the user asked for the next track; AUTOMATIC: the current one ended. */
    public enum AdvanceReason { MANUAL, AUTOMATIC }

    /** The only track type that stands for more tracks: the URL of an M3U or PLS list. */
    private static final String TYPE_PLAYLIST = "playlist";

    public String id;
    public String title;
    public String description;
    public String author;
    public String artwork;
    public String category;
    public String version;
    /** The asset folder of the asset tracks. */
    public String folder;
    public PlaylistType type;
    public boolean autoPlay;
    public boolean autoAdvance;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Not saved to the JSON file either, so a loaded playlist starts Stopped.
     */
    public AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;
    private final List<AudioItem> items = new ArrayList<>();
    /** The play order under SHUFFLE: a permutation of the indexes. */
    private final List<Integer> order = new ArrayList<>();
    /**
     * -1 means no current track. setCurrentIndex stores any value without checking, so readers go
     * through isValidIndex.
     */
    private int currentIndex = -1;

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /**
     * Returns null instead of throwing for any index outside the list, including -1.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) return i;
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // An item with a null uri never matches, and a null argument matches nothing because
            // equals(null) is false.
            if (items.get(i).uri != null && items.get(i).uri.equals(uri)) return i;
        }
        return -1;
    }

    public boolean isSamePlaylist(Playlist other) {
        // Playlists match by id alone, and two with null ids count as the same.
        return other != null && (id == null ? other.id == null : id.equals(other.id));
    }

    public boolean hasSameTracks(Playlist other) {
        // Order matters: the same tracks in a different order do not match.
        if (other == null || other.size() != size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(other.items.get(i))) return false;
        }
        return true;
    }

    /** Makes a new random play order; the current track comes first. */
    public void shuffle() {
        order.clear();
        for (int i = 0; i < items.size(); i++) order.add(i);
        Collections.shuffle(order);
        if (isValidIndex(currentIndex)) {
            // Integer.valueOf makes remove drop that value rather than the element at that
            // position. With order [1,2,0] and current 2, the result is [2,1,0].
            order.remove(Integer.valueOf(currentIndex));
            order.add(0, currentIndex);
        }
    }

    /** The position of the current track in the play order. */
    private int position() {
        // Under SHUFFLE the order is rebuilt first when its size differs from the items, as before
        // the first shuffle.
        if (shuffleMode != ShuffleMode.SHUFFLE) return currentIndex;
        if (order.size() != items.size()) shuffle();
        return order.indexOf(currentIndex);
    }

    private int indexAt(int position) {
        return shuffleMode == ShuffleMode.SHUFFLE ? order.get(position) : position;
    }

    /**
     * Moves to the next track of the play order. A track that ended is played again under
     * ONE_TRACK; after the last track the order starts over under ALL_TRACKS. Returns false, and
     * stays, when there is no next track.
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) return false;
        // An automatic advance under ONE_TRACK returns true with currentIndex unchanged, so the
        // same track is chosen again.
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // Example, SEQUENTIAL with 3 items: from index 2, position 3 is past the end, so OFF and
        // ONE_TRACK return false and ALL_TRACKS goes to 0.
        int position = isValidIndex(currentIndex) ? position() + 1 : 0;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) return false;
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /** Moves to the previous track of the play order; before the first one only under ALL_TRACKS. */
    public void previous() {
        if (items.isEmpty()) return;
        // With no valid current track, previous goes to position 0. With 4 items, position -1
        // becomes 3 under ALL_TRACKS and 0 otherwise.
        int position = isValidIndex(currentIndex) ? position() - 1 : 0;
        if (position < 0) {
            position = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        }
        currentIndex = indexAt(position);
    }

    /** True when the track arrays hold a playlist entry, which must be fetched and expanded. */
    public static boolean hasExpandableTracks(Context context, int trackTypesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesResId);
        String[] files = res.getStringArray(filesResId);
        // Stops at the shorter array, and a playlist entry with an empty file name does not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TYPE_PLAYLIST.equals(types[i]) && files[i].length() > 0) return true;
        }
        return false;
    }

    /**
     * Reads and writes a playlist as JSON in an app-private file, with the time it was saved.
     */
    public static class PlaylistFileLoader {
        /**
         * finish never overwrites CANCELLED. A cancel written to the public state field therefore
         * survives the end of load or save.
         */
        public enum LoadState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        public volatile LoadState state = LoadState.PENDING;
        /** When the loaded file was saved (ms). */
        public long timestamp;
        /**
         * load replaces it only after every field has parsed, so a bad file keeps the earlier
         * playlist. save needs it set, by the constructor or an earlier load.
         */
        private Playlist playlist;

        public PlaylistFileLoader() {
        }

        public PlaylistFileLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean isFailed() {
            return state == LoadState.FAILED;
        }

        private void finish(LoadState result) {
            if (state != LoadState.CANCELLED) state = result;
        }

        /** Reads the file; FileNotFoundException when there is none. */
        public void load(Context context, String filename) throws IOException {
            state = LoadState.RUNNING;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = context.openFileInput(filename)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1 && !isCancelled()) data.write(buffer, 0, n);
            } catch (IOException e) {
                // Marks FAILED unless cancelled and rethrows the same exception, so the caller
                // sees the original type.
                finish(LoadState.FAILED);
                throw e;
            }
            // Each read is followed by a cancel check. A cancel stops the copy and returns here,
            // leaving state CANCELLED and timestamp and playlist unchanged.
            if (isCancelled()) return;
            try {
                JSONObject json = new JSONObject(data.toString("UTF-8"));
                // timestamp, autoPlay, autoAdvance, both modes, tracks and currentIndex are
                // required and throw JSONException when absent. The optString fields may be
                // missing and become null.
                timestamp = json.getLong("timestamp");
                Playlist p = new Playlist();
                p.id = json.optString("id", null);
                p.title = json.optString("title", null);
                p.description = json.optString("description", null);
                p.author = json.optString("author", null);
                p.artwork = json.optString("artwork", null);
                p.category = json.optString("category", null);
                p.version = json.optString("version", null);
                p.folder = json.optString("folder", null);
                p.autoPlay = json.getBoolean("autoPlay");
                p.autoAdvance = json.getBoolean("autoAdvance");
                // valueOf throws IllegalArgumentException for an unknown name, which is caught
                // below with the JSON errors.
                p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject t = tracks.getJSONObject(i);
                    // A track needs uri and location; its title and other text fields may be
                    // absent.
                    AudioItem item = new AudioItem(t.optString("title", null), t.getString("uri"),
                            AudioItem.Location.valueOf(t.getString("location")));
                    item.artist = t.optString("artist", null);
                    item.album = t.optString("album", null);
                    item.year = t.optString("year", null);
                    item.description = t.optString("description", null);
                    p.items.add(item);
                }
                // Read back as saved, with no check against the track count.
                p.currentIndex = json.getInt("currentIndex");
                playlist = p;
                finish(LoadState.DONE);
            } catch (JSONException | IllegalArgumentException e) {
                finish(LoadState.FAILED);
                throw new IOException("Bad playlist file " + filename, e);
            }
        }

        public void save(Context context, String filename) throws IOException {
            state = LoadState.RUNNING;
            try {
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    // put with a null value leaves the key out, and load then reads that field
                    // back as null.
                    tracks.put(new JSONObject().put("title", item.title).put("artist", item.artist).put("album", item.album)
                            .put("year", item.year).put("description", item.description).put("uri", item.uri)
                            .put("location", item.location.name()));
                }
                JSONObject json = new JSONObject().put("timestamp", System.currentTimeMillis()).put("id", playlist.id)
                        .put("title", playlist.title).put("description", playlist.description).put("author", playlist.author)
                        .put("artwork", playlist.artwork).put("category", playlist.category).put("version", playlist.version)
                        .put("folder", playlist.folder).put("autoPlay", playlist.autoPlay).put("autoAdvance", playlist.autoAdvance)
                        .put("shuffleMode", playlist.shuffleMode.name()).put("repeatMode", playlist.repeatMode.name())
                        .put("currentIndex", playlist.currentIndex).put("tracks", tracks);
                // MODE_PRIVATE replaces any earlier file of the same name; the JSON holds the save
                // time, not the loaded timestamp.
                try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                    out.write(json.toString().getBytes("UTF-8"));
                }
                finish(LoadState.DONE);
            } catch (JSONException e) {
                finish(LoadState.FAILED);
                throw new IOException(e);
            }
        }

        /** The playlist that was read. */
        public Playlist toPlaylist(Context context) {
            // Returns the playlist set by the constructor or by the last successful load, or null
            // if neither happened.
            return playlist;
        }
    }

    /**
     * Builds a playlist from the four parallel track arrays (files, titles, descriptions, types).
     * An asset track is a file in assetPath, a url track a remote audio file, a stream track a
     * live stream; a playlist track is fetched and each of its entries added as a stream.
     */
    public static class PlaylistExpander {
        public String id;
        public String title;
        public String description;
        public String author;
        public String artwork;
        public String category;
        public String version;
        public String assetPath;
        public PlaylistType type;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public boolean autoPlay;
        public boolean autoAdvance;
        private final List<AudioItem> items = new ArrayList<>();
        /**
         * Volatile so another thread can cancel and poll. isPending holds only before addTracks;
         * isRunning holds from addTracks until build, unless cancelled.
         */
        private volatile boolean running;
        private volatile boolean done;
        private volatile boolean cancelled;

        /**
         * Keeps nothing from the Context; id and title stay null until set.
         */
        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public boolean isPending() {
            return !running && !done && !cancelled;
        }

        public boolean isRunning() {
            return running && !cancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        public PlaylistExpander addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
                                          int trackTypesResId) {
            Resources res = context.getResources();
            return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                    res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
        }

        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            running = true;
            // A cancel stops before the next track, and items added so far stay.
            for (int i = 0; i < files.length && !cancelled; i++) {
                // files sets the count. Where a shorter array runs out, type defaults to asset and
                // title and description to empty strings.
                String type = i < trackTypes.length ? trackTypes[i] : "asset";
                String trackTitle = i < titles.length ? titles[i] : "";
                if (TYPE_PLAYLIST.equals(type)) {
                    // A playlist track is replaced by its entries and adds no item of its own.
                    addEntries(files[i], trackTitle);
                    continue;
                }
                // Any type other than url, stream or playlist, including an unknown one, becomes
                // an ASSET track.
                AudioItem item = new AudioItem(trackTitle, files[i], "url".equals(type) ? AudioItem.Location.REMOTE
                        : "stream".equals(type) ? AudioItem.Location.LIVE_STREAM : AudioItem.Location.ASSET);
                item.description = i < descriptions.length ? descriptions[i] : "";
                items.add(item);
            }
            return this;
        }

        /** Fetches an M3U or PLS list and adds each entry as a live stream; a list that can't be read adds none. */
        private void addEntries(String url, String listTitle) {
            List<String> lines = new ArrayList<>();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Reads the whole list on the calling thread. A cancel stops reading, but the
                // lines read so far still become items.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                    String line;
                    while ((line = in.readLine()) != null && !cancelled) lines.add(line.trim());
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // A first line of [playlist], case ignored, marks the list as PLS; anything else is
            // read as M3U.
            boolean pls = !lines.isEmpty() && lines.get(0).equalsIgnoreCase("[playlist]");
            Map<String, String> plsTitles = new HashMap<>();
            String entryTitle = listTitle;
            for (String line : lines) {
                // The key is the lowercased text before the first =. "Title2=Jazz" gives key
                // title2, so the title map maps 2 to Jazz.
                String key = line.contains("=") ? line.substring(0, line.indexOf('=')).toLowerCase() : "";
                if (pls && key.startsWith("title")) plsTitles.put(key.substring(5), line.substring(line.indexOf('=') + 1));
            }
            for (String line : lines) {
                String key = line.contains("=") ? line.substring(0, line.indexOf('=')).toLowerCase() : "";
                if (pls && key.startsWith("file")) {
                    // A File entry takes the title with the same number: File2 uses Title2's text,
                    // or listTitle when there is none.
                    String plsTitle = plsTitles.get(key.substring(4));
                    items.add(new AudioItem(plsTitle != null ? plsTitle : listTitle, line.substring(line.indexOf('=') + 1),
                            AudioItem.Location.LIVE_STREAM));
                } else if (!pls && line.startsWith("#EXTINF:") && line.contains(",")) {
                    // In M3U an #EXTINF line names the next entry: the text after its first comma
                    // becomes that entry's title.
                    entryTitle = line.substring(line.indexOf(',') + 1);
                } else if (!pls && line.length() > 0 && !line.startsWith("#")) {
                    items.add(new AudioItem(entryTitle, line, AudioItem.Location.LIVE_STREAM));
                    // Resetting the title after each entry makes an #EXTINF apply to one line
                    // only; other # lines and blank lines are skipped.
                    entryTitle = listTitle;
                }
            }
        }

        public Playlist build() {
            // Makes a new playlist on each call, with currentIndex -1. The expander keeps its own
            // list, so a second build repeats the same tracks.
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.title = title;
            playlist.description = description;
            playlist.author = author;
            playlist.artwork = artwork;
            playlist.category = category;
            playlist.version = version;
            playlist.folder = assetPath;
            playlist.type = type;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.autoPlay = autoPlay;
            playlist.autoAdvance = autoAdvance;
            playlist.items.addAll(items);
            running = false;
            done = true;
            return playlist;
        }
    }
}
