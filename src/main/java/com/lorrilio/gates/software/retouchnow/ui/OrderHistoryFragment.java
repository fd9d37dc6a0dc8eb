/*
 * Lists the user's stored orders in a RecyclerView and shows an empty-state message when there are
 * none. It reloads from OrdersStorage on each resume and, while resumed, redraws the list on
 * ReceivedOrder bus events. Tapping an order either restarts its download, if it has not been
 * downloaded, or opens ResultActivity with its before and after photos. It also makes its own
 * toolbar the host's action bar and asks MainActivity to resync the drawer toggle. The instance is
 * retained across configuration changes.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.adapters.OrderHistoryAdapter;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.events.ReceivedOrder;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.network.NetWork;
import com.lorrilio.gates.software.retouchnow.utils.Utils;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderHistoryFragment extends Fragment {

    RecyclerView listView;

    View content;

    View emptyState;

    OrderHistoryAdapter adapter;

    Subscription subscription;

    @Override
    public void onResume() {
        super.onResume();
        loadOrders();
        // This subscription only redraws the adapter's current list; it does not reload from
        // storage. It is released in onPause.
        subscription = RxEventBusProvider
                .provide()
                .onEvent(ReceivedOrder.class, order -> adapter.notifyDataSetChanged());
    }

    protected void loadOrders() {
        // just() receives a list that has already been read, so getOrders runs on the caller's
        // thread when loadOrders is called. The schedulers only move delivery, and onNext runs on
        // the main thread, where the views are changed.
        Observable
                .just(OrdersStorage.getOrders())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UsersOrder>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<UsersOrder> usersOrders) {
                        adapter.setElements(usersOrders);
                        // An empty list shows the empty-state message; a non-empty one hides it.
                        emptyState.setVisibility(usersOrders.isEmpty() ? View.VISIBLE : View.GONE);
                        // Releases the subscriber once the single list has been delivered.
                        unsubscribe();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        if(subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        emptyState = v.findViewById(R.id.empty_history_message);
        content = v.findViewById(R.id.content);
        listView = (RecyclerView) v.findViewById(R.id.history_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OrderHistoryAdapter(new OrderHistoryAdapter.Callback() {
            @Override
            public void onClick(UsersOrder order) {
                launchOrder(order);
            }
        });
        listView.setAdapter(adapter);
        AppCompatActivity act = (AppCompatActivity) getActivity();

        Toolbar toolbar = (Toolbar) v.findViewById(com.lorrilio.gates.software.retouchnow.R.id.toolbar);
        act.setSupportActionBar(toolbar);
        ActionBar ab = act.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        // On KitKat and later, the toolbar is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, Utils.getStatusBarHeight(getContext()), 0, 0);
        }
        ((MainActivity) getActivity()).syncToggle();
        getActivity().setTitle(R.string.history);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives rotation, but onCreateView runs again and rebuilds the views and
        // adapter.
        setRetainInstance(true);
    }


    private void launchOrder(UsersOrder order) {
        Intent intent;

        // For an order not yet downloaded, the user gets a short notice, the case is reported, and
        // the download is requeued. The new download id is stored only when one is returned, and
        // the order is saved either way.
        if (order.isNotDownloaded()) {
            Snackbar.make(content, R.string.not_downloaded, Snackbar.LENGTH_SHORT).show();
            FirebaseCrash.report(new Exception("order history fragment not downloaded, downloadId:" + order.getDownloadID() + " serverId:" + order.getServerOrderID()));
            Long id = NetWork.INSTANCE.downloadWithManager(order.getServerOrderID());
            if (id != null) {
                order.setDownloadID(id);
            }
            OrdersStorage.saveOrder(order);
        } else {
            // ResultActivity receives the original photo, the result photo and the order id under
            // these extra keys.
            intent = new Intent(getContext(), ResultActivity.class);
            intent.putExtra("urlPhotoBefore", order.getOriginalPhoto());
            intent.putExtra("urlPhotoAfter", order.getResultPhoto());
            intent.putExtra("userOrderID", order.getOderID());
            startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Redraws the list after returning from ResultActivity.
        adapter.notifyDataSetChanged();
    }
}
