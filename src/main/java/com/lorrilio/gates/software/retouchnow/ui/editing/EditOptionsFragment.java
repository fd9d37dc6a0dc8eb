/*
 * Runs the photo retouch screen. It finds the chosen image from a MediaStore id or a passed URI,
 * shows it with a blurred copy behind it, and lets the user tick retouch options in a grid. When
 * the app config reports credit above zero, a send hands the photo and options straight to
 * FileUploadService. Otherwise in-app billing is set up while the toolbar is built and the
 * product's SKU details are queried. A purchase is then verified by the backend and consumed
 * before the same upload path runs. Upload progress and results come back as ProgresEvents on an
 * Rx event bus, subscribed from onStart until onStop. The instance is retained across
 * configuration changes, so fields such as imageUri, the adapter and product outlive a rebuilt
 * view.
 */
package com.lorrilio.gates.software.retouchnow.ui.editing;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.adapters.OptionsAdapter;
import com.lorrilio.gates.software.retouchnow.events.SignOutEvent;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.model.ChangeOption;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.model.Modifications;
import com.lorrilio.gates.software.retouchnow.model.SingleModification;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.model.billing.IabHelper;
import com.lorrilio.gates.software.retouchnow.model.billing.IabResult;
import com.lorrilio.gates.software.retouchnow.model.billing.Inventory;
import com.lorrilio.gates.software.retouchnow.model.billing.Purchase;
import com.lorrilio.gates.software.retouchnow.model.billing.SkuDetails;
import com.lorrilio.gates.software.retouchnow.network.NetWork;
import com.lorrilio.gates.software.retouchnow.network.ProgresEvents;
import com.lorrilio.gates.software.retouchnow.service.FileUploadService;
import com.lorrilio.gates.software.retouchnow.ui.custom.HeaderView;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.lorrilio.gates.software.retouchnow.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditOptionsFragment extends Fragment {

    private static final String TAG = EditOptionsFragment.class.getSimpleName();
    RecyclerView optionsRecycle;
    /**
     * MediaStore image _ID taken from the "_id" argument. The cursor loader binds it as its
     * selection argument when no photo URL was passed.
     */
    String mId;
    /**
     * Set in onCreateView from "photo_url", or by the loader from the DATA column. Once it is
     * non-null, the loader no longer replaces it, and onStart displays it directly.
     */
    volatile Uri imageUri;
    ProgressBar progressBar;
    /**
     * Shown and hidden together with the progress bar and the percent text by showProgress.
     */
    View interceptor;
    TextView percentText;
    View mainContent;
    ImageView imageView;
    ImageView backgroundImage;
    HeaderView toolbarHeaderView;
    HeaderView floatHeaderView;

    FloatingActionButton fab;
    Toolbar toolbar;

    OptionsAdapter modificationAdapter;

    /**
     * True while toolbarHeaderView is gone. The offset listener uses it so each visibility change
     * happens once per crossing of full collapse, not on every scroll callback.
     */
    private boolean isHideToolbarView = false;
    /**
     * Bus subscription created in each onStart and released in the matching onStop.
     */
    Subscription subscription;
    /**
     * SKU details for "photo.enhance.one", set by mGotInventoryListener. It stays null until an
     * inventory query succeeds, and purchaseProduct turns a null value into an error snackbar.
     */
    SkuDetails product;
    /**
     * Order built by the most recent sendToServer call that had a signed-in account.
     */
    UsersOrder order;
    // The helper object
    IabHelper mHelper;
    /**
     * Set in onCreateOptionsMenu and null before it, which is why the app bar offset listener
     * checks both items for null.
     */
    MenuItem sendMenuItem;
    MenuItem fullMenuItem;


    /**
     * Queries external MediaStore images for the single row whose _ID equals mId, projecting the
     * id and the DATA file path.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            final String selection = MediaStore.Images.Media._ID + " == ?";
            final String[] selectionArgs = new String[]{mId};

            return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            // A null or closed cursor means the image row cannot be read. The screen is closed
            // with an error toast, but only while the fragment is attached to an activity. The
            // loader owns the cursor: it closes it, and hands it again after a rotation.
            if (cursor == null || cursor.isClosed()) {
                if (EditOptionsFragment.this.isAdded() && EditOptionsFragment.this.getActivity() != null) {
                    Toast.makeText(EditOptionsFragment.this.getActivity(),
                            R.string.feather_error_download_image_message, Toast.LENGTH_LONG).show();
                    EditOptionsFragment.this.getActivity().finish();
                }
            } else {
                if (EditOptionsFragment.this.isAdded()) {
                    // Only the first row is read, and only while imageUri is unknown, so a cursor
                    // delivered again after a rotation does not parse and display the image a
                    // second time.
                    if (!cursor.isClosed() && cursor.moveToFirst() && imageUri == null) {
                        LLog.d(TAG, "onLoadFinished");
                        String imageUriString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        imageUri = Uri.parse("file://" + imageUriString);

                        displayImage();
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (imageUri == null) {
            // Loader id 0 on the activity's manager. An existing loader with that id is reused and
            // its last cursor delivered again instead of querying anew.
            getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
            LLog.d(TAG, "initLoader");
        } else {
            displayImage();
            LLog.d(TAG, "displayImage");
        }


        // Each event is one of three cases. A response means the upload finished: success opens
        // the success dialog and any other code goes to handleError. A throwable means it failed
        // with no response. Neither means a progress update, for example progress 40 sets the bar
        // to 40 and formats sending_to_retoucher with 40. Progress views are hidden in the first
        // two cases.
        subscription = RxEventBusProvider.provide()
                .onEvent(ProgresEvents.class, events -> {
                    if (events.resopnce != null) {
                        showProgress(false);
                        if (events.resopnce.isSuccessful()) {
                            onSuccessfulSendPhoto();
                        } else {
                            LLog.d(TAG, "code: " + events.resopnce.code());
                            handleError(events.resopnce);
                        }

                    } else if (events.throwable != null) {
                        LLog.e(TAG, "throwable: ", events.throwable);
                        showProgress(false);
                        handleError(null);
                    } else {
                        if (isAdded()) {
                            progressBar.setProgress(events.progress);
                            percentText.setText(getString(R.string.sending_to_retoucher, events.progress));
                        }
                    }
                });
    }

    /**
     * Does nothing once detached. HTTP 401 posts a SignOutEvent and shows an access-denied toast.
     * Any other failure, including a null response from the throwable path, shows a snackbar whose
     * text depends on whether Utils.isOnline reports a connection.
     */
    private void handleError(Response response) {
        if (isAdded()) {
            if (response != null && response.code() == 401) {
                RxEventBusProvider.provide().post(new SignOutEvent());
                Toast.makeText(getContext(), R.string.access_denied, Toast.LENGTH_LONG).show();
            } else {
                if (!Utils.isOnline(getContext())) {
                    Snackbar.make(mainContent, getString(R.string.no_internet), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(mainContent, getString(R.string.somesing_went_wrong), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    private void onSuccessfulSendPhoto() {
        if (EditOptionsFragment.this.isAdded()) {
            showDialog();
        }
    }

    /**
     * The dialog is not cancelable, so only its Close button dismisses it, and that button
     * finishes the host activity if the fragment is still added.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_send_ok, null);
        builder.setTitle(getResources().getString(R.string.success));
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.close), (dialog, which) -> {
            if (isAdded()) {
                getActivity().finish();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Toggles the bar, the interceptor and the percent text together. It is ignored when the
     * fragment is detached, because it is reached from async billing, network and bus callbacks.
     */
    public void showProgress(boolean show) {
        if (isAdded()) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            interceptor.setVisibility(show ? View.VISIBLE : View.GONE);
            percentText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the subscribe in onStart, so the handler stops touching views while the
        // fragment is not started.
        subscription.unsubscribe();
    }

    /**
     * Requires an arguments bundle and throws without one. "_id" feeds the loader, while an
     * optional "photo_url" sets imageUri directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        final Bundle args = getArguments();
        if (args == null) {
            throw new RuntimeException("Arguments bundle not set");
        }
        mId = args.getString("_id");
        String imageUriString = args.getString("photo_url");
        if (imageUriString != null) {
            imageUri = Uri.parse(imageUriString);
        }

        View view = inflater.inflate(R.layout.fragment_edit_options, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        interceptor = view.findViewById(R.id.interceptor);
        percentText = (TextView) view.findViewById(R.id.percent_text);
        mainContent = view.findViewById(R.id.main_content);
        imageView = (ImageView) view.findViewById(R.id.image);
        backgroundImage = (ImageView) view.findViewById(R.id.background);
        optionsRecycle = (RecyclerView) view.findViewById(R.id.retouch_options);
        setUpRecycleList();
        setUpToolbar(view);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer arithmetic with the multiply first: a 1920 px tall display gives 1920*2/3 = 1280
        // px for the image view.
        int height = (displaymetrics.heightPixels * 2 / 3);
        imageView.getLayoutParams().height = height;
        imageView.requestLayout();

        fab = (FloatingActionButton) view.findViewById(R.id.fab2);
        fab.setOnClickListener(v -> onSendClick());

        return view;
    }

    /**
     * Releases the billing helper with each view. Nulling the field is what the setup, inventory,
     * purchase and consume callbacks test in order to quit once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * Credit above zero goes to sendToServer, which checks for chosen options itself. With no
     * credit and no chosen options, a snackbar is shown and the method returns before closing the
     * keyboard. With no credit and some options, the purchase flow starts with the stored product,
     * which may still be null.
     */
    public void onSendClick() {
        LLog.d(TAG, "onSendClick");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        mFirebaseAnalytics.logEvent("send_click_from_edit_screen", null);
        // Credit comes from the app-wide Config, which sendPurchaseToBackend replaces after a
        // verified purchase.
        if (RetouchApp.getInstance().getConfig() != null && RetouchApp.getInstance().getConfig().getCredit() > 0) {
            sendToServer();
        } else if (!modificationAdapter.getModifications().hasModifications()) {
            Snackbar.make(mainContent, getString(R.string.choose_option_to_retouch), Snackbar.LENGTH_LONG).show();
            return;
        } else {
            purchaseProduct(product);
        }
        closeKeyboard();

    }


    private void closeKeyboard() {
        if (isAdded()) {
            View view = getView();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Clearing focus from the options list as well drops focus from any input inside the
            // grid items.
            optionsRecycle.clearFocus();
        }
    }

    /**
     * Reached from a send with credit, or from mConsumeFinishedListener after a paid purchase.
     * With no signed-in account it reports the case and posts a SignOutEvent instead of uploading.
     * Otherwise it builds a UsersOrder from the local file path and account id and enqueues
     * FileUploadService. Its progress and result come back through the bus handler set up in
     * onStart.
     */
    private void sendToServer() {
        LLog.d(TAG, "sendToServer");
        final Modifications modifications = modificationAdapter.getModifications();
        if (!modifications.hasModifications()) {
            Snackbar.make(mainContent, getString(R.string.choose_option_to_retouch), Snackbar.LENGTH_LONG).show();
        } else {
            showProgress(true);
            String path = imageUri.getPath();

            GoogleSignInAccount acct = RetouchApp.getInstance().getAcct();
            if (acct == null) {
                FirebaseCrash.report(new Exception("HANDLED: sendToServer, account is null, sign out"));
                RxEventBusProvider.provide().post(new SignOutEvent());
            } else {
                order = UsersOrder.create(imageUri.getPath(), acct.getId());
                order.setModificationsObject(modifications);
                // Links the options to the order in both directions, so the modifications sent
                // with the upload carry the order id.
                modifications.setUserOrder(order.getOderID());
                FileUploadService.enqueueWork(getContext(),
                        FileUploadService.getIntent(
                                getContext(), path, modifications, order));
            }
        }
    }

    /**
     * Binds the no-credit title to both headers, with the SKU's formatted price placed into the
     * no_credit_subtitle string.
     */
    private void setTitles(SkuDetails skuDetails) {
        if (isAdded()) {
            LLog.d(TAG, "setTitles: " + skuDetails);
            String titleStr = getString(R.string.no_credit_make_order_now);

            String subtitleStr = getString(R.string.no_credit_subtitle, skuDetails.getPrice());

            toolbarHeaderView.bindTo(titleStr, subtitleStr);
            floatHeaderView.bindTo(titleStr, subtitleStr);
        }
    }

    /**
     * With credit, both headers get the balance string as the first argument and the send title as
     * the second, the reverse order of setTitles. Without credit, billing setup starts, and the
     * headers are filled later by setTitles once the inventory query succeeds.
     */
    private void setUpTitles() {
        if (isAdded()) {
            RetouchApp app = RetouchApp.getInstance();
            if (app.getConfig() != null && app.getConfig().getCredit() > 0) {
                String titleStr = getString(R.string.send_to_retoucher);
                String subtitleStr = getString(R.string.your_credit_balance, app.getConfig().getCredit());

                toolbarHeaderView.bindTo(subtitleStr, titleStr);
                floatHeaderView.bindTo(subtitleStr, titleStr);
            } else {
                initPurchase();
            }
        }
    }

    /**
     * Installs the toolbar as the activity's support action bar with an empty title and an up
     * arrow. It then binds the header titles and reacts to app bar scrolling.
     */
    protected void setUpToolbar(View view) {
        toolbarHeaderView = (HeaderView) view.findViewById(R.id.toolbar_header_view);
        floatHeaderView = (HeaderView) view.findViewById(R.id.float_header_view);
        View bottomShadeView = view.findViewById(R.id.bottom_shade);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);


        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        setUpTitles();
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int scrollRange = appBarLayout.getTotalScrollRange();
                // Fraction of the app bar collapsed: offset 0 gives 0 and an offset of minus the
                // scroll range gives 1. For example, a scroll range of 600 and an offset of -300
                // give 0.5.
                float percent = Float.valueOf(Math.abs(verticalOffset)) / Float.valueOf(scrollRange);


                // The toolbar header is visible only at full collapse, and at any smaller fraction
                // it is hidden, where the large float header stays in view.
                if (percent == 1f && isHideToolbarView) {
                    toolbarHeaderView.setVisibility(View.VISIBLE);
                    isHideToolbarView = !isHideToolbarView;

                } else if (percent < 1f && !isHideToolbarView) {
                    toolbarHeaderView.setVisibility(View.GONE);
                    isHideToolbarView = !isHideToolbarView;

                }

                // Used as the alpha scale in the matrix below: at 0.25 collapsed, b is 0.75 and
                // the image's alpha channel is multiplied by 0.75, reaching 0 when fully
                // collapsed.
                float b = 1 - percent;
                LLog.d(TAG, "percent: " + percent);
                // Fade the image out as the app bar collapses
                ColorMatrix matrix = new ColorMatrix(
                        new float[]{
                                1, 0, 0, 0, 0,
                                0, 1, 0, 0, 0,
                                0, 0, 1, 0, 0,
                                0, 0, 0, b, 0
                        });
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                imageView.setColorFilter(filter);

                // Collapsed when the offset equals -(collapsing height - toolbar height). For
                // example, heights 800 and 168 give -632. Only then is the send item shown, and
                // the full view item only when not collapsed.
                boolean isAppBarCollapsed = verticalOffset == -collapsingToolbarLayout.getHeight() + toolbar.getHeight();
                // The bottom shade disappears once more than 30 percent of the bar has collapsed.
                bottomShadeView.setVisibility((percent > 0.3f) ? View.GONE : View.VISIBLE);
                if (sendMenuItem != null) {
                    sendMenuItem.setVisible(isAppBarCollapsed);
                }
                if (fullMenuItem != null) {
                    fullMenuItem.setVisible(!isAppBarCollapsed);
                }

            }
        });

    }

    /**
     * The adapter is created only once and kept by the retained instance, so chosen options
     * survive a rebuilt view. The listener is set again each time because it reaches the new view
     * objects.
     */
    protected void setUpRecycleList() {

        if (modificationAdapter == null) {
            modificationAdapter = new OptionsAdapter(createOptionsList());
        }

        modificationAdapter.setListener(() -> {
            optionsRecycle.clearFocus();
            closeKeyboard();
        });
        optionsRecycle.setHasFixedSize(true);
        int mNoOfColumns = Utils.calculateNoOfColumns(getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), mNoOfColumns);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 span the whole row, all others one cell. For example, with
                // 3 columns a type 1 item takes 3 spans.
                return (1 == modificationAdapter.getItemViewType(position)) ? mNoOfColumns : 1;
            }
        });
        optionsRecycle.setLayoutManager(gridLayoutManager);
        optionsRecycle.setAdapter(modificationAdapter);
    }

    /**
     * Builds one ChangeOption per name in R.array.change_items, paired by index with the icons
     * array. The names must not outnumber the 24 icons, or icons[i] throws
     * ArrayIndexOutOfBoundsException.
     */
    private List<ChangeOption> createOptionsList() {
        List<ChangeOption> options = new ArrayList<>();
        String[] itemNames = getResources().getStringArray(R.array.change_items);
        int[] icons = new int[]{
                R.drawable.ic_better_butt_vector,
                R.drawable.ic_pushup_vector,
                R.drawable.ic_thiner_face_vector,
                R.drawable.ic_bigger_breasts_vector,
                R.drawable.ic_longer_legs_vector,
                R.drawable.ic_less_tummy_vector,
                R.drawable.ic_slimmer_waist_vector,
                R.drawable.ic_thinner_legs_vector,
                R.drawable.ic_less_hips_vector,
                R.drawable.ic_more_muscle_vector,
                R.drawable.ic_thinner_arms_vector,
                R.drawable.ic_make_taller_vector,
                R.drawable.ic_remove_cellulite_vector,
                R.drawable.ic_general_retouching_vector,
                R.drawable.ic_tan_vector,
                R.drawable.ic_cover_grey_hair_vector,
                R.drawable.ic_increase_lips_vector,
                R.drawable.ic_more_volume_hair_vector,
                R.drawable.ic_nose_correction_vector,
                R.drawable.ic_reduce_red_eye_vector,
                R.drawable.ic_reduce_wrinkles_vector,
                R.drawable.ic_remove_pimples_vector,
                R.drawable.ic_white_teeth_vector,
                R.drawable.ic_remove_braces_vector,
        };
        int i = 0;
        for (String name : itemNames) {
            ChangeOption changeOption = new ChangeOption();
            // Writes the name into the SingleModification that the new ChangeOption already holds,
            // not into a new object.
            SingleModification description = changeOption.description;
            description.setName(name);
            changeOption.description = description;
            changeOption.icon = icons[i];
            options.add(changeOption);
            i++;
        }
        return options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes, so only the view
        // hierarchy is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Points a showcase hint at the send button, choosing the text by whether the Config shows
        // credit. singleShot with a fixed id lets the showcase library show it once for that id.
        ViewTarget target = new ViewTarget(R.id.fab2, getActivity());
        int hint = (RetouchApp.getInstance().getConfig() != null && RetouchApp.getInstance().getConfig().getCredit() > 0) ? R.string.R_string_desc_hint_first_has_bonus : R.string.R_string_desc_hint;
        ShowcaseView.Builder builder = new ShowcaseView.Builder(getActivity());
        builder
                .setTarget(target)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme)
                .setContentText(hint)
                .hideOnTouchOutside()
                .singleShot(42L)
                .build();
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_photo_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Cached so the app bar offset listener can switch between the send and full view items.
        sendMenuItem = menu.findItem(R.id.photo_send);
        fullMenuItem = menu.findItem(R.id.full_view);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.full_view) {
            Bundle bundle = new Bundle();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

            mFirebaseAnalytics.logEvent("full_view_click_from_edit_screen", bundle);
            showFullView();
        } else if (item.getItemId() == R.id.photo_send) {
            onSendClick();
        } else if (item.getItemId() == R.id.get_credits) {
            Bundle bundle = new Bundle();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

            mFirebaseAnalytics.logEvent("get_credits_from_edit_screen", bundle);
            // The get credits item assumes the host is an EditPhotoActivity, and the cast throws
            // ClassCastException otherwise.
            EditPhotoActivity activity = (EditPhotoActivity) getActivity();
            activity.startPurchases();
        }

        // Every item still falls through to the superclass result, whether or not it was handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    private void showFullView() {
        // Passes imageUri as "photo_url" and runs a shared element transition from imageView named
        // "main_image".
        Intent intent = new Intent(getActivity(), FullViewActivity.class);
        intent.putExtra("photo_url", imageUri.toString());
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageView, "main_image").toBundle());
    }

    /**
     * The purchase flow launched by the billing helper returns its result here. The helper matches
     * it against the request code it launched with and then calls mPurchaseFinishedListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null for a null input. Otherwise it copies the bitmap, runs a RenderScript Gaussian
     * blur with radius 23 from an input allocation to an output one, and copies the result into
     * the copy. If an exception is thrown, it is reported and the method returns whatever
     * outputBitmap holds at that point.
     */
    public Bitmap blur(Bitmap bitmap) {
        Bitmap outputBitmap = null;
        if (bitmap != null) {
            try {
                outputBitmap = Bitmap.createBitmap(bitmap);
                RenderScript renderScript = RenderScript.create(getActivity());
                Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
                Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
                //Intrinsic Gausian blur filter
                ScriptIntrinsicBlur theIntrinsic =
                        ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                theIntrinsic.setRadius(23f);
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);
                tmpOut.copyTo(outputBitmap);
                renderScript.destroy();
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }
        return outputBitmap;
    }

    /**
     * Starts two loads of the same URI. The first displays into imageView with no caching and sets
     * the view's background once loaded, if still attached. The second fetches the bitmap alone,
     * blurs it, and puts the result into backgroundImage behind the main image.
     */
    protected void displayImage() {
        LLog.d(TAG, "url 1:" + imageUri.toString());
        ImageLoader.getInstance().displayImage(imageUri.toString(), imageView, RetouchApp.displayOptionsWithNoCache, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (getContext() != null) {
                    imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
                }
            }
        });
        LLog.d(TAG, "url 2:" + imageUri.toString());
        ImageLoader.getInstance().loadImage(imageUri.toString(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // blur runs when just is built, inside this loader callback. The schedulers only
                // move delivery, and observeOn puts setImageBitmap on the main thread.
                Observable.just(blur(loadedImage))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Bitmap>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Bitmap bitmap) {
                                backgroundImage.setImageBitmap(bitmap);
                            }
                        })
                ;

            }
        });
    }

    /**
     * Shows progress for the whole setup and query chain. Setup failure reports and hides
     * progress. Success queries the inventory, unless onDestroyView has disposed the helper in the
     * meantime.
     */
    private void initPurchase() {
        showProgress(true);
        mHelper = new IabHelper(getContext(), null);
        // debug logging stays disabled
        mHelper.enableDebugLogging(false, TAG);

        mHelper.startSetup(result -> {
            LLog.d(TAG, "Setup finished.");
            if (!result.isSuccess()) {
                LLog.d(TAG, "Problem setting up in-app billing: " + result);
                FirebaseCrash.report(new Exception("Problem setting up in-app billing: " + result));
                showProgress(false);
            } else {
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    FirebaseCrash.report(new Exception("mHelper == null"));
                } else {
                    loadInventoryList();
                }
            }
        });

    }

    private void loadInventoryList() {
        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
        LLog.d(TAG, "loadInventoryList. Querying inventory.");
        try {
            // Asks for details of the single SKU "photo.enhance.one", with the result going to
            // mGotInventoryListener. Both failure paths below hide progress and report, because no
            // listener call will follow.
            mHelper.queryInventoryAsync(true, Collections.singletonList("photo.enhance.one"), null, mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            LLog.d(TAG, "Error querying inventory. Another async operation in progress.");
            showProgress(false);
            FirebaseCrash.report(new Exception("Error querying inventory. Another async operation in progress."));
        } catch (IllegalStateException e) {
            showProgress(false);
            FirebaseCrash.report(e);
        }

    }

    /**
     * A null skuDetails means the inventory query has not succeeded, so an error snackbar is
     * shown. Otherwise the purchase flow is launched and its result reaches
     * mPurchaseFinishedListener through onActivityResult.
     */
    public void purchaseProduct(SkuDetails skuDetails) {

        if (skuDetails == null) {
            FirebaseCrash.report(new Exception("HANDLED: purchaseProduct() product is null"));
            Snackbar.make(mainContent, getString(R.string.somesing_went_wrong), Snackbar.LENGTH_LONG).show();
        } else {
            String sku = skuDetails.getSku();
            showProgress(true);
            try {
                mHelper.launchPurchaseFlow(getActivity(), sku, 87,
                        mPurchaseFinishedListener, "1");
            } catch (IabHelper.IabAsyncInProgressException e) {
                LLog.d(TAG, "Error launching purchase flow. Another async operation in progress.");
                showProgress(false);
            }
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // A null helper means the view was destroyed while querying. On success the headers show
        // the price, and product is kept for purchaseProduct. Progress is hidden in both the
        // failure and success branches.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            LLog.d(TAG, "Query inventory finished.");
            if (mHelper == null) {
                FirebaseCrash.report(new Exception("HANDLED: onQueryInventoryFinished, mHelper == null"));
            } else if (result.isFailure()) {
                LLog.d(TAG, "Failed to query inventory: " + result);
                FirebaseCrash.report(new Exception("HANDLED: onQueryInventoryFinished, Failed to query inventory:" + result));
                showProgress(false);
            } else {
                LLog.d(TAG, "onQueryInventoryFinished successful.");

                SkuDetails skuDetails = inventory.getSkuDetails("photo.enhance.one");
                if (skuDetails != null) {
                    setTitles(skuDetails);
                    product = skuDetails;
                } else {
                    FirebaseCrash.report(new Exception("HANDLED: onQueryInventoryFinished, product is null"));
                }
                showProgress(false);
            }
        }
    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed purchase hides progress. A successful one is verified by the backend with error
        // display switched on, before any consumption.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LLog.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                LLog.d(TAG, "Error purchasing: " + result);
                showProgress(false);

                return;
            }

            LLog.d(TAG, "Purchase successful.");
            sendPurchaseToBackend(purchase, true);

        }
    };
    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Successful consumption leads straight into the upload via sendToServer, with progress
        // kept shown. A failure only hides progress.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                LLog.d(TAG, "Consumption successful. Provisioning.");
                sendToServer();
            } else {
                LLog.d(TAG, "Error while consuming: " + result);
                showProgress(false);
            }
            LLog.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Posts the purchase signature and original JSON via paid() on the io scheduler, handling
     * results on the main thread. A successful response replaces the app Config and then consumes
     * the purchase. Non-success codes and errors hide progress and show handleError only when
     * verbose is true.
     */
    private void sendPurchaseToBackend(Purchase purchase, boolean verbose) {
        LLog.d(TAG, "sendPurchaseToBackend, verbose: " + verbose);
        NetWork.INSTANCE.getBackendApi().paid(purchase.getSignature(), purchase.getOriginalJson())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<Config>>() {
                    @Override
                    public void onCompleted() {
                        LLog.d(TAG, "sendPurchaseToBackend: onCompleted");
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrash.report(e);
                        if (verbose) {
                            showProgress(false);
                            handleError(null);
                        }
                        LLog.d(TAG, "sendPurchaseToBackend: onError" + e.getMessage());
                    }

                    @Override
                    public void onNext(Response<Config> configResponse) {
                        LLog.d("TAG", "sendPurchaseToBackend: onNext: " + configResponse);
                        if (configResponse.isSuccessful()) {
                            // The Config from the backend is stored before consumption starts, so
                            // later credit checks see the updated balance.
                            RetouchApp.getInstance().setConfig(configResponse.body());
                            consume(purchase, verbose);
                        } else {
                            LLog.d(TAG, "sendPurchaseToBackend: onNext http code" + configResponse.code());
                            if (verbose) {
                                showProgress(false);
                                handleError(configResponse);
                            }
                        }
                        // Unsubscribes after handling the single response, as onCompleted also
                        // does.
                        unsubscribe();
                    }
                });

    }

    /**
     * Consumes the verified purchase asynchronously, with the result going to
     * mConsumeFinishedListener. If another billing operation is running, progress is hidden only
     * when verbose is true.
     */
    private void consume(Purchase purchase, boolean verbose) {
        LLog.d(TAG, "Starting consumption.");
        // Consume the purchase.
        try {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            LLog.d(TAG, "Error purchasing: " + e);
            if (verbose) {
                showProgress(false);
            }
        }

    }

}
