/*
 * Binds one song row: a ConstraintLayout root holding a TintableImageView for artwork, a TextView
 * for the title and a guideline. setVariable stores the SongModel, the track and two other values,
 * and a song or track change sets a dirty bit and requests a rebind. executeBindings takes and
 * clears the bits, then refreshes the artwork and title from the song's customArtworkRes and
 * customArtist. On a full pass it also attaches the click listeners. Clicks come back through
 * _internalCallbackOnClick and _internalCallbackOnLongClick, which forward to the song's item
 * listeners.
 */
package com.ixlerel.dev529291.app900687.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.ixlerel.dev529291.app900687.R;
import com.ixlerel.dev529291.app900687.SongModel;
import com.ixlerel.dev529291.app900687.TintableImageView;
import com.ixlerel.dev529291.app900687.Track;

public class SongItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener, android.databinding.generated.callback.OnLongClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts bindingInfo = null;
    /**
     * Only the guideline is looked up by id, at slot 3; slots 0 to 2 are read as the root, artwork
     * and title.
     */
    private static final SparseIntArray sparseIds;
    static {
        sparseIds = new SparseIntArray();
        sparseIds.put(R.id.guideline, 3);
    }
    // views
    public final Guideline guideline;
    public final TintableImageView artwork;
    public final ConstraintLayout root;
    public final TextView title;
    // variables
    private SongModel song;
    private SongItemBinding itemBinding;
    private int position;
    private Track track;
    // listeners
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener clickListener;

    public SongItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 lines up with the two local field ids, 0 and 1, that onFieldChange(int, int)
        // dispatches.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, bindingInfo, sparseIds);
        // The guideline is the only mapped view whose tag is left as it is.
        this.guideline = (Guideline) bindings[3];
        this.artwork = (TintableImageView) bindings[1];
        this.artwork.setTag(null);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.title = (TextView) bindings[2];
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        this.longClickListener = new android.databinding.generated.callback.OnLongClickListener(this);
        this.clickListener = new android.databinding.generated.callback.OnClickListener(this);
        // Called after the listeners are assigned, so the first pass with bit 0x10 attaches
        // non-null listeners.
        invalidateAll();
    }

    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 0x10.
     */
    private long dirtyFlags = 0xffffffffffffffffL;
    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Bit 0x10 is the one that makes executeBindings() attach the click listeners. A song
            // change sets 0x1 and a track change sets 0x8.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Ids 8 and 48 set dirty bits and request a rebind, ids 35 and 14 only store their value,
        // and any other id returns false.
        switch (variableId) {
        case 8 :
            SongModel song = (SongModel) variable;
            // observe the song as local field 0
            ViewDataBinding.CreateWeakListener listenerCreator = ViewDataBinding.CREATE_PROPERTY_LISTENER;
            // Registration changes only when the observed object changes. A null song calls
            // unregisterFrom(). A different song calls unregisterFrom() and then registerTo(song,
            // creator). The same song does neither.
            if (song == null) {
                super.unregisterFrom();
            } else {
                // Slot 0 of localFieldObservers holds the listener for local field 0, and its
                // target is the song it currently observes.
                ViewDataBinding.WeakListener listener = localFieldObservers[0];
                if (listener != null) {
                    if (listener.target != song) {
                        super.unregisterFrom();
                        super.registerTo(song, listenerCreator);
                    }
                } else {
                    super.registerTo(song, listenerCreator);
                }
            }
            this.song = song;
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            // Callbacks for property 8 hear of the new song before the rebind is requested.
            notifyPropertyChanged(8);
            super.requestRebind();
            return true;
        case 35 :
            // Ids 35 and 14 set no dirty bit and request no rebind, and executeBindings never
            // reads itemBinding or position.
            this.itemBinding = (SongItemBinding) variable;
            return true;
        case 14 :
            // A null value throws NullPointerException on unboxing.
            this.position = (Integer) variable;
            return true;
        case 48 :
            this.track = (Track) variable;
            synchronized(this) {
                // executeBindings() tests only 0x11 and 0x10, so this bit alone updates no view. The
                // click handler reads track directly.
                dirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(48);
            super.requestRebind();
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // The bits are copied and cleared in one locked step, so a bit set by another thread
        // afterwards waits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // These defaults stay null and 0 when song is null, so a null song passes resource 0 to
        // setArtwork and clears a non-empty title.
        CharSequence songCustomArtist = null;
        int songCustomArtworkRes = 0;
        SongModel song = this.song;

        // The 0x11 mask covers a song change (0x1) and a full pass started by invalidateAll() (0x10).
        if ((dirtyFlags & 0x11L) != 0) {
                if (song != null) {
                    // read song.customArtist
                    songCustomArtist = song.customArtist;
                    // read song.customArtworkRes
                    songCustomArtworkRes = song.customArtworkRes;
                }
        }
        if ((dirtyFlags & 0x11L) != 0) {
            SongModel.setArtwork(this.artwork, songCustomArtworkRes);
            // only set the text when it differs from the shown one
            CharSequence oldText = this.title.getText();
            // Example: shown text "Abd" and new artist "Abc" both have length 3, the loop finds a
            // mismatch at index 2, and the text is set. An equal string in a different object
            // finishes the loop with changed false, and setText is skipped.
            if (songCustomArtist != oldText && (songCustomArtist != null || oldText.length() != 0)) {
                boolean changed = true;
                if ((songCustomArtist == null) == (oldText == null)) {
                    if (songCustomArtist != null) {
                        int length = songCustomArtist.length();
                        if (length == oldText.length()) {
                            changed = false;
                            for (int i = 0; i < length; i++) {
                                if (songCustomArtist.charAt(i) != oldText.charAt(i)) {
                                    changed = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        changed = false;
                    }
                }
                if (changed) {
                    this.title.setText(songCustomArtist);
                }
            }
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Attached only on passes where bit 0x10 is set, which invalidateAll() sets.
            this.root.setOnClickListener(clickListener);
            this.root.setOnLongClickListener(longClickListener);
        }
    }
    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId) {
        // Local id 0 is the song registered in setVariable; any id other than 0 or 1 returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onSongChanged(fieldId);
            case 1 :
                return onTrackChanged(fieldId);
        }
        return false;
    }
    private boolean onSongChanged(int fieldId) {
        // Only fieldId 0 sets bit 0x1, which the 0x11 mask in executeBindings picks up to refresh
        // the artwork and title.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onTrackChanged(int fieldId) {
        // Bit 0x2 is outside both masks that executeBindings tests, so it updates no view.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(View view) {
        // localize variables for thread safety
        // song
        SongModel song = this.song;
        // track
        Track track = this.track;

        // Nothing happens when the song or its itemClickListener is null; track is passed on even
        // if it is null.
        if (song != null) {
            if (song.itemClickListener != null) {
                song.itemClickListener.onItemClick(view, track);
            }
        }
    }
    @Override
    public final boolean _internalCallbackOnLongClick() {
        // localize variables for thread safety
        // song
        SongModel song = this.song;

        // Stays false when the song or its itemLongClickListener is null, so the long click is
        // reported as not handled.
        boolean songItemOnLongItemClick = false;

        if (song != null) {
            if (song.itemLongClickListener != null) {
                songItemOnLongItemClick = song.itemLongClickListener.onLongItemClick();
            }
        }
        return songItemOnLongItemClick;
    }
}
