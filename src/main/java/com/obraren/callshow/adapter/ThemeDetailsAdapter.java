/*
 * Drives a paged feed of ThemeData, where each entry's isAd decides between a theme page and an ad
 * page. Holders wire their click listeners once at creation and report the holder's current
 * position at click time. Binding fills a theme page from its data and its unlock mark.
 * onViewAttachedToWindow compares a newly attached theme page with the feed's current position,
 * taken from the layout manager given by setLayoutManager or else the start index, and tells the
 * attach listener only about that page.
 */
package com.obraren.callshow.adapter;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.view.VideoItemView;

import java.util.List;

/**
 * The feed's pages: a full-screen {@link VideoItemView} per theme and an ad page per ad entry. Taps
 * on the pages' buttons go to the child-click listener; the attach listener hears when the page the
 * feed is on gets its view.
 */
public class ThemeDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types local to this adapter, not ThemeData's type codes.
     */
    private static final int TYPE_THEME = 0;
    private static final int TYPE_AD = 1;
    /**
     * Each id must exist in the theme layout, since onCreateViewHolder sets a listener on it
     * without a null check.
     */
    private static final int[] THEME_CLICK_IDS = {R.id.view_video_item_back, R.id.view_video_item_like,
            R.id.view_video_item_wallpaper, R.id.view_video_item_ring, R.id.view_video_item_voice_switch,
            R.id.view_video_item_set_show, R.id.view_video_item_set_show_preview,
            R.id.view_video_item_hangup, R.id.view_video_item_answer};
    private static final int[] AD_CLICK_IDS = {R.id.item_advertisement_back, R.id.item_advertisement_go_details};

    private final List<ThemeData> themes;
    private final Context context;
    private final int currentIndex;
    private LinearLayoutManager layoutManager;
    /**
     * Looked up by adapter position, not theme id; a null map shows every page locked.
     */
    private LongSparseArray<Boolean> setShowStates = new LongSparseArray<>();
    private OnVideoItemAttachListener attachListener;
    private OnItemChildClickListener childClickListener;

    public interface OnVideoItemAttachListener {
        void onAttach(VideoItemView view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(ThemeDetailsAdapter adapter, View view, int position);
    }

    public ThemeDetailsAdapter(List<ThemeData> themes, Context context, int currentIndex) {
        this.themes = themes;
        this.context = context;
        this.currentIndex = currentIndex;
    }

    public void setOnVideoItemAttachListener(OnVideoItemAttachListener listener) {
        attachListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** Per-position unlock marks; a marked page shows as unlocked. */
    public void setSetShowStates(LongSparseArray<Boolean> states) {
        setShowStates = states;
    }

    @Override
    public int getItemViewType(int position) {
        return themes.get(position).isAd() ? TYPE_AD : TYPE_THEME;
    }

    @Override
    public long getItemId(int position) {
        return themes.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_AD ? R.layout.item_theme_ad : R.layout.item_theme_video;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass is used.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        for (int id : viewType == TYPE_AD ? AD_CLICK_IDS : THEME_CLICK_IDS) {
            view.findViewById(id).setOnClickListener(v -> {
                // Read at click time so a recycled holder reports the page it now shows.
                // NO_POSITION, as while the item is being removed, is ignored.
                int position = holder.getAdapterPosition();
                if (childClickListener != null && position != RecyclerView.NO_POSITION) {
                    childClickListener.onItemChildClick(this, v, position);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ThemeData data = themes.get(position);
        // Theme or ad is told apart by the root view's class rather than the view type.
        if (holder.itemView instanceof VideoItemView) {
            VideoItemView view = (VideoItemView) holder.itemView;
            view.bind(data);
            // Holders are reused, so preview state left from another page is cleared on every
            // bind.
            view.setPreviewState(false);
            view.setUnlocked(setShowStates != null && setShowStates.get(position, false));
        } else {
            TextView title = holder.itemView.findViewById(R.id.item_advertisement_title);
            // Falls back to the entry's own title when it carries no advertisement.
            title.setText(data.getAdvertisement() != null ? data.getAdvertisement().getTitle() : data.getTitle());
        }
    }

    /** The page the feed is on (the first visible one, or the start index before any layout) tells its listener. */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (attachListener == null || !(holder.itemView instanceof VideoItemView)) {
            return;
        }
        // Before the first layout there is no visible item, so the start index stands in. Opened
        // at index 5, the first page attached is 5 and is reported, while a neighbour at 6
        // attached at the same time is not.
        int current = layoutManager == null ? RecyclerView.NO_POSITION : layoutManager.findFirstVisibleItemPosition();
        if (current == RecyclerView.NO_POSITION) {
            current = currentIndex;
        }
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && position == current) {
            attachListener.onAttach((VideoItemView) holder.itemView, position);
        }
    }
}
