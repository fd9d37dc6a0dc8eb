/*
 * Shows one retouch order to the user, with before/after photos, status in the toolbar, and
 * actions to share, open full view, delete, rate the result and list the requested changes.
 * onCreate reads the intent extras and loads the stored UsersOrder by its local id. It fills the
 * shared order, modifications and orderID fields, then builds the share button, toolbar and photo
 * fragment from them. Most actions are offered only when that order exists and is DONE. Leaving a
 * done, unrated order first prompts for a rating. The feedback dialog sends the score to the
 * backend and routes failures to handleError.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.db.Prefs;
import com.lorrilio.gates.software.retouchnow.events.SignOutEvent;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.model.Modifications;
import com.lorrilio.gates.software.retouchnow.model.SingleModification;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.network.NetWork;
import com.lorrilio.gates.software.retouchnow.ui.editing.FullViewActivity;
import com.lorrilio.gates.software.retouchnow.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity works with order set to null when the userOrderID extra is missing or not found in
 * OrdersStorage. In that case only the toolbar and the photo fragment are filled, and every
 * order-dependent path checks for null or is hidden.
 */
public class ResultActivity extends AbstractAuthenticateActivity {
    /**
     * Server-side order id sent with feedback. It comes from the "orderID" extra, or the stored
     * order's server id when that extra is absent.
     */
    private String orderID;
    /**
     * Read from the "additionalFlag" extra. When true, returnToGallery starts MainActivity before
     * finishing.
     */
    private boolean isLauncedFromNotification;
    private FirebaseAnalytics mFirebaseAnalytics;
    private View content;
    /**
     * Null unless the lookup by userOrderID succeeded. The share button and full-view item reach
     * it only when isOrderDone made them visible.
     */
    private UsersOrder order;
    /**
     * Taken from order in onCreate; stays null when order is null, and showChanges checks for
     * that.
     */
    private Modifications modifications;

    @Override
    protected void onStart() {
        super.onStart();
        // Repeated on every start, so a failed silent sign-in lands in onFailLogin even when
        // returning to this screen.
        silentSignIn();
    }

    @Override
    public void showProgressDialog(boolean show) {
    }

    @Override
    public void onSuccessLogin(GoogleSignInAccount account) {
    }

    @Override
    public void onFailLogin() {
        // A failed sign-in gets the same response as an HTTP 401 in handleError: a SignOutEvent on
        // the bus plus an access-denied toast.
        RxEventBusProvider.provide().post(new SignOutEvent());
        Toast.makeText(this, R.string.access_denied, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNetworkFailed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_result);
        content = findViewById(R.id.content);
        isLauncedFromNotification = getIntent().getBooleanExtra("additionalFlag", false);
        String urlPhotoBefore = getIntent().getStringExtra("urlPhotoBefore");
        String urlPhotoAfter = getIntent().getStringExtra("urlPhotoAfter");
        orderID = getIntent().getStringExtra("orderID");
        String userOrderID = getIntent().getStringExtra("userOrderID");
        // Without a userOrderID extra nothing is loaded, leaving order and modifications null for
        // the rest of the activity's life.
        if (userOrderID != null) {
            order = OrdersStorage.getByUserOrderID(userOrderID);
            if (order != null) {
                modifications = order.getModificationsObject();
                // An explicit orderID extra takes precedence over the stored server id.
                if (orderID == null) {
                    orderID = order.getServerOrderID();
                }
            }
        }
        setUpFab();
        setActionBar();

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment under this tag.
        // Reusing it keeps its state, and a new ResultFragment is built only on first creation.
        Fragment fragment = supportFragmentManager.findFragmentByTag("curent_fragment");
        if (fragment == null) {
            fragment = getFragment(urlPhotoBefore, urlPhotoAfter);
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, fragment, "curent_fragment");
        transaction.commit();
    }

    private void setUpFab() {
        FloatingActionButton fabShare = (FloatingActionButton) findViewById(R.id.fabShare);
        // Visibility is tied to isOrderDone, which ensures order is non-null and has a result
        // photo path when the click listener dereferences it.
        fabShare.setVisibility(isOrderDone() ? View.VISIBLE : View.GONE);
        fabShare.setOnClickListener(v -> {
            File photo = new File(order.getResultPhoto());
            // The authority is the package name plus ".provider", so for package p it is
            // "p.provider". It must match a FileProvider declared under that authority, or
            // getUriForFile throws.
            Uri photoUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".provider", photo);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoUri);
            startActivity(Intent.createChooser(shareIntent, "Share"));
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("share_image", bundle);
        });
    }

    private boolean isOrderDone() {
        return order != null && order.getStatus() == UsersOrder.Status.DONE;
    }

    protected void setActionBar() {
        // Blank defaults stay in place when order is null or its status matches none of the three
        // cases, giving an empty title and subtitle.
        String status = "";
        String moreDetails = "";
        if (order != null) {
            long currentTime = System.currentTimeMillis();
            switch (order.getStatus()) {
                case REJECT:
                    status = getString(R.string.status_reject);
                    // For example, an order created five minutes ago yields a phrase like "5 min.
                    // ago" with abbreviated units, inserted into the sended_ago string.
                    moreDetails = getString(R.string.sended_ago,
                            DateUtils.getRelativeTimeSpanString(order.getCreatedDate(),
                                    currentTime, DateUtils.FORMAT_ABBREV_ALL));
                    break;
                case PROCESSING:
                    status = getString(R.string.status_processing);
                    moreDetails = getString(R.string.sended_ago,
                            DateUtils.getRelativeTimeSpanString(order.getCreatedDate(),
                                    currentTime, DateUtils.FORMAT_ABBREV_ALL));
                    break;
                case DONE:
                    status = getString(R.string.status_done);
                    moreDetails = getString(R.string.received_ago,
                            DateUtils.getRelativeTimeSpanString(order.getReceivedDate(),
                                    currentTime, DateUtils.FORMAT_ABBREV_ALL));
                    break;
            }
        }
        final String finalStatus = status;
        final String finalMoreDetails = moreDetails;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The subtitle is applied from the toolbar's message queue, so it runs after
        // setSupportActionBar below has finished. The title, by contrast, is set directly
        // beforehand.
        toolbar.post(() -> {
            toolbar.setSubtitle(finalMoreDetails);
        });
        toolbar.setTitle(finalStatus);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume of a done order re-marks it as viewed and persists it, so the flag is saved
        // even if the activity is later killed.
        if (isOrderDone()) {
            order.setIsViewved(true);
            OrdersStorage.saveOrder(order);
        }
    }

    protected Fragment getFragment(String urlPhotoBefore, String urlPhotoAfter) {
        String before = urlPhotoBefore == null ? null : "file://" + urlPhotoBefore;
        String after = urlPhotoAfter == null ? null : "file://" + urlPhotoAfter;
        Bundle args = new Bundle();
        args.putString("urlPhotoAfter", after);
        args.putString("urlPhotoBefore", before);
        ResultFragment resultFragment = new ResultFragment();
        // Hides the fragment's own button; this activity provides the share button itself.
        resultFragment.setFabVisibility(false);
        resultFragment.setArguments(args);
        return resultFragment;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        // Feedback, full view and delete appear only for done orders. show_details is not toggled
        // here, which is why showChanges checks order for null.
        menu.findItem(R.id.send_feedback).setVisible(isOrderDone());
        menu.findItem(R.id.full_view).setVisible(isOrderDone());
        menu.findItem(R.id.delete).setVisible(isOrderDone());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button follows the same rule as the back key.
                if (isOrderDoneAndNotRated()) {
                    showSnackToRate();
                } else {
                    returnToGallery();
                }
                break;
            case R.id.send_feedback:
                showFeedbackDialog();
                break;
            case R.id.show_details:
                showChanges();
                break;
            case R.id.full_view:
                Intent intent = new Intent(this, FullViewActivity.class);
                // Uses the same file-URI prefixing as getFragment. This item is visible only for
                // done orders, so order is non-null here.
                intent.putExtra("photo_url", "file://" + order.getResultPhoto());
                startActivity(intent);
                break;
            case R.id.delete:
                // Delete is shown only for done orders, but order is checked again before opening
                // the dialog.
                if (order != null) {
                    showDeleteDialog();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        if (isOrderDoneAndNotRated()) {
            showSnackToRate();
        } else {
            returnToGallery();
        }
    }

    protected boolean isOrderDoneAndNotRated() {
        // Evaluates to false for a missing order, so back and home then go straight to
        // returnToGallery.
        return order != null && !order.getIsRated() && order.getStatus() == UsersOrder.Status.DONE;
    }

    protected void returnToGallery() {
        // When opened from a notification, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
        // That brings an existing instance forward and removes activities above it, and then this
        // one finishes.
        if (isLauncedFromNotification) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        ResultActivity.this.finish();
        // Applies the slide-out animation to the finish just requested.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    public void showSnackToRate() {
        Snackbar snack = Snackbar.make(content, R.string.give_retouch_feedback, Snackbar.LENGTH_LONG);
        snack.setAction(R.string.close, v -> {
            returnToGallery();
        });
        snack.setAction(R.string.rate_retouch, v -> {
            showFeedbackDialog();
        });
        snack.show();
        // The order is marked rated as soon as the prompt appears. For example, the first back
        // press shows the snackbar, and the second finds isOrderDoneAndNotRated false and returns
        // to the gallery.
        setOrderRated();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Confirm");
        builder.setMessage("Delete this order information from order list? (retouched photo still will be accessible in RetouchNow album)");
        builder.setPositiveButton(getResources().getString(R.string.ok),
                (dialog, which) -> {
                    // Logs the deletion and removes the stored order, then finishes directly.
                    // Unlike returnToGallery, this launches no MainActivity and applies no custom
                    // transition.
                    FirebaseAnalytics.getInstance(ResultActivity.this).logEvent("delete_order", null);
                    OrdersStorage.delete(order);
                    dialog.dismiss();
                    ResultActivity.this.finish();
                });
        builder.setCancelable(true);
        builder.create();
        builder.show();
    }

    private void showFeedbackDialog() {
        // Opening the dialog counts as rating, so cancelling it still suppresses the back-press
        // prompt afterwards.
        setOrderRated();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_send_feedback, null);
        RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
        // Preselects four stars.
        ratingBar.setRating(4);
        builder.setTitle(getResources().getString(R.string.rateText));
        builder.setView(dialogView);
        EditText msgEdit = (EditText) dialogView.findViewById(R.id.msg);
        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progress);
        builder.setPositiveButton(getResources().getString(R.string.send_retouch_feedback),
                (dialog, which) -> {
                    // The float rating is truncated before sending, e.g. 3.5 becomes "3"; the same
                    // truncation applies to the market check below.
                    sendRateScore(String.valueOf((int) ratingBar.getRating()),
                            msgEdit.getText().toString(), dialog);
                    setOrderRated();
                    progressBar.setVisibility(View.VISIBLE);
                    // The store prompt appears only for truncated ratings of 4 or 5, and only when
                    // Prefs reports no earlier market rating.
                    if ((int) ratingBar.getRating() > 3 && !Prefs.isRatedOnMarket(this)) {
                        Utils.showGoToMarket(ResultActivity.this);
                    }
                });
        builder.create();
        builder.show();
    }

    protected void setOrderRated() {
        if (order != null) {
            order.setIsRated(true);
            OrdersStorage.saveOrder(order);
        }
    }

    protected void sendRateScore(String score, String text, final DialogInterface dialog) {
        // The request runs on the io scheduler and results are delivered on the main thread, so
        // handleError and dialog.dismiss can touch views.
        NetWork.INSTANCE.getBackendApi()
                .sendFeedback(score, orderID, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<Boolean>>() {
            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                // A transport or parse failure has no Response, so handleError receives null and
                // can only show the offline or generic message.
                FirebaseCrash.report(e);
                handleError(null);
                dialog.dismiss();
            }

            @Override
            public void onNext(Response<Boolean> response) {
                // An HTTP response outside the 2xx range is passed to handleError, so a 401 can
                // trigger sign-out. The dialog is dismissed either way.
                if (!response.isSuccessful()) handleError(response);
                unsubscribe();
                dialog.dismiss();
            }
        });
    }

    private void handleError(Response response) {
        // Checks run in this order: unauthorized first, then connectivity, then a generic error.
        if (response != null && response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            RxEventBusProvider.provide().post(new SignOutEvent());
            Toast.makeText(this, R.string.access_denied, Toast.LENGTH_LONG).show();
        } else if (!Utils.isOnline(this)) {
            Snackbar.make(content, getString(R.string.no_internet), Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(content, getString(R.string.somesing_went_wrong), Snackbar.LENGTH_LONG).show();
        }
    }


    private void showChanges() {
        if (order != null) {
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("show_order_todo_retouch_changes", bundle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getResources().getString(R.string.order_details));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = inflater.inflate(R.layout.dialog_order_datails, null);
            TextView in = (TextView) view1.findViewById(R.id.in);
            TextView out = (TextView) view1.findViewById(R.id.out);
            long currentTime = System.currentTimeMillis();
            // A missing or zero timestamp leaves the corresponding TextView with its layout
            // default.
            if (order.getReceivedDate() != null && order.getReceivedDate() != 0) {
                String receivedAgo = getString(R.string.received_ago,
                        DateUtils.getRelativeTimeSpanString(order.getReceivedDate(),
                                currentTime, DateUtils.FORMAT_ABBREV_ALL));
                in.setText(receivedAgo);
            }
            if (order.getCreatedDate() != null && order.getCreatedDate() != 0) {
                String createdAgo = getString(R.string.sended_ago,
                        DateUtils.getRelativeTimeSpanString(order.getCreatedDate(),
                                currentTime, DateUtils.FORMAT_ABBREV_ALL));
                out.setText(createdAgo);
            }
            TextView textView = (TextView) view1.findViewById(R.id.text);
            // The description row is hidden when modifications is null or its description is null
            // or empty.
            String text = modifications != null ? modifications.getDescription() : null;
            if (text != null && !text.isEmpty()) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            ListView listView = (ListView) view1.findViewById(R.id.list);
            ArrayList<String> values = new ArrayList<>();
            if (modifications != null) {
                for (SingleModification changes : modifications.getItems()) {
                    String displayName = changes.getName();
                    // Items flagged max get a suffix, e.g. a modification named "Skin" is listed
                    // as "Skin MAX".
                    if (changes.isMax()) {
                        displayName += " MAX";
                    }
                    values.add(displayName);
                }
            }
            // An empty list is still bound when modifications is null, so the dialog opens with no
            // rows.
            listView.setAdapter(new ArrayAdapter<>(this,
                    R.layout.dialog_order_detil_list_item, android.R.id.text1, values));
            builder.setView(view1);
            builder.setNegativeButton(getResources().getString(R.string.closeText), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.create();
            builder.show();
        }
    }
}
