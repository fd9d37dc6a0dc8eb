/*
 * Drawer rows are built from MenuItem icon/title pairs, reusing the recycled row view when one is
 * given. For the row at ORDER_HISTORY_ROW, and only while RetouchApp holds a signed-in account,
 * the badge count is read from OrdersStorage by that account's id. Every other case shows no
 * badge.
 */
package com.lorrilio.gates.software.retouchnow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;

import java.util.List;

/** Drawer rows; the order history row shows a badge with the count of new results. */
public class NavigationListAdapter extends ArrayAdapter<NavigationListAdapter.MenuItem> {
    /**
     * The index is zero-based, so this is the second item of the list passed to the constructor;
     * reordering that list moves the badge with it.
     */
    private static final int ORDER_HISTORY_ROW = 1;

    private final int layout;

    public static class MenuItem {
        final int icon;
        final String title;

        MenuItem(int icon, String title) {
            this.icon = icon;
            this.title = title;
        }
    }

    public static MenuItem create(int icon, String title) {
        return new MenuItem(icon, title);
    }

    public NavigationListAdapter(Context context, int layout, List<MenuItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        MenuItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.icon);
        ((TextView) row.findViewById(R.id.title)).setText(item.title);

        // The badge is reset on every row, so a recycled view never keeps a count from the row it
        // showed before.
        long newCount = 0;
        GoogleSignInAccount acct = RetouchApp.getInstance().getAcct();
        // With no account the count stays 0, for example right after sign-out, and the badge is
        // hidden.
        if (position == ORDER_HISTORY_ROW && acct != null) {
            newCount = OrdersStorage.getNewCount(acct.getId());
        }
        TextView count = (TextView) row.findViewById(R.id.count);
        count.setText(String.valueOf(newCount));
        // For example, 3 new results show "3"; 0 hides the view entirely rather than showing "0".
        count.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
