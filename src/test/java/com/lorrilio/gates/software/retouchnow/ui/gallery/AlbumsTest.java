/*
 * Tests the gallery built from the phone's images. The album list groups them by bucket with a
 * count and a cover, an album lists its photos under date titles, and a tapped photo opens the
 * editor. Other tests cover a denied storage permission, the camera button with its own
 * permission, a Samsung camera that leaves the requested file empty, and GalleryAdapter fed the
 * same query twice. The shows helper compares a view's centre pixel with a colour, so it can be
 * awaited until the bitmap has loaded.
 */
package com.lorrilio.gates.software.retouchnow.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.adapters.gallery.GalleryAdapter;
import com.lorrilio.gates.software.retouchnow.ui.MainActivity;
import com.lorrilio.gates.software.retouchnow.ui.editing.EditPhotoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.GregorianCalendar;

/** Albums from the phone's images, an album's photos under date titles, the camera, permissions. */
public class AlbumsTest extends AppTest {

    @Test
    public void albumsListOneRowPerBucketAndAnAlbumShowsItsPhotosUnderDateTitles() throws Exception {
        long today = System.currentTimeMillis();
        // GregorianCalendar months count from 0, so 5 is June 2021 here and 2 below is March 2020,
        // which gives the title Sunday, March 1, 2020.
        phone.addPhoto("Trips", "t.jpg", Color.BLUE, new GregorianCalendar(2021, 5, 5, 12, 0).getTimeInMillis());
        phone.addPhoto("Camera", "a.jpg", Color.RED, today);
        phone.addPhoto("Camera", "b.jpg", Color.RED, today);
        phone.addPhoto("Camera", "c.jpg", Color.GREEN, new GregorianCalendar(2020, 2, 1, 12, 0).getTimeInMillis());
        MainActivity main = signedIn("albums@example.com");
        phone.await(() -> phone.texts().contains("1 Photo"));
        // Newest album first, each with its photo count and cover.
        assertEquals("Professional retouch\nSelect an album\nCamera\n3 Photos\nTrips\n1 Photo\n", phone.texts());
        RecyclerView albums = main.findViewById(R.id.recycle_view);
        // Child 1 is the Trips row, whose only photo, the blue one, is its cover.
        assertTrue(phone.await(() -> shows((ImageView) albums.getChildAt(1).findViewById(R.id.image), Color.BLUE)));

        albums.getChildAt(0).performClick();
        phone.await(() -> phone.texts().contains("2020"));
        assertEquals("Camera\nPick a photo\nToday\nSunday, March 1, 2020\n", phone.texts());
        RecyclerView photos = main.findViewById(R.id.recycle_view);
        assertEquals(5, photos.getChildCount()); // title, two photos, title, photo

        // Child 4 is c.jpg, the green photo under the 2020 title.
        photos.getChildAt(4).performClick();
        EditPhotoActivity edit = top(EditPhotoActivity.class);
        assertTrue(phone.await(() -> shows((ImageView) edit.findViewById(R.id.image), Color.GREEN)
                && ((ImageView) edit.findViewById(R.id.background)).getDrawable() instanceof BitmapDrawable));
        // The credit shown is the one the new account got at sign-in.
        assertTrue(phone.texts().contains("Your credits: 1\nSend to retoucher\n"));
    }

    @Test
    public void deniedStoragePermissionAsksAgainFromTheSnackbar() throws Exception {
        phone.addPhoto("Camera", "a.jpg", Color.RED, System.currentTimeMillis());
        // Denied before sign-in, so the albums cannot load and the snackbar asks for access
        // instead.
        phone.allowPermissions = false;
        signedIn("denied@example.com");
        phone.settle();
        assertTrue(phone.texts().contains("Please allow access to continue\nAllow\n"));
        assertFalse(phone.texts().contains("Camera"));

        phone.allowPermissions = true;
        tap(phone.top().getWindow().getDecorView(), "Allow");
        assertTrue(phone.await(() -> phone.texts().contains("Camera\n1 Photo\n")));
    }

    @Test
    public void cameraAsksItsPermissionAndItsPhotoOpensTheEditor() throws Exception {
        MainActivity main = signedIn("camera@example.com");
        phone.settle();
        // Permission is refused only after the albums have loaded, so just the camera's request
        // fails.
        phone.allowPermissions = false;
        main.findViewById(R.id.fab).performClick();
        phone.settle();
        assertTrue(phone.texts().contains("Please allow access to continue"));

        phone.allowPermissions = true;
        tap(main.getWindow().getDecorView(), "Allow");
        EditPhotoActivity edit = top(EditPhotoActivity.class);
        assertTrue(phone.await(() -> shows((ImageView) edit.findViewById(R.id.image), Color.rgb(40, 160, 90))));
    }

    @Test
    public void samsungsCameraPhotoIsFoundInTheAlbumsAndOpensTheEditor() throws Exception {
        ShadowBuild.setManufacturer("samsung"); // its camera leaves the requested file empty
        MainActivity main = signedIn("samsung@example.com");
        phone.settle();
        main.findViewById(R.id.fab).performClick();
        EditPhotoActivity edit = top(EditPhotoActivity.class);
        assertTrue(phone.await(() -> shows((ImageView) edit.findViewById(R.id.image), Color.rgb(40, 160, 90))));
    }

    @Test
    public void aReloadedGalleryListsEachPhotoOnce() throws Exception {
        phone.addPhoto("Camera", "a.jpg", Color.RED, System.currentTimeMillis());
        // Feeding the same query twice checks that a new cursor replaces the old rows: two items,
        // not four.
        GalleryAdapter adapter = new GalleryAdapter(phone.app);
        for (int k = 0; k < 2; k++) {
            adapter.setCursor(phone.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "datetaken"}, null, null, "datetaken DESC"));
        }
        assertEquals(2, adapter.getItemCount()); // its date title and the photo
    }

    /**
     * Returns false until a bitmap is set, so it works inside await. The centre pixel matches when
     * the summed channel differences stay under 30; for example, (250, 3, 2) against pure red
     * gives 5 + 3 + 2 = 10.
     */
    private static boolean shows(ImageView view, int color) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                + Math.abs(Color.blue(p) - Color.blue(color)) < 30;
    }
}
