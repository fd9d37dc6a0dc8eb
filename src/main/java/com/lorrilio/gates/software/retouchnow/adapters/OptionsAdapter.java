/*
 * The ChangeOption list passed in is displayed and changed in place, with one trailing row for
 * free text. A tap cycles the tapped option's isActive and max flags, redraws that cell, bounces
 * its icon and then notifies the listener. Typed text is copied into the description field as it
 * changes. getModifications reads the selection back from the same option objects and that field,
 * so the caller's list holds the selection state.
 */
package com.lorrilio.gates.software.retouchnow.adapters;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.model.ChangeOption;
import com.lorrilio.gates.software.retouchnow.model.Modifications;
import com.lorrilio.gates.software.retouchnow.model.SingleModification;
import com.lorrilio.gates.software.retouchnow.ui.custom.MyBounceInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * The retouch option cells, then one full-width row (view type 1) with the free description. A tap
 * on an option cycles it off -> active -> max -> off.
 */
public class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_OPTION = 0;
    private static final int TYPE_DESCRIPTION = 1;

    /**
     * The caller's list, not a copy; toggle writes isActive and the max flag straight into these
     * objects.
     */
    private final List<ChangeOption> options;
    /**
     * The text is kept here because the description row can be recycled; onBindViewHolder puts it
     * back into the EditText.
     */
    private String description = "";
    private OnOptionClickListener listener;

    public interface OnOptionClickListener {
        void onOptionClick();
    }

    public OptionsAdapter(List<ChangeOption> options) {
        this.options = options;
    }

    public void setListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    /** The active options' items (with their max flag) and the description text. */
    public Modifications getModifications() {
        // Active options keep their list order and inactive ones are skipped. With none active the
        // list is empty, and Modifications.hasModifications returns false.
        List<SingleModification> items = new ArrayList<>();
        for (ChangeOption option : options) {
            if (option.isActive) {
                items.add(option.description);
            }
        }
        return new Modifications(items, description);
    }

    @Override
    public int getItemCount() {
        // The extra item is the description row. With 5 options, positions 0 to 4 are options and
        // position 5 is the description.
        return options.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, which equals options.size(), gets the description type.
        return position == options.size() ? TYPE_DESCRIPTION : TYPE_OPTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DESCRIPTION) {
            View row = inflater.inflate(R.layout.option_description, parent, false);
            ((EditText) row.findViewById(R.id.description)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The text is copied on every edit, so getModifications sees it even while the
                    // row is off screen.
                    description = s.toString();
                }
            });
            // The description row has no holder fields because onBindViewHolder looks up the
            // EditText each time.
            return new RecyclerView.ViewHolder(row) {
            };
        }
        OptionHolder holder = new OptionHolder(inflater.inflate(R.layout.option_item, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not at creation, because the same holder is
            // rebound to other positions as the list scrolls.
            int position = holder.getAdapterPosition();
            toggle(options.get(position));
            // Rebinding is what repaints the cell's background for its new state.
            notifyItemChanged(position);
            bounce(holder.icon);
            if (listener != null) {
                listener.onOptionClick();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OptionHolder) {
            OptionHolder optionHolder = (OptionHolder) holder;
            ChangeOption option = options.get(position);
            optionHolder.icon.setImageResource(option.icon);
            optionHolder.title.setText(option.description.getName());
            // Max is checked before active, so an option that is both active and max shows the max
            // colour. Off options stay transparent.
            int color = Color.TRANSPARENT;
            if (option.isMax()) {
                color = ContextCompat.getColor(holder.itemView.getContext(), R.color.option_max);
            } else if (option.isActive) {
                color = ContextCompat.getColor(holder.itemView.getContext(), R.color.option_active);
            }
            holder.itemView.setBackgroundColor(color);
        } else {
            EditText edit = (EditText) holder.itemView.findViewById(R.id.description);
            // Identical text is not set again, because setText would fire the watcher and reset
            // the caret while the user is typing.
            if (!description.equals(edit.getText().toString())) {
                edit.setText(description);
            }
        }
    }

    /**
     * The cycle is off, then active with max false, then active with max true, then off with max
     * false. Clearing max both on entry and on exit keeps max set only while the option is active.
     */
    private static void toggle(ChangeOption option) {
        if (!option.isActive) {
            option.isActive = true;
            option.description.setIsMax(false);
        } else if (!option.description.isMax()) {
            option.description.setIsMax(true);
        } else {
            option.isActive = false;
            option.description.setIsMax(false);
        }
    }

    private static void bounce(View view) {
        // The icon grows from 70% to full size around its own centre.
        Animation animation = new ScaleAnimation(0.7f, 1f, 0.7f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setInterpolator(new MyBounceInterpolator(0.2, 20));
        view.startAnimation(animation);
    }

    /**
     * The icon and title views are looked up once per inflated cell rather than on every bind.
     */
    static class OptionHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        OptionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
