/*
 * Shows a user's retouch orders as tappable rows, each with a status label, a relative timestamp
 * and the original photo. The caller hands in a list through setElements, RecyclerView then
 * creates and binds one HistoryViewHolder per row, and a tap on a row sends that row's order back
 * through the Callback given to the constructor. All holders share the one Callback, and each
 * holder keeps the order it was last bound to, so clicks always report whatever that row currently
 * shows.
 */
package com.lorrilio.gates.software.retouchnow.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.HistoryViewHolder> {
    /**
     * The adapter keeps its own list, so later changes to the list the caller passed in do not
     * reach the rows until setElements is called again.
     */
    private final List<UsersOrder> orders = new ArrayList<>();
    private final Callback         callback;

    public OrderHistoryAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Replaces the whole contents and redraws every row; an empty list clears the screen.
     */
    public void setElements(List<UsersOrder> orderList) {
        orders.clear();
        orders.addAll(orderList);
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.orders_history_list_item, parent, false);
        return new HistoryViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        holder.update(orders.get(position));
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public static interface Callback {
        public void onClick(UsersOrder usersOrder);
    }

    /**
     * The row itself, rather than one view inside it, is the click target, because the constructor
     * sets the listener on itemView.
     */
    static final class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        UsersOrder usersOrder;
        Callback   callback;
        TextView   timeTv;
        TextView   status;
        ImageView  imageView;

        HistoryViewHolder(View itemView, Callback callback) {
            super(itemView);

            this.callback = callback;
            timeTv = (TextView) itemView.findViewById(R.id.date);
            status = (TextView) itemView.findViewById(R.id.status);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        /**
         * Runs on every bind, so each step must fully reset styling and text. Holders are
         * recycled, and a bold font or dark colour left over from an unviewed order would
         * otherwise carry over to the next order shown in that row.
         */
        void update(UsersOrder usersOrder) {
            this.usersOrder = usersOrder;
            Context context = itemView.getContext();

            // The regular font and secondary colour are the default look. Only the DONE case below
            // overrides them.
            status.setTypeface(TypefaceUtils.load(context.getAssets(), "fonts/Roboto-Regular.ttf"));
            timeTv.setTypeface(TypefaceUtils.load(context.getAssets(), "fonts/Roboto-Regular.ttf"));
            timeTv.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_dark));

            // Both strings start empty, so a status that matches none of the cases shows blank
            // text rather than the previous row's text.
            String statusText = "";
            String timeText = "";
            // One "now" is taken for the whole bind, so any relative span in this row is measured
            // against the same instant. For example, a date 3 hours before time becomes an
            // abbreviated "3 hours ago" style span.
            long time = System.currentTimeMillis();
            switch (usersOrder.getStatus()) {
                case DONE:
                    statusText = context.getString(R.string.status_done);
                    // A finished order is timed from when the result was received, while the other
                    // statuses are timed from when the order was created.
                    timeText = context.getString(R.string.received_ago,
                            DateUtils.getRelativeTimeSpanString(usersOrder.getReceivedDate(), time, DateUtils.FORMAT_ABBREV_ALL));
                    // A finished result the user has not opened yet is highlighted with bold and
                    // medium fonts and the primary text colour.
                    if (!usersOrder.getIsViewved()) {
                        status.setTypeface(TypefaceUtils.load(context.getAssets(), "fonts/Roboto-Bold.ttf"));
                        timeTv.setTypeface(TypefaceUtils.load(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                        timeTv.setTextColor(ContextCompat.getColor(context, R.color.primary_text_dark));
                    }
                    break;
                case PROCESSING:
                    statusText = context.getString(R.string.status_processing);
                    timeText = context.getString(R.string.sended_ago,
                            DateUtils.getRelativeTimeSpanString(usersOrder.getCreatedDate(), time, DateUtils.FORMAT_ABBREV_ALL));
                    break;
                case REJECT:
                    statusText = context.getString(R.string.status_reject);
                    timeText = context.getString(R.string.sended_ago,
                            DateUtils.getRelativeTimeSpanString(usersOrder.getCreatedDate(), time, DateUtils.FORMAT_ABBREV_ALL));
                    break;
            }
            status.setText(statusText);
            timeTv.setText(timeText);

            // Both memory and disk caching are enabled, so scrolling back to a row does not decode
            // the photo file again.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage("file://" + usersOrder.getOriginalPhoto(), imageView, options);
        }

        @Override
        public void onClick(View v) {
            // Reports the order from the most recent update call, so this holder must have been
            // bound before it can be clicked.
            callback.onClick(usersOrder);
        }
    }

}
