// The host's part under Robolectric: what the phone and its other programs do for the app (starting
// services, the sign-in chooser, push delivery, the download manager, the Play Store binding, the
// media provider, the camera and the photo editor), and screen dumps for the start.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.android.vending.billing.StoreBillingService;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.service.gcm.MyGcmListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.RetouchBackend;

public class Phone {
    private static RetouchBackend backend;
    /** The colour of the account's photo, which the account chooser gives with the e-mail. */
    public static final int ACCOUNT_PHOTO = Color.rgb(230, 120, 40);

    /** The backend stand-in on a free local port; api.url points the app at it. Call before the app's classes load. */
    public static synchronized RetouchBackend backend() throws Exception {
        if (backend == null) {
            backend = RetouchBackend.start(0, Files.createTempDirectory("backend").toFile());
            System.setProperty("api.url", backend.url());
        }
        return backend;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Long, Long> downloads = new HashMap<>(); // download id -> when first seen (-1: done)
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    public String account;
    public boolean cameraPhoto = true;
    public boolean allowPermissions = true;
    private Object permissionRequest;

    public Phone(Class<? extends StoreBillingService> store) {
        // The phone's clock shows the time of day (Robolectric's starts in 1970), as the photos' dates do.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // As on a phone, the public folders (Pictures, ...) lie in the shared external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The phone's camera app, so that ACTION_IMAGE_CAPTURE resolves (startActivity answers it).
        install("com.android.camera.Camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        StoreBillingService svc = Robolectric.setupService(store);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", store.getName()), svc.onBind(bind));
    }

    /** Another app on the phone: its activity (package.Class) answers the action, for the data scheme if one is given. */
    public void install(String activity, String action, String scheme) {
        ComponentName c = new ComponentName(activity.substring(0, activity.lastIndexOf('.')), activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) f.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    /** Opens an activity as the launcher does, and makes it the screen on top. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        // As on the phone, an activity that finishes in onCreate is destroyed without starting.
        if (c.get().isFinishing()) return c.destroy().get();
        activities.add(c.start().postCreate(null).resume().visible());
        return c.get();
    }

    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Whether the phone holds the app's service of this class (started and not yet stopped). */
    public boolean running(Class<? extends Service> cls) {
        return services.containsKey(cls.getName());
    }

    /** Runs the phone until the condition holds (or 15 s pass): the main looper, services, the sign-in chooser, downloads, new screens. */
    public boolean await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** As await, while the phone's clock runs on: each step also lets 200 ms of the main looper's time pass (animations, delayed posts). */
    public boolean awaitClock(BooleanSupplier done) throws Exception {
        return await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }

    /** Opens the main screen's drawer with the toolbar's toggle and taps entry n (0 = albums; the list's row 0 is the header). */
    public void drawer(Activity main, int entry) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ListView list = main.findViewById(R.id.left_drawer);
        list.performItemClick(list.getChildAt(entry + 1), entry + 1, entry + 1);
        settle();
    }

    /** Runs the phone for a short while, until things settle. */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) { step(); Thread.sleep(20); }
    }

    public void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent s;
        while ((s = shadowOf(app).getNextStartedService()) != null) startService(s);
        for (Map.Entry<String, Service> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue()).isStoppedBySelf()) { services.remove(e.getKey()); e.getValue().onDestroy(); }
        }
        completeDownloads();
        answerPermissions();
        Intent a;
        while ((a = shadowOf(app).getNextStartedActivity()) != null) startActivity(a);
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing() || c.get().isDestroyed()) { if (!c.get().isDestroyed()) c.close(); activities.remove(c); stopped.remove(c); }
        }
        // The screen below a closed one comes back to the front.
        if (!activities.isEmpty() && stopped.remove(activities.get(activities.size() - 1))) activities.get(activities.size() - 1).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The permission dialog: the user allows or denies what the screen on top asks for. */
    private void answerPermissions() {
        Activity a = top();
        ShadowActivity.PermissionsRequest r = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (r == null || r == permissionRequest) return;
        permissionRequest = r;
        int[] results = new int[r.requestedPermissions.length];
        if (allowPermissions) shadowOf(app).grantPermissions(r.requestedPermissions);
        else java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        // Answered as the system does, which also lets the activity ask again later.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, r.requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    /** Closes every screen and service, as when the app's process ends. */
    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) if (!activities.get(i).get().isDestroyed()) activities.get(i).close();
        activities.clear();
        for (Service s : services.values()) s.onDestroy();
        services.clear();
    }

    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) return; // a binding (the Play Store), not a start
        String cls = intent.getComponent().getClassName();
        Service svc = services.get(cls);
        if (svc == null) {
            svc = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), intent).create().get();
            services.put(cls, svc);
        }
        svc.onStartCommand(intent, 0, 1);
    }

    private void startActivity(Intent intent) throws Exception {
        Activity from = top();
        String action = intent.getAction();
        if ("com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(action)) {
            // The account chooser: the user picks the account given to the phone (with its photo), or cancels.
            answer(from, intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    account == null ? null : new Intent().putExtra("authAccount", account).putExtra("photoUrl", accountPhoto()));
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            // The camera: writes a photo to the requested file. Samsung's saves it in the albums instead.
            if (cameraPhoto && "samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                addPhoto("Camera", "samsung.jpg", Color.rgb(40, 160, 90), System.currentTimeMillis());
            } else if (cameraPhoto) {
                android.net.Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (java.io.OutputStream o = app.getContentResolver().openOutputStream(out)) { jpeg(Color.rgb(40, 160, 90)).compress(Bitmap.CompressFormat.JPEG, 90, o); }
            }
            answer(from, intent, cameraPhoto ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        } else if ("aviary.intent.action.EDIT".equals(action)) {
            // The photo editor: the user saves a changed photo.
            answer(from, intent, Activity.RESULT_OK, new Intent().setData(intent.getData()).putExtra("bitmap-changed", true));
        } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (com.android.vending.billing.StoreBuyActivity.class.isAssignableFrom(cls)) {
                // The Play Store's buy screen answers the app's purchase flow.
                ShadowActivity.IntentSenderRequest req = shadowOf(from).getLastIntentSenderRequest();
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
                shadowOf(from).callOnActivityResult(req.requestCode, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                return;
            }
            if (from != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : activities) c.get().finish();
            } else if (from != null) {
                for (ActivityController<? extends Activity> c : activities) if (!c.get().isFinishing() && stopped.add(c)) c.pause().stop();
            }
            launch(cls, intent);
        }
    }

    /** The account's photo: a small PNG file of the phone's own; its file URI. */
    private static String accountPhoto() throws Exception {
        File f = File.createTempFile("account", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) { jpeg(ACCOUNT_PHOTO).compress(Bitmap.CompressFormat.PNG, 100, out); }
        return "file://" + f.getPath();
    }

    private void answer(Activity from, Intent intent, int code, Intent data) {
        shadowOf(from).receiveResult(intent, code, data);
    }

    /** The download manager: fetches each new request with its headers, writes the file, broadcasts completion. */
    public void completeDownloads() throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        for (long id = 0; id < sdm.getRequestCount(); id++) { // Robolectric numbers downloads from 0
            // A download takes a moment, as on the phone: the app stores its id before it completes.
            long seen = downloads.computeIfAbsent(id, k -> System.currentTimeMillis());
            if (seen < 0 || System.currentTimeMillis() - seen < 300) continue;
            downloads.put(id, -1L);
            DownloadManager.Request r = sdm.getRequest(id);
            ShadowDownloadManager.ShadowRequest sr = shadowOf(r);
            HttpURLConnection con = (HttpURLConnection) new URL(sr.getUri().toString()).openConnection();
            for (Pair<String, String> h : sr.getRequestHeaders()) con.setRequestProperty(h.first, h.second);
            int status = DownloadManager.STATUS_FAILED;
            if (con.getResponseCode() == 200) {
                File out = new File(sr.getDestination().getPath());
                out.getParentFile().mkdirs();
                try (InputStream in = con.getInputStream()) { Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
                status = DownloadManager.STATUS_SUCCESSFUL;
            }
            sr.setStatus(status);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** A push message from the backend reaches the app's messaging service. */
    public void push(Map<String, String> data) {
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived(new RemoteMessage("backend", data));
    }

    /** A photo in the phone's albums: a real JPEG file and its media row. */
    public File addPhoto(String album, String name, int color, long taken) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
        File f = new File(dir, name);
        writeJpeg(f, color);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath()); // the provider fills the album (bucket) and type from the file
        v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    static Bitmap jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    static void writeJpeg(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { jpeg(color).compress(Bitmap.CompressFormat.JPEG, 90, out); }
    }

    /** The visible texts of the screen on top (and of a dialog over it), one per line. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        if (a != null) collect(a.getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ShowcaseView) sb.append(showcaseText((ShowcaseView) v)).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The hint a ShowcaseView draws on its canvas (it has no text view to read). */
    private static CharSequence showcaseText(ShowcaseView v) {
        try {
            Field drawer = ShowcaseView.class.getDeclaredField("textDrawer");
            drawer.setAccessible(true);
            Object d = drawer.get(v);
            Field text = d.getClass().getDeclaredField("textString");
            text.setAccessible(true);
            return (CharSequence) text.get(d);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the screen's texts and saves a PNG of it under target/screens/. */
    public void show(String name) throws Exception {
        Activity a = top();
        System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ") ==");
        System.out.print(texts());
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.getWindow().getDecorView().draw(new Canvas(b));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
