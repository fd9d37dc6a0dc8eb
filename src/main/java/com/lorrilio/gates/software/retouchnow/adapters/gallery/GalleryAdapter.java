/*
 * Builds a date-grouped photo grid from a media cursor. setCursor reads every row once into a flat
 * list, putting a date header entry in front of the first image of each new day label. The cursor
 * is closed afterwards, and all later calls work from that list only. Headers and images share
 * ImageModel and are told apart by whether date is set; that choice drives the view type, the
 * layout, the stable ID and getItem.
 */
package com.lorrilio.gates.software.retouchnow.adapters.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilio.gates.software.retouchnow.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryAdapter
        extends AbstractGalleryAdapter {

    private List<ImageModel> data = new ArrayList<>();

    public GalleryAdapter(Context context) {
        super(context);
        setHasStableIds(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_item;
    }

    @Override
    protected Object getItemFromCursor() {
        return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
    }

    @Override
    public void setCursor(Cursor newCursor) {
        // Runs close from the shared base class before loading. Rows come only from data, because
        // the new cursor is read fully and closed here.
        close();

        if (newCursor != null && !newCursor.isClosed()) {
            // The list is cleared only when a usable cursor arrives. A null or closed cursor
            // leaves the current rows and skips the redraw.
            data.clear();
            // Records every label already used, so each day gets exactly one header even if rows
            // for that day are not next to each other. Headers appear in cursor order, so rows
            // sorted by date give continuous groups. For example, photos from today, today and
            // yesterday give [Today header, photo, photo, Yesterday header, photo].
            Set<String> set = new HashSet<>();
            try {
                while (newCursor.moveToNext()) {
                    long time = newCursor.getLong(newCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                    String date = getStringDate(time);

                    if (!set.contains(date)) {
                        set.add(date);
                        ImageModel model = new ImageModel();
                        model.date = date;
                        data.add(model);
                    }

                    long id = newCursor.getLong(newCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));

                    ImageModel model = new ImageModel();
                    model.imageId = id;
                    data.add(model);
                }
            } finally {
                // The cursor is closed even if a column lookup throws, because
                // getColumnIndexOrThrow fails when the DATE_TAKEN or _ID column is missing.
                if (newCursor != null) {
                    newCursor.close();
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Chooses a label by how recent the time is: today and yesterday use relative text with day
     * resolution, another day in the current calendar week shows the weekday, an earlier day this
     * year shows the weekday and date without the year, and anything older includes the year. Week
     * and year use the default Calendar locale, so where a week starts depends on the device.
     */
    private String getStringDate(long time) {
        String stringDate;
        Date date = new Date(time);
        Calendar photoDate = Calendar.getInstance();
        photoDate.setTime(date);

        Calendar now = Calendar.getInstance();

        Calendar yesterday = Calendar.getInstance();
        // Yesterday is found with calendar fields instead of subtracting 24 hours, so
        // daylight-saving days and year boundaries still match. For example, on January 1 the
        // previous day is December 31 of last year.
        yesterday.add(Calendar.DATE, -1);

        if (!DateUtils.isToday(time)) {
            if (photoDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && photoDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                stringDate = (String) DateUtils.getRelativeTimeSpanString(time, now.getTimeInMillis(), DateUtils.DAY_IN_MILLIS);
            } else if (photoDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && photoDate.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) {
                stringDate = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY);
            } else if (photoDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                stringDate = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY);
            } else {
                stringDate = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
            }
        } else {
            stringDate = (String) DateUtils.getRelativeTimeSpanString(time, now.getTimeInMillis(), DateUtils.DAY_IN_MILLIS);
        }
        return stringDate;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        AbstractGalleryAdapter.ViewHolder holder;
        // View type 1 gets the small date title layout. Any other type uses the base class's image
        // layout.
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.gallery_date_title, parent, false);
            holder = new AbstractGalleryAdapter.ViewHolder(v);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(AbstractGalleryAdapter.ViewHolder holder, int position) {
        ImageModel model = data.get(position);
        if (holder.getItemViewType() == 1) {
            holder.text.setText(model.date);
            // A date header spans every column of the staggered grid, so it sits on its own line
            // above its photos.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        } else {

            imageUtil.loadBitmap(model.imageId, holder.imageView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a date title row, 2 an image
        return data.get(position).date == null ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        ImageModel model = data.get(position);
        // Images use their media _ID and headers use the hash of their label, which keeps each ID
        // the same across reloads for setHasStableIds.
        return model.date == null ? model.imageId : model.date.hashCode();
    }

    @Override
    public Object getItem(int position) {
        ImageModel model = data.get(position);
        // Only image rows return a value, the media _ID as a string. Headers return null.
        return model.date == null ? Long.toString(model.imageId) : null;
    }

    /**
     * Exactly one field is meaningful per entry: date for a header, imageId for an image.
     */
    private final class ImageModel {
        long   imageId;
        String date;
    }

}
