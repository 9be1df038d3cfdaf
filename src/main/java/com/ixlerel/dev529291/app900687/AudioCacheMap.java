/*
 * Map from track uri to CacheItem, bounded by a capacity and guarded by the instance's monitor.
 * Lookups return CacheItem.empty() for unknown keys. Setters create the item through item(), which
 * appends it and trims the oldest entries, deleting their cached files and telling the
 * DeleteListener. load and save move the map to and from a JSON file in app-private storage,
 * checking a CancelSignal as they go; AudioCacheLoader and AudioCacheSaver call them.
 */
package com.ixlerel.dev529291.app900687;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: uri -> CacheItem, kept in an app-private file. When it grows past its
 * capacity the oldest item leaves, and its cached file is deleted.
 */
public class AudioCacheMap {
    public interface DeleteListener {
        void onDelete(String fromUri, String toPath, boolean deleted);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Called from trim, while the map's monitor is held.
     */
    public DeleteListener deleteListener;
    /**
     * Notified by setStatus only, outside the monitor.
     */
    public CacheController.CacheListener listener;
    private final int capacity;
    /**
     * Insertion-ordered: reads do not reorder entries, so the head is always the least recently
     * inserted key, which trim evicts first.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap() {
        this(AudioCacheService.defaultCacheSize(), null);
    }

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    /** The cache directory under external storage. */
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "AudioCache").getAbsolutePath();
    }

    /** A path in the cache directory for the key's file. */
    public String createPath(String key) {
        String name = Uri.parse(key).getLastPathSegment();
        return new File(getDirectory(), Integer.toHexString(key.hashCode()) + "_" + (name == null ? "audio" : name)).getAbsolutePath();
    }

    public synchronized String getFileName(String key) {
        return getItem(key).fileName;
    }

    /** The absolute path of the key's file, "" when it has none. */
    public synchronized String getFilePath(String key) {
        return pathOf(getItem(key));
    }

    private String pathOf(CacheItem item) {
        return item.fileName.length() > 0 ? new File(getDirectory(), item.fileName).getAbsolutePath() : "";
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.Status getStatus(String key) {
        return getItem(key).state;
    }

    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    public synchronized boolean isCached(String key) {
        return getItem(key).cached;
    }

    public synchronized void setPath(String key, String path) {
        // Only the file name is kept; pathOf rebuilds the path under getDirectory, so the file
        // must sit in that directory.
        item(key).fileName = new File(path).getName();
    }

    public synchronized void setFlag(String key, boolean cached) {
        item(key).cached = cached;
    }

    public synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public void setProgressStatus(String key, int progress, CacheItem.Status status) {
        // Progress and status are set under two separate locks, so a reader between them can see
        // the new progress with the old status.
        setProgress(key, progress);
        setStatus(key, status);
    }

    public void setStatus(String key, CacheItem.Status status) {
        synchronized (this) {
            item(key).state = status;
        }
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    /** Takes in the other map's items; they replace items under the same key. */
    public synchronized void merge(AudioCacheMap other) {
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                // Removing first moves a replaced key to the newest position; trim runs once,
                // after all items are in. Example: capacity 2 holding a and b, merging {c} gives
                // a, b, c, and trim then evicts a.
                items.remove(entry.getKey());
                items.put(entry.getKey(), entry.getValue());
            }
        }
        trim();
    }

    /**
     * Callers hold the monitor. A new key is appended and trimmed at once, so adding to a full map
     * evicts the oldest other entry.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            trim();
        }
        return item;
    }

    private void trim() {
        Iterator<Map.Entry<String, CacheItem>> oldest = items.entrySet().iterator();
        while (items.size() > capacity) {
            Map.Entry<String, CacheItem> entry = oldest.next();
            String path = pathOf(entry.getValue());
            oldest.remove();
            // The file is deleted only for items marked cached that have a file name; the listener
            // gets the key, the path and whether the delete succeeded.
            if (entry.getValue().cached && path.length() > 0) {
                boolean deleted = new File(path).delete();
                if (deleteListener != null) {
                    deleteListener.onDelete(entry.getKey(), path, deleted);
                }
            }
        }
    }

    /** Reads the map from the app-private file; FileNotFoundException when it has none. */
    public void load(Context context, String filename, CancelSignal cancel) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // FileNotFoundException from openFileInput is not caught here and reaches the caller.
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // A cancel during reading returns before any item changes.
                if (cancel.isCancelled()) return;
                data.write(buffer, 0, n);
            }
        }
        try {
            JSONObject json = new JSONObject(data.toString("UTF-8"));
            synchronized (this) {
                // Cancelling while parsing stops between keys, leaving the items read so far in
                // the map. Entries go in through item(), so a file with more entries than the
                // capacity evicts the earlier ones and deletes their cached files.
                for (Iterator<String> keys = json.keys(); keys.hasNext() && !cancel.isCancelled(); ) {
                    String key = keys.next();
                    JSONObject entry = json.getJSONObject(key);
                    CacheItem item = item(key);
                    item.cached = entry.getBoolean("cached");
                    item.fileName = entry.getString("fileName");
                    item.state = CacheItem.Status.valueOf(entry.getString("state"));
                    item.progress = entry.getInt("progress");
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Bad cache file " + filename, e);
        }
    }

    /** Writes the map to the app-private file. */
    public void save(Context context, String filename, CancelSignal cancel) throws IOException {
        JSONObject json = new JSONObject();
        try {
            // The JSON is built under the monitor and written after it is released, so the disk
            // write does not block other users of the map.
            synchronized (this) {
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    CacheItem item = entry.getValue();
                    json.put(entry.getKey(), new JSONObject().put("cached", item.cached).put("fileName", item.fileName)
                            .put("state", item.state.name()).put("progress", item.progress));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Checked once, before the file is opened, so a cancelled save leaves the previous file as
        // it was.
        if (cancel.isCancelled()) return;
        // MODE_PRIVATE replaces any earlier content of the file.
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(json.toString().getBytes("UTF-8"));
        }
    }
}
