/*
 * Drives MainActivity under Robolectric through the first-run name dialog, pattern creation and
 * unlock, the name and pincode rules, the user panel's checks and back handling. Its state is the
 * "RJPref" preferences, where isFirstTime, the stored pattern and executiveName decide whether a
 * start shows the name dialog or launches the pattern check. The pattern screen is played by
 * building LockPatternActivity from the Intent MainActivity started and handing its result back
 * with receiveResult. So openPattern must run before draw or handBack, which reuse the Intent it
 * saved.
 */
package com.quarotia.smaproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric gives every test a fresh application, so this file starts empty and a start
     * without setUp is a first run.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RJPref", 0);

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Saved by openPattern; receiveResult needs the same Intent that was started so the result
     * matches its pending request.
     */
    private Intent started;

    /** Plays the pattern screen: starts it with the Intent that MainActivity started. */
    private Activity openPattern(MainActivity main) {
        // getNextStartedActivity also removes the Intent from the queue, which is why tests that
        // only inspect it use peekNextStartedActivity first.
        started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LockPatternActivity.class, started).setup().get();
    }

    /** Taps the dots in order and Done, then hands a final result back to MainActivity. */
    private void draw(MainActivity main, Activity pattern, String dots) {
        for (char dot : dots.toCharArray()) {
            // A digit minus '0' is the dot's view id, so "1478" taps the dots with ids 1, 4, 7 and
            // 8; only the digits 1 to 9 name a dot.
            pattern.findViewById(dot - '0').performClick();
        }
        pattern.findViewById(android.R.id.button1).performClick();
        // A wrong compare below the retry limit keeps the pattern screen open, so a result is
        // handed back only once it finishes.
        if (pattern.isFinishing()) {
            handBack(main, pattern);
        }
    }

    private void handBack(MainActivity main, Activity pattern) {
        shadowOf(main).receiveResult(started, shadowOf(pattern).getResultCode(), shadowOf(pattern).getResultIntent());
    }

    private void setUp(String pattern) {
        // commit writes at once, so the activity started next reads a finished setup with this
        // pattern.
        prefs.edit().putBoolean("isFirstTime", false).putString(PreferenceKeys.patternKey, pattern)
                .putString("executiveName", "Ravi").commit();
    }

    private EditText nameField() {
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
    }

    private boolean okEnabled() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).isEnabled();
    }

    @Test
    public void firstRunAsksForNameThenCreatesPattern() {
        MainActivity main = start();
        // With empty preferences the fields show Jaipur and 0, and OK stays disabled until a name
        // is typed.
        assertEquals("Jaipur", ((EditText) main.findViewById(R.id.cityText)).getText().toString());
        assertEquals("0", ((EditText) main.findViewById(R.id.pincodeText)).getText().toString());
        assertFalse(okEnabled());
        nameField().setText("Ravi");
        assertTrue(okEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        // peek leaves the Intent queued for openPattern.
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, shadowOf(main).peekNextStartedActivity().getAction());

        draw(main, openPattern(main), "1478");
        assertFalse(prefs.getBoolean("isFirstTime", true));
        assertEquals("1478", prefs.getString(PreferenceKeys.patternKey, null));
        assertEquals("Ravi", prefs.getString("executiveName", null));
        assertEquals("unLock Pattern Successfully recorded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledSetupComesBackNextTime() {
        MainActivity main = start();
        nameField().setText("Ravi");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        Activity pattern = openPattern(main);
        // Back on the create screen returns RESULT_CANCELED. isFirstTime stays true and
        // MainActivity stays open, so the next start shows the name dialog again, and its Cancel
        // finishes the activity.
        pattern.onBackPressed();
        handBack(main, pattern);
        assertTrue(prefs.getBoolean("isFirstTime", true));
        assertFalse(main.isFinishing());

        MainActivity again = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void nameRules() {
        start();
        // Each pair is a name and the error it is expected to raise: a leading digit or
        // underscore, or any symbol other than underscore and space, disables OK.
        String[][] cases = {{"7abc", "do not start with digits !!!"}, {"_abc", "do not start with _ "},
                {"ab#c", "don't put  symbols !!!"}, {"ab{c", "don't put  symbols !!!"}};
        for (String[] c : cases) {
            nameField().setText(c[0]);
            assertFalse(c[0], okEnabled());
            assertEquals(c[1], nameField().getError().toString());
        }
        nameField().setText("a_b cd");
        assertTrue(okEnabled());
        // A name of only spaces counts as no name.
        nameField().setText("   ");
        assertFalse(okEnabled());
    }

    @Test
    public void laterRunsAskForThePattern() {
        setUp("123");
        // The stored city and pincode replace the Jaipur and 0 defaults.
        prefs.edit().putString(PreferenceKeys.cityNameKey, "Ajmer").putString(PreferenceKeys.pinCodeKey, "305001").commit();
        MainActivity main = start();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, shadowOf(main).peekNextStartedActivity().getAction());
        assertEquals("Ajmer", ((EditText) main.findViewById(R.id.cityText)).getText().toString());
        assertEquals("305001", ((EditText) main.findViewById(R.id.pincodeText)).getText().toString());
        draw(main, openPattern(main), "123");
        assertFalse(main.isFinishing());

        MainActivity wrong = start();
        Activity pattern = openPattern(wrong);
        // Five wrong draws on one screen: the first four leave it open with a toast, and the fifth
        // reaches the limit of five and returns RESULT_FAILED, which finishes MainActivity.
        for (int i = 0; i < 5; i++) {
            assertFalse(wrong.isFinishing());
            draw(wrong, pattern, "12");
        }
        assertEquals(LockPatternActivity.RESULT_FAILED, shadowOf(pattern).getResultCode());
        assertTrue(wrong.isFinishing());

        MainActivity back = start();
        pattern = openPattern(back);
        // Backing out of the compare screen also finishes MainActivity, unlike backing out of
        // setup.
        pattern.onBackPressed();
        handBack(back, pattern);
        assertTrue(back.isFinishing());
    }

    @Test
    public void pincodeWithSymbolOrInnerSpaceIsFlagged() {
        EditText pincode = (EditText) start().findViewById(R.id.pincodeText);
        // Outer spaces raise no error, but an inner space counts as a symbol.
        pincode.setText(" 302001 ");
        assertNull(pincode.getError());
        pincode.setText("302 001");
        assertEquals("don't put  symbols !!!", pincode.getError().toString());
        // Cleared so the last check sees an error raised by the '#' text itself.
        pincode.setError(null);
        pincode.setText("302#01");
        assertEquals("don't put  symbols !!!", pincode.getError().toString());
    }

    @Test
    public void panelOpensRecordForm() {
        MainActivity first = start();
        // Before setup, a tap on userPanel only brings the name dialog back.
        ShadowDialog.getLatestDialog().dismiss();
        first.findViewById(R.id.userPanel).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.editText1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        setUp("1");
        MainActivity main = start();
        // Drops the compare-pattern Intent so the next one read is the form's.
        shadowOf(main).getNextStartedActivity();
        ((EditText) main.findViewById(R.id.cityText)).setText("Udaipur");
        ((EditText) main.findViewById(R.id.pincodeText)).setText("313001");
        // After setup, the tap saves city and pincode to the preferences and starts
        // RecordInsertActivity with them as the cityname and citypincode extras.
        main.findViewById(R.id.userPanel).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordInsertActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Udaipur", form.getStringExtra("cityname"));
        assertEquals("313001", form.getStringExtra("citypincode"));
        assertEquals("Udaipur", prefs.getString(PreferenceKeys.cityNameKey, null));
        assertEquals("313001", prefs.getString(PreferenceKeys.pinCodeKey, null));
    }

    @Test
    public void panelChecksNetworkThenGpsThenFields() {
        setUp("1");
        MainActivity main = start();
        shadowOf(main).getNextStartedActivity();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);

        // Kept to restore the connection for the GPS step.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Both are off, yet only the network alert shows, so the network is checked first.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.userPanel).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection available!!Please Check Your Internet Connection.",
                ((TextView) alert.findViewById(R.id.saveMessage)).getText().toString());
        alert.findViewById(R.id.okBtn).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(alert.isShowing());

        shadowOf(cm).setActiveNetworkInfo(connected);
        main.findViewById(R.id.userPanel).performClick();
        alert = ShadowDialog.getLatestDialog();
        assertEquals("GPS is off! Please turn on GPS.", ((TextView) alert.findViewById(R.id.saveMessage)).getText().toString());
        alert.findViewById(R.id.okBtn).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EditText city = (EditText) main.findViewById(R.id.cityText);
        EditText pincode = (EditText) main.findViewById(R.id.pincodeText);
        // Each row is city, pincode and the two expected errors; an empty field gets its message
        // and a filled one gets none, and both are flagged together when both are empty.
        String[][] cases = {{"", "1", "Please Enter City!", null}, {"A", "", null, "Please Enter Pincode!"},
                {"", "", "Please Enter City!", "Please Enter Pincode!"}};
        for (String[] c : cases) {
            city.setText(c[0]);
            pincode.setText(c[1]);
            // Errors are cleared so that each tap's errors are its own.
            city.setError(null);
            pincode.setError(null);
            main.findViewById(R.id.userPanel).performClick();
            assertEquals(c[2], city.getError() == null ? null : city.getError().toString());
            assertEquals(c[3], pincode.getError() == null ? null : pincode.getError().toString());
        }
        // No case started the form, and the settings Intents were already taken from the queue.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backExitsAtOnceBeforeSetupAndOnSecondPressAfter() {
        MainActivity first = start();
        // Before setup, back finishes at once; after setup, the first press only shows a toast.
        first.onBackPressed();
        assertTrue(first.isFinishing());

        setUp("1");
        MainActivity main = start();
        main.onBackPressed();
        assertEquals("press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
