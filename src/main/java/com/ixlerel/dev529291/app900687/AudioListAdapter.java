/*
 * RecyclerView adapter over a Playlist. onCreateViewHolder inflates the given row layout into a
 * SongItemBinding and hooks up the context menu. onBindViewHolder binds a fresh SongModel carrying
 * the track title, a play icon for the current track and a click handler. Taps and long presses
 * are passed on to the two listeners as adapter positions.
 */
package com.ixlerel.dev529291.app900687;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerel.dev529291.app900687.binding.SongItemBinding;

/**
 * The rows of the track list: each shows its title, the current track is marked, a tap selects
 * a track and a long press opens its context menu.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ViewHolder> {
    public interface OnTrackSelectedListener {
        void onTrackSelected(int index);
    }

    public interface OnTrackContextMenuListener {
        void onCreateTrackContextMenu(ContextMenu contextMenu, int index);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final SongItemBinding binding;

        ViewHolder(SongItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private final LayoutInflater inflater;
    private final OnTrackSelectedListener selectedListener;
    private final OnTrackContextMenuListener contextMenuListener;
    private final int rowLayout;
    /**
     * May be null; the adapter then shows no rows and getItem returns null.
     */
    private Playlist playlist;

    public AudioListAdapter(Context context, OnTrackSelectedListener selectedListener,
                            OnTrackContextMenuListener contextMenuListener, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.selectedListener = selectedListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Every row is rebound, which is also how the current-track marker is refreshed; bound
        // rows do not follow later index changes on their own.
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(new SongItemBinding(null, inflater.inflate(rowLayout, parent, false)));
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is looked up when the menu opens, not at bind time, so it follows
                // moved rows; it is RecyclerView.NO_POSITION (-1) if the row is gone.
                contextMenuListener.onCreateTrackContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SongModel song = new SongModel();
        // The title goes into the model's customArtist field.
        song.customArtist = playlist.getItem(position).title;
        // the current track is marked with a play sign
        song.customArtworkRes = playlist.isCurrentIndex(position) ? android.R.drawable.ic_media_play : 0;
        song.itemClickListener = new SongModel.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Track track) {
                // As with the context menu, the position is taken at click time.
                selectedListener.onTrackSelected(holder.getAdapterPosition());
            }
        };
        holder.binding.setVariable(8, song);
    }
}
