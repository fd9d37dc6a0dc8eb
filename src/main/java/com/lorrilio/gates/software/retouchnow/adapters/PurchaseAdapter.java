/*
 * Lists purchasable products, one row each with a title, description, price and buy button.
 * setPurchaseList fills the adapter's own list, each bound ViewHolder keeps its SkuDetails, and
 * pressing the button passes that SkuDetails to the shared Callback's buy method.
 */
package com.lorrilio.gates.software.retouchnow.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.model.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.ViewHolder> {
    /**
     * The adapter owns this list and refills it in place. The caller's list is copied, not kept.
     */
    private List<SkuDetails> list = new ArrayList<>();
    private Callback callback;

    public PurchaseAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Clears and copies, then redraws all rows, so each call replaces the whole product set.
     */
    public void setPurchaseList(List<SkuDetails> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.purchase_list_item, parent, false);
        return new ViewHolder(v, callback);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (list != null) {
            holder.update(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 3 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single constant view type is enough.
        return 1;
    }

    public interface Callback {
        public void buy(SkuDetails details);
    }

    /**
     * Only the buy button listens for clicks; tapping elsewhere on the row does nothing.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SkuDetails product;
        Callback   callback;
        Button     button;
        TextView   description;
        TextView   title;
        TextView   cost;

        ViewHolder(View itemView, Callback callback) {
            super(itemView);
            this.callback = callback;
            button = (Button) itemView.findViewById(R.id.buy_button);
            description = (TextView) itemView.findViewById(R.id.description);
            title = (TextView) itemView.findViewById(R.id.title);
            cost = (TextView) itemView.findViewById(R.id.cost);

            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Sends the product from the last update call, so a recycled holder always buys what
            // it currently shows.
            callback.buy(product);
        }

        /**
         * Stores the product before filling in the text, so a click that arrives later matches the
         * text on screen.
         */
        public void update(SkuDetails details) {
            this.product = details;
            description.setText(details.getDescription());
            title.setText(details.getTitle());
            cost.setText(details.getPrice());
        }
    }


}
