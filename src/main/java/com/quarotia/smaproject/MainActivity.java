/*
 * Gates the app behind a pattern lock and collects a city and pincode before opening
 * RecordInsertActivity. The "isFirstTime" flag in the "RJPref" preferences picks the path: on
 * first run a name dialog leads to LockPatternActivity in create mode, and onActivityResult saves
 * the pattern and name and clears the flag in one commit. On later runs onCreate starts
 * LockPatternActivity in compare mode with the stored pattern, and a cancelled or failed check
 * finishes this activity. Tapping the user panel checks network, then GPS, then the two fields,
 * saves them and starts the next screen. showNameDialog must run before a create-pattern result
 * arrives, since it sets the name field read there.
 */
package com.quarotia.smaproject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

public class MainActivity extends Activity implements View.OnClickListener {


    /**
     * Counts back presses once setup is done; onBackPressed shows a hint on the first press and
     * exits on the second.
     */
    int backPressCount = 0;
    // activity request code
    private static final int REQ_CREATE_PATTERN = 1;
    /**
     * Request codes that onActivityResult uses to tell a newly created pattern from a compare
     * check.
     */
    private static final int REQ_ENTER_PATTERN = 2;

    // variables used store delegate name, pattern etc.
    private SharedPreferences prefs;
    /**
     * String form of the pattern's char array, as saved under PreferenceKeys.patternKey.
     */
    private String pattern;
    private String executiveName;
    /**
     * Char array form of the pattern, sent to and received from LockPatternActivity as
     * EXTRA_PATTERN.
     */
    private char[] patternChars;

    // variables about create dialog
    private EditText executiveNameText;
    /**
     * Enabled or disabled by the name field's watcher; starts disabled so an empty name cannot
     * proceed.
     */
    private Button okButton;

    /**
     * Filled at the end of onCreate and queried in onClick for whether the GPS provider is on.
     */
    private LocationManager locationManager = null;
    private EditText cityInput;
    private EditText pincodeInput;

    /**
     * Refreshed from the pincode field on every text change.
     */
    private  String pincode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Taps on the user panel are handled by onClick.
        findViewById(R.id.userPanel).setOnClickListener(this);

        cityInput = (EditText) findViewById(R.id.cityText);
        pincodeInput = (EditText) findViewById(R.id.pincodeText);

        // Validates the pincode as it is typed; it only marks the field with an error and does not
        // stop onClick from using the text.
        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Trimmed first, so outer spaces are ignored, but an inner space is still caught:
                // "302 001" gets the error.
                pincode = pincodeInput.getText().toString().trim();


                // An empty field gets no error here; onClick flags it on submit.
                if (pincode.length() == 0)
                {
                    //Do Nothing
                }
                else
                {
                    // Any one listed symbol sets the error; digits and letters pass, so "30200a"
                    // gets none.
                    if (pincode.contains("+")||pincode.contains("*")||pincode.contains(" ")||pincode.contains("/")||pincode.contains("=")||
                            pincode.contains("%")||pincode.contains("!")||pincode.contains("@")||pincode.contains("#")
                            ||pincode.contains("$")||pincode.contains("/")||pincode.contains("\\")
                            ||pincode.contains("^")||pincode.contains("&")||pincode.contains("(")||pincode.contains(")")||pincode.contains("-")
                            ||pincode.contains("'")||pincode.contains("\"")||pincode.contains(":")||
                            pincode.contains(";")||pincode.contains(",")||pincode.contains("?")||pincode.contains(".")||pincode.contains("`")||
                            pincode.contains("~")||pincode.contains("<")||pincode.contains(">")||
                            pincode.contains("=")||pincode.contains("%")||pincode.contains("!")||pincode.contains("@")||pincode.contains("#")
                            ||pincode.contains("$")||pincode.contains("/")||pincode.contains("\\")
                            ||pincode.contains("^")||pincode.contains("&")||pincode.contains("(")||pincode.contains(")")||pincode.contains("-")
                            ||pincode.contains("'")||pincode.contains("\"")||pincode.contains(":")||pincode.contains(";")||pincode.contains(",")
                            ||pincode.contains("?")||pincode.contains(".")||pincode.contains("`")||
                            pincode.contains("~")||pincode.contains("<")||pincode.contains(">")
                            ||pincode.contains("{")
                            ||pincode.contains("}")||pincode.contains("[")||pincode.contains("]"))
                    {
                        pincodeInput.setError( "don't put  symbols !!!" );
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // to record delegate name, pattern lock etc.
         prefs = getSharedPreferences("RJPref", Context.MODE_PRIVATE);

        // check it is the first time or not to run the app
        if (prefs.getBoolean("isFirstTime", true)) {
            // The flag defaults to true when absent, so a fresh install always takes this
            // first-run branch.
            showNameDialog();
            // if first time app runs, then set default values of city name and pin code
            cityInput.setText(prefs.getString(PreferenceKeys.cityNameKey,"Jaipur"));
            // On first run no city or pincode has been saved yet, so the defaults "Jaipur" and "0"
            // fill the fields.
            pincodeInput.setText(prefs.getString(PreferenceKeys.pinCodeKey,"0"));
        } else {
            // if app is already open, then go to activity to enter pattern lock for next time
            // it will ask for pattern. by which you will unlock app
            pattern = prefs.getString(PreferenceKeys.patternKey, null);
            // Compare mode: LockPatternActivity checks the user's drawing against the stored
            // pattern and reports through REQ_ENTER_PATTERN.
            Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
                    null, this, LockPatternActivity.class);
            // The flag is cleared only in the same commit that stores the pattern, so a saved
            // pattern is expected on this branch.
            patternChars = pattern.toCharArray();
            intent.putExtra(LockPatternActivity.EXTRA_PATTERN, patternChars);
            startActivityForResult(intent, REQ_ENTER_PATTERN);

            // again set the default values of city name and pin code
            cityInput.setText(prefs.getString(PreferenceKeys.cityNameKey,"Jaipur"));
            // Prefills the city and pincode last saved by a successful panel tap.
            pincodeInput.setText(prefs.getString(PreferenceKeys.pinCodeKey,"0"));
        }

        //To access gps location
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    }

    @Override
    public void onClick(View v) {

        // Only the user panel is handled; other ids fall through to default.
        switch (v.getId()) {
            // when the user panel is pressed
            case R.id.userPanel:
                // Until a pattern has been created, a panel tap reopens the name dialog instead of
                // going on.
                if (prefs.getBoolean("isFirstTime", true)) {
                    showNameDialog();
                }
                else
                    {
                    // Checks run in order: active network, then GPS provider, then both fields
                    // non-empty; each failure stops there.
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // getActiveNetworkInfo gives null when no network is active, so the null check
                    // comes first.
                    if (activeNetwork != null && activeNetwork.isConnected())
                    {
                        // Only the GPS provider counts here; network-based location alone leads to
                        // the GPS dialog.
                        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        {
                            // Picks which field to flag: just the empty one, or both when both are
                            // empty.
                            if(cityInput.getText().length()== 0 || pincodeInput.getText().length()== 0)
                            {
                                if(cityInput.getText().length()== 0 && pincodeInput.getText().length()!= 0)
                                {
                                    cityInput.setError( "Please Enter City!" );
                                }
                                else if(cityInput.getText().length()!= 0 && pincodeInput.getText().length()== 0)
                                {
                                    pincodeInput.setError( "Please Enter Pincode!" );
                                }
                                else
                                {
                                    cityInput.setError( "Please Enter City!" );
                                    pincodeInput.setError( "Please Enter Pincode!" );
                                }
                            }
                            else
                            {
                                // Saving lets onCreate prefill these values on the next launch.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(PreferenceKeys.cityNameKey,cityInput.getText().toString());
                                editor.putString(PreferenceKeys.pinCodeKey,pincodeInput.getText().toString());
                                // commit writes synchronously, so the values are stored before the
                                // next screen opens.
                                editor.commit();

                                // RecordInsertActivity receives the values as the "cityname" and
                                // "citypincode" extras.
                                Intent i = new Intent(MainActivity.this,RecordInsertActivity.class);
                                i.putExtra("cityname", cityInput.getText().toString());
                                i.putExtra("citypincode", pincodeInput.getText().toString());

                                startActivity(i);
                            }

                        }
                        else
                        {
                            // GPS-off alert; not cancelable, so it closes only through its OK
                            // button, which opens the location settings screen.
                            final Dialog dialog = new Dialog(MainActivity.this,R.style.TemplateDialog);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.activity_gps_aleart);
                            dialog.setCancelable(false);
                            View ok_btn = dialog.findViewById(R.id.okBtn);
                            ok_btn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent   intent1 = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent1);
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }


                    } else {
                        // No-network alert reuses the GPS alert layout and swaps in its own
                        // message; OK opens the wireless settings screen.
                        final Dialog dialog = new Dialog(MainActivity.this,R.style.TemplateDialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.activity_gps_aleart);
                        dialog.setCancelable(false);
                        TextView alertMessage = (TextView)dialog.findViewById(R.id.saveMessage);
                        alertMessage.setText("No Internet Connection available!!Please Check Your Internet Connection.");
                        View ok_btn = dialog.findViewById(R.id.okBtn);
                        ok_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent   intent1 = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                startActivity(intent1);
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        switch (requestCode) {
            case REQ_CREATE_PATTERN: {
                // Any other result leaves the flag true, so the next launch or panel tap shows the
                // name dialog again.
                if (resultCode == RESULT_OK)
                {
                    // The created pattern comes back in the result Intent as a char array.
                    patternChars = i.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    pattern = String.valueOf(patternChars);
                    // Reads the dialog field set up by showNameDialog, which must have run in this
                    // activity instance.
                    executiveName = executiveNameText.getText().toString();
                    Log.i("check","Executive name :"+executiveName);
                    // Flag, pattern and name go in one commit, so later launches find the pattern
                    // the compare branch needs.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isFirstTime", false);
                    editor.putString(PreferenceKeys.patternKey, pattern);
                    editor.putString("executiveName", executiveName);
                    editor.commit();
                    Toast.makeText(MainActivity.this, "unLock Pattern Successfully recorded", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            case REQ_ENTER_PATTERN: {
                switch (resultCode) {
                    // A matching pattern leaves this screen open for use.
                    case RESULT_OK:
                        break;
                    case RESULT_CANCELED:
                        // Cancelling the check closes this activity, as does a failed check below,
                        // so the screen stays locked without the pattern.
                        finish();
                        break;
                    case LockPatternActivity.RESULT_FAILED:
                        finish();
                        break;

                }

                int retryCount = i.getIntExtra(
                        LockPatternActivity.EXTRA_RETRY_COUNT, 0);
                break;
            }

        }
    }

    /**
     * Builds the first-run dialog: the name field's watcher decides whether OK is enabled, OK
     * starts pattern creation, and Cancel finishes the activity.
     */
    private void showNameDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(MainActivity.this,R.style.TemplateDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom);
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        executiveNameText = (EditText) dialog.findViewById(R.id.editText1);
        executiveNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Checks run on the trimmed name in order: empty, leading digit, leading
                // underscore, then two symbol lists; OK is enabled only if every check passes.
                executiveName = executiveNameText.getText().toString().trim();
                if (executiveName.length() == 0)
                {
                    okButton.setEnabled(false);
                }
                else
                {
                    // A name such as "9abc" is refused because it starts with a digit.
                    if (Character.isDigit(executiveName.charAt(0)))
                    {
                        okButton.setEnabled(false);
                        executiveNameText.setError("do not start with digits !!!");
                    }
                    else if(executiveName.startsWith("_"))
                    {
                        okButton.setEnabled(false);
                        executiveNameText.setError("do not start with _ ");
                    }

                    else
                    {
                        // An underscore is not in either list, so "sales_1" passes both and
                        // enables OK.
                        if (!(executiveName.contains("+")||executiveName.contains("*")||executiveName.contains("/")||executiveName.contains("=")||
                                executiveName.contains("%")||executiveName.contains("!")||executiveName.contains("@")||executiveName.contains("#")
                                ||executiveName.contains("$")||executiveName.contains("/")||executiveName.contains("\\")
                                ||executiveName.contains("^")||executiveName.contains("&")||executiveName.contains("(")||executiveName.contains(")")||executiveName.contains("-")
                                ||executiveName.contains("'")||executiveName.contains("\"")||executiveName.contains(":")||
                                executiveName.contains(";")||executiveName.contains(",")||executiveName.contains("?")||executiveName.contains(".")||executiveName.contains("`")||
                                executiveName.contains("~")||executiveName.contains("<")||executiveName.contains(">") ))
                        {
                            // The second list adds braces and brackets: "ab{" clears the first
                            // list but fails here.
                            if(!(executiveName.contains("=")||executiveName.contains("%")||executiveName.contains("!")||executiveName.contains("@")||executiveName.contains("#")
                                    ||executiveName.contains("$")||executiveName.contains("/")||executiveName.contains("\\")
                                    ||executiveName.contains("^")||executiveName.contains("&")||executiveName.contains("(")||executiveName.contains(")")||executiveName.contains("-")
                                    ||executiveName.contains("'")||executiveName.contains("\"")||executiveName.contains(":")||executiveName.contains(";")||executiveName.contains(",")
                                    ||executiveName.contains("?")||executiveName.contains(".")||executiveName.contains("`")||
                                    executiveName.contains("~")||executiveName.contains("<")||executiveName.contains(">")
                                    ||executiveName.contains("{")
                                    ||executiveName.contains("}")||executiveName.contains("[")||executiveName.contains("]")))
                            {
                                okButton.setEnabled(true);
                            }
                            else
                            {
                                okButton.setEnabled(false);
                                executiveNameText.setError( "don't put  symbols !!!" );
                            }


                        }
                        else
                        {
                            okButton.setEnabled(false);
                            executiveNameText.setError( "don't put  symbols !!!" );
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Looked up after the watcher is attached; the watcher fires only on text changes, which
        // come after the dialog is shown.
        okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        okButton.setEnabled(false);
// if button is clicked, close the custom dialog and call to draw patter activity
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executiveName = executiveNameText.getText().toString().trim();
                if (executiveName == null)
                {
                    executiveNameText.setError( "Name can not be empty..!!!" );
                }
                else
                {
                    // Create-mode pattern screen; its result returns through REQ_CREATE_PATTERN,
                    // where the name and pattern are saved.
                    Toast.makeText(MainActivity.this, "Please Create Your Security Pattern", Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN,
                            null, MainActivity.this, LockPatternActivity.class);
                    startActivityForResult(intent, REQ_CREATE_PATTERN);
                    dialog.dismiss();
                }

            }
        });

// "cancel" button to close the application
        Button cancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Closing here leaves the first-run flag true, so the dialog returns on the next
                // launch.
                finish();
                dialog.dismiss();
            }
        });

// show the custom dialog
        dialog.show();

    }
    @Override
    public void onBackPressed()
    {
        // Before setup a single back press closes the activity.
        if (prefs.getBoolean("isFirstTime", true)) {
            finish();
        }
        else {

            // First press only warns; the second runs the default back handling, which closes the
            // activity.
            backPressCount+=1;
            if (backPressCount == 1) {
                Toast.makeText(MainActivity.this, "press again to exit!", Toast.LENGTH_SHORT).show();
            }
            if (backPressCount == 2) {
                super.onBackPressed();
            }

        }
    }

}
