/*
 * Drives RecordInsertActivity under Robolectric with native graphics, so the photos it handles are
 * real JPEGs. Each test seeds "RJPref" with a finished setup for Ravi and opens the form with
 * Jaipur and 302001 as extras. It then checks field help, validation while typing and on save, the
 * camera hand-off, and the files a save writes under SMAProject on external storage. The camera is
 * played by tapping a photo view, writing a small JPEG through the ContentResolver to the
 * EXTRA_OUTPUT the form chose, and then delivering the result.
 */
package com.quarotia.smaproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordInsertActivityTest {

    /**
     * Formatted like the form's date field and the CSV name; it uses the default locale, so month
     * names follow it.
     */
    private final String today = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
    /**
     * Root for every saved file: with storage mounted, the camera targets, photos, vcards and CSV
     * are expected below it.
     */
    private final File appDir = new File(Environment.getExternalStorageDirectory(), "SMAProject");

    /**
     * Plays the system's media provider: for an app that targets below API 30, Android hands the
     * camera a content URI of its own in place of a file:// EXTRA_OUTPUT, made by this "scan_file" call.
     */
    public static class MediaHost extends ContentProvider {
        /**
         * Files in scan order. The n-th file gets a URI ending in n, so openFile takes index n-1;
         * for example, .../file/2 opens scanned.get(1).
         */
        final List<File> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The method name is not checked, so every call records its path as the next file.
            scanned.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = scanned.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            // The mode string from openOutputStream, such as "w", becomes flags here, so the
            // camera's writes land in the scanned file itself.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private MediaHost media;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(MediaHost.class, "media");
        // The form is expected to show this executive name and to name the CSV after it.
        RuntimeEnvironment.getApplication().getSharedPreferences("RJPref", 0).edit()
                .putBoolean("isFirstTime", false).putString("executiveName", "Ravi").commit();
    }

    private RecordInsertActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordInsertActivity.class)
                .putExtra("cityname", "Jaipur").putExtra("citypincode", "302001");
        return Robolectric.buildActivity(RecordInsertActivity.class, intent).setup().get();
    }

    private RecordInsertActivity openMounted() {
        // The state must be set before the activity starts, since the camera target is expected to
        // depend on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return open();
    }

    private static void type(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    private static String error(Activity form, int field) {
        CharSequence error = ((EditText) form.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /** Taps a photo view and plays the camera: a JPEG to EXTRA_OUTPUT (with GPS tags if asked), then the result. */
    private static ShadowActivity.IntentForResult camera(Activity form, int view, boolean gps, int result) throws Exception {
        form.findViewById(view).performClick();
        // The capture Intent is taken from the queue, so each call sees only the shot it started.
        ShadowActivity.IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
        if (result == Activity.RESULT_OK) {
            // A 64 by 48 red JPEG is made in a temp file first, because ExifInterface edits files
            // by path.
            File photo = File.createTempFile("photo", ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (gps) {
                ExifInterface exif = new ExifInterface(photo.getPath());
                // Rationals for degrees, minutes and seconds: 26/1,55/1,0/1 is 26 degrees 55
                // minutes. Only the longitude gets a reference letter.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "26/1,55/1,0/1");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "75/1,49/1,0/1");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                exif.saveAttributes();
            }
            Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Whatever the form put in EXTRA_OUTPUT, a provider URI or a media URI, is written
            // through the resolver the same way.
            try (OutputStream out = form.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(photo.toPath()));
            }
        }
        // The data Intent is null, so the form must read the photo from the target it chose.
        shadowOf(form).receiveResult(shot.intent, result, null);
        return shot;
    }

    private static void fill(Activity form, String company, String category, String mobile, String address) {
        type(form, R.id.comp_nameText, company);
        type(form, R.id.catagory, category);
        type(form, R.id.number1Text, mobile);
        type(form, R.id.addressText, address);
    }

    private List<String> csv() throws Exception {
        // Named from the executive name followed by today's text and .csv, inside Files.
        return Files.readAllLines(new File(appDir, "Files/Ravi" + today + ".csv").toPath());
    }

    @Test
    public void formGuidesTheUser() {
        RecordInsertActivity form = open();
        // A fresh form shows today, the executive name and a record count of 0.
        assertEquals(today, ((TextView) form.findViewById(R.id.dateText)).getText().toString());
        assertEquals("Ravi", ((TextView) form.findViewById(R.id.executiveNameText)).getText().toString());
        assertEquals("0", ((TextView) form.findViewById(R.id.totalRecord)).getText().toString());

        InstantAutoComplete category = (InstantAutoComplete) form.findViewById(R.id.catagory);
        category.requestFocus();
        // Filter results are posted to the main looper, so it must be idled before the popup
        // shows.
        ShadowLooper.idleMainLooper();
        assertTrue(category.isPopupShowing());
        // Empty text lists every category, since InstantAutoComplete always allows filtering.
        assertEquals(form.getResources().getStringArray(R.array.catagory_values).length, category.getAdapter().getCount());
        View other = form.findViewById(R.id.personNameText);
        // Only Others brings up personNameText; another category hides it again.
        category.setText("Others");
        assertEquals(View.VISIBLE, other.getVisibility());
        category.setText("Retail");
        assertEquals(View.GONE, other.getVisibility());

        View card = form.findViewById(R.id.vcardImage);
        // The vcard photo view follows the Yes and No choice.
        form.findViewById(R.id.vcardYes).performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        form.findViewById(R.id.vcardNo).performClick();
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void mobileNumberRulesWhileTyping() {
        RecordInsertActivity form = open();
        // Each pair is a number and the error expected while typing it; 9123456780 is expected to
        // count as already stored on a fresh form.
        String[][] cases = {{"98765 43210", "space not allowed !!!"}, {"98765#4321", "don't put  symbols !!!"},
                {"98765", "mobile no is less then 10 digit"}, {"98765432101", "mobile no is greater then 10 digit"},
                {"9123456780", "already exists!"}};
        for (String[] c : cases) {
            type(form, R.id.number1Text, c[0]);
            assertEquals(c[0], c[1], error(form, R.id.number1Text));
            // Text and error are cleared so the next case starts blank.
            type(form, R.id.number1Text, "");
            ((EditText) form.findViewById(R.id.number1Text)).setError(null);
        }
        type(form, R.id.number1Text, "9000000001");
        assertNull(error(form, R.id.number1Text));
    }

    @Test
    public void takingPhotos() throws Exception {
        RecordInsertActivity form = open();
        ShadowActivity.IntentForResult shot = camera(form, R.id.recordimagepick, false, Activity.RESULT_OK);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Request code 8 is the record photo and 9 is the vcard.
        assertEquals(8, shot.requestCode);
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.recordimagepick)).getDrawable()).getBitmap();
        // The 64 by 48 photo comes back as a 160 by 160 thumbnail, so the ratio is not kept.
        assertEquals(160, thumbnail.getWidth());
        assertEquals(160, thumbnail.getHeight());
        // This photo has no GPS tags, and the form answers with the okrestartBtn dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.okrestartBtn));

        form.findViewById(R.id.vcardYes).performClick();
        shot = camera(form, R.id.vcardImage, false, Activity.RESULT_CANCELED);
        assertEquals(9, shot.requestCode);
        // A cancelled shot leaves the vcard view empty.
        assertNull(((ImageView) form.findViewById(R.id.vcardImage)).getDrawable());
    }

    @Test
    public void cameraOutputFollowsExternalStorage() throws Exception {
        // Without a storage state set, both camera targets are the internal provider's URI.
        RecordInsertActivity removed = open();
        Uri provider = InternalStorageContentProvider.CONTENT_URI;
        assertEquals(provider, camera(removed, R.id.recordimagepick, false, Activity.RESULT_CANCELED).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(provider, camera(removed, R.id.vcardImage, false, Activity.RESULT_CANCELED).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        RecordInsertActivity mounted = openMounted();
        camera(mounted, R.id.recordimagepick, false, Activity.RESULT_CANCELED);
        camera(mounted, R.id.vcardImage, false, Activity.RESULT_CANCELED);
        // When mounted, the targets are temp files under SMAProject, passed to scan_file in tap
        // order, record photo before vcard.
        assertEquals(Arrays.asList(new File(appDir, "temp/img_temp.jpg"), new File(appDir, "temp/img_vcard_temp.jpg")), media.scanned);
    }

    @Test
    public void savingARecord() throws Exception {
        RecordInsertActivity form = openMounted();
        fill(form, "Acme", "Retail", "9000000001", "Main road");
        form.findViewById(R.id.vcardYes).performClick();
        // The vcard is taken first, and the record photo carries GPS tags, which the save is
        // expected to keep.
        camera(form, R.id.vcardImage, false, Activity.RESULT_OK);
        camera(form, R.id.recordimagepick, true, Activity.RESULT_OK);
        form.findViewById(R.id.saveRecordBtn).performClick();

        String[] cards = new File(appDir, "VcardImages").list();
        assertEquals(1, cards.length);
        // Saved names are the company, prefixed with vcard for cards, followed by digits.
        assertTrue(cards[0].matches("vcardAcme\\d+\\.jpg"));
        String[] photos = new File(appDir, "Images").list();
        assertEquals(1, photos.length);
        assertTrue(photos[0].matches("Acme\\d+\\.jpg"));
        ExifInterface saved = new ExifInterface(new File(appDir, "Images/" + photos[0]).getPath());
        assertEquals("26/1,55/1,0/1", saved.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("75/1,49/1,0/1", saved.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("E", saved.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));

        List<String> rows = csv();
        // A new file holds a header row and this record.
        assertEquals(2, rows.size());
        // The fields are serial, company, photo file, category, an unquoted empty field, mobile, a
        // quoted empty field, address, another quoted empty field, city, pincode, date, executive,
        // vcard file and Yes.
        assertEquals("\"1\",\"Acme\",\"" + photos[0] + "\",\"Retail\",,\"9000000001\",\"\",\"Main road\",\"\",\"Jaipur\",\"302001\",\""
                + today + "\",\"Ravi\",\"" + cards[0] + "\",\"Yes\"", rows.get(1));
        assertEquals("1", ((TextView) form.findViewById(R.id.totalRecord)).getText().toString());
        assertEquals("Record saved successfully", ShadowToast.getTextOfLatestToast());
        // After saving, the form finishes and starts a fresh copy of itself with the same city.
        assertTrue(form.isFinishing());
        Intent restarted = shadowOf(form).getNextStartedActivity();
        assertEquals(RecordInsertActivity.class.getName(), restarted.getComponent().getClassName());
        assertEquals("Jaipur", restarted.getStringExtra("cityname"));
    }

    @Test
    public void newCsvFileGetsHeaderOnceAndSerialsCount() throws Exception {
        for (int i = 1; i <= 2; i++) {
            RecordInsertActivity form = openMounted();
            // The mobiles 9000000001 and 9000000002 come from appending the loop count.
            fill(form, "Shop" + i, "Retail", "900000000" + i, "Road");
            camera(form, R.id.recordimagepick, true, Activity.RESULT_OK);
            form.findViewById(R.id.saveRecordBtn).performClick();
        }
        List<String> rows = csv();
        // The second save adds to the same day's file without a second header, and serials
        // continue across separate forms.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("\"Srl.\",\"Company Name\""));
        assertTrue(rows.get(1).startsWith("\"1\",\"Shop1\""));
        assertTrue(rows.get(2).startsWith("\"2\",\"Shop2\""));
    }

    @Test
    public void saveChecksStopAtTheFirstFailure() throws Exception {
        RecordInsertActivity form = openMounted();
        View save = form.findViewById(R.id.saveRecordBtn);
        // The company is checked first, and its error reads empty.
        save.performClick();
        assertEquals("empty", error(form, R.id.comp_nameText));

        // Categories is rejected with a toast, and Others then asks for personNameText.
        fill(form, "Acme", "Categories", "", "");
        save.performClick();
        assertEquals("please select right catagory !", ShadowToast.getTextOfLatestToast());
        type(form, R.id.catagory, "Others");
        save.performClick();
        assertEquals("empty", error(form, R.id.personNameText));
        type(form, R.id.personNameText, "Bakery");
        // The mobile rules on save match those while typing, plus the empty case; 9988776655 is
        // expected to count as stored.
        String[][] mobiles = {{"", "empty"}, {"98765", "mobile no is less then 10 digit"},
                {"98765432101", "mobile no is greater then 10 digit"}, {"98765#4321", "don't put  symbols !!!"},
                {"9988776655", "already exists!"}};
        for (String[] m : mobiles) {
            type(form, R.id.number1Text, m[0]);
            ((EditText) form.findViewById(R.id.number1Text)).setError(null);
            save.performClick();
            assertEquals(m[0], m[1], error(form, R.id.number1Text));
        }
        type(form, R.id.number1Text, "9000000001");
        save.performClick();
        assertEquals("empty", error(form, R.id.addressText));
        type(form, R.id.addressText, "Road");
        form.findViewById(R.id.vcardYes).performClick();
        // With vcard Yes, the missing vcard photo is reported before the missing record photo.
        save.performClick();
        assertEquals("please capture Vcard Image !!", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.vcardNo).performClick();
        save.performClick();
        assertEquals("please capture Image !!", ShadowToast.getTextOfLatestToast());

        camera(form, R.id.recordimagepick, false, Activity.RESULT_OK);
        // The photo here has no GPS tags, and its own capture already opened an okrestartBtn
        // dialog, so the list is reset. The dialog found after saving therefore comes from the
        // save, which leaves the form open and writes no CSV.
        ShadowDialog.reset();
        save.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.okrestartBtn));
        assertFalse(form.isFinishing());
        assertFalse(new File(appDir, "Files").exists());
    }

    @Test
    public void backOffersSaveCancelOrExit() {
        RecordInsertActivity form = open();
        form.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the back dialog.
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(form.isFinishing());

        form.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // ok1Btn closes the dialog and runs the save checks, which stop at the empty company.
        dialog.findViewById(R.id.ok1Btn).performClick();
        assertEquals("empty", error(form, R.id.comp_nameText));
        assertFalse(dialog.isShowing());

        form.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitBtn).performClick();
        assertTrue(form.isFinishing());
    }
}
