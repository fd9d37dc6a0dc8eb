/*
 * This is the shared base for gallery grids built over a MediaStore cursor. The cursor sets the
 * item count, a LoadImageUtil is built from the context's ContentResolver for subclasses to load
 * images, and one click listener receives taps. Subclasses give the layout, turn cursor rows into
 * items and do the binding, since onBindViewHolder is left to them.
 */
package com.lorrilio.gates.software.retouchnow.adapters.gallery;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.gates.software.retouchnow.R;

/** Base of the album and photo grids over a MediaStore cursor. */
public abstract class AbstractGalleryAdapter extends RecyclerView.Adapter<AbstractGalleryAdapter.ViewHolder> {
    /**
     * The cursor is null until setCursor, and close sets it back to null.
     */
    protected Cursor cursor;
    protected Context context;
    protected LoadImageUtil imageUtil;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public AbstractGalleryAdapter(Context context) {
        this.context = context;
        imageUtil = LoadImageUtil.create(context.getContentResolver());
    }

    /** Reads the item of the cursor's current row. */
    protected abstract Object getItemFromCursor();

    protected abstract int getLayoutId();

    public abstract Object getItem(int position);

    /**
     * The whole grid is refreshed because the new cursor may have any number of rows.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * After this, calls to close do nothing and getItemCount reports 0 until a new cursor is set.
     */
    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null cursor and a cursor closed elsewhere both give an empty grid instead of reading a
        // dead cursor.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    /** Inflates getLayoutId(); a click reports the holder's position and its image view. */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens, because the holder may have been
                // rebound since it was created.
                listener.onItemClick(holder.getAdapterPosition(), holder.imageView);
            }
        });
        return holder;
    }

    /** Views a layout lacks stay null. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView count;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
            count = (TextView) itemView.findViewById(R.id.count);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
