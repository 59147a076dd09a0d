/*
 * Collects one business record through a form, takes a photo and an optional vcard photo with the
 * camera, and on save writes downscaled JPEGs to external storage and appends a row to a CSV file
 * named per executive and per day. onCreate wires the views and loads existing mobile numbers from
 * a raw resource. onClick starts the camera with request code 8 or 9, and onActivityResult marks
 * each capture as done. saveRecord checks the fields in a fixed order, then calls saveVcardImage
 * when the vcard choice is "Yes", then saveImage. saveImage writes the photo, copies its EXIF
 * tags, appends the CSV row and restarts the activity with its launching intent. A running serial
 * number is kept in default shared preferences under "updateCounter" and shown in the record-count
 * view.
 */
package com.quarotia.smaproject;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is its own listener for clicks on the save button and both image views, for
 * category item selection and for vcard radio changes, so onClick and onCheckedChanged branch on
 * view ids.
 */
public class RecordInsertActivity extends Activity implements OnClickListener, OnItemSelectedListener, OnCheckedChangeListener {

	/**
	 * Final saved JPEGs, assigned in saveImage and saveVcardImage; imageFile's name becomes the
	 * picture column of the CSV row.
	 */
	private File imageFile, vcardImageFile;
	private FileWriter csvFileWriter;
	private CSVWriter csvWriter;
	EditText  companyNameText, primaryMobileText, secondaryMobileText, addressText, address2Text,personNameText;
	private String companyName, category, personName, primaryMobile, secondaryMobile, vcardChoice, address, address2, executiveName,
	cityName, date, pincode, vcardFileName;
    TextView dateText,totalRecordText,executiveNameText;
	InstantAutoComplete categoryText;
	private ImageView pictureView, vcardView;
	/**
	 * Camera output targets, reused for every capture, so each new photo overwrites the last; they
	 * are deleted in onDestroy and on back after a save.
	 */
	private File tempImageFile = null, tempVcardFile = null,imagesDir=null;
	private Display display;
	private Point screenSize;
	private int screenWidth, screenHeight;
	/**
	 * The two capture flags become true only after an OK result for request codes 8 and 9 and gate
	 * saveRecord; saved becomes true once the photo is written and decides what onBackPressed
	 * does.
	 */
	private boolean imageCaptured = false, vcardCaptured = false,saved= false;
	/**
	 * defaultPrefs holds the serial counter, while the private "RJPref" store supplies
	 * executiveName.
	 */
	private SharedPreferences defaultPrefs, appPrefs;
	public int updateCounter;
	Editor prefsEditor;
	RadioGroup vcardGroup;
	RadioButton vcardYesButton, vcardNoButton, selectedVcardButton;
	private String storageRoot;
	String latitude,longitude,timestamp;
	private Calendar calendar;
	File csvFile;
	
	public String [] emptyArray=new String[0];
	
	/**
	 * Lines of the raw resource, one number per line; a primary number is flagged as a duplicate
	 * only on an exact string match with a line.
	 */
	ArrayList<String> mobileNumbers=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_form);
		findViewById(R.id.saveRecordBtn).setOnClickListener(this);
		pictureView = (ImageView) findViewById(R.id.recordimagepick);
		pictureView.setOnClickListener(this);
		
		
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor=defaultPrefs.edit();
		appPrefs = getSharedPreferences("RJPref", Context.MODE_PRIVATE);
		executiveName = appPrefs.getString("executiveName", null);
		display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = new Point();
		if (Build.VERSION.SDK_INT > 12) {
		    display.getSize(screenSize);
		    screenWidth = screenSize.x;
		    screenHeight = screenSize.y;
		} else {
		    screenWidth = display.getWidth();
		    screenHeight = display.getHeight();
		}
		storageRoot=Environment.getExternalStorageDirectory().toString();
		// The temp folder is created up front so the camera app has a place to write; mkdirs just
		// returns false when the folder already exists.
		File tempDirectory=new File(storageRoot+"/"+getString(R.string.app_name)+"/"+"temp");
		tempDirectory.mkdirs();
		
		// With external storage mounted the temp files go in the app folder there; otherwise they
		// fall back to the app's private files directory, and onClick picks the matching camera
		// output target.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			tempImageFile = new File(storageRoot+"/"+getString(R.string.app_name)+"/temp/",
					"img_temp.jpg");
			tempVcardFile = new File(storageRoot+"/"+getString(R.string.app_name)+"/temp/",
					"img_vcard_temp.jpg");
		} else {
			tempImageFile=new File(getFilesDir(),"img_temp.jpg");
			tempVcardFile=new File(getFilesDir(),"img_vcard_temp.jpg");
		}
		// City and pincode come from the launching intent and are only copied into the CSV row;
		// because saveImage restarts with getIntent(), they carry over to the next record.
		cityName = getIntent().getStringExtra("cityname");
		pincode = getIntent().getStringExtra("citypincode");
		companyNameText = (EditText) findViewById(R.id.comp_nameText);
		primaryMobileText = (EditText) findViewById(R.id.number1Text);
		addressText=(EditText) findViewById(R.id.addressText);
		address2Text=(EditText) findViewById(R.id.address2Text);
		
		
		// Reads the resource line by line; an IOException is swallowed, leaving the list partial
		// or empty, and an empty list means no number is ever reported as a duplicate.
		InputStream is=getResources().openRawResource(R.raw.mobilenumbersheet);
		InputStreamReader isr=new InputStreamReader(is);
		BufferedReader reader=new BufferedReader(isr);
		
		String line;
		try
		{
			while((line=reader.readLine())!=null)
			{
				mobileNumbers.add(line);
			}
			reader.close();
			Log.i("eeee", ""+mobileNumbers.size());
			Log.i("eeee", ""+mobileNumbers);
		}
		catch (IOException e1){
			
		}
		
		// Live feedback only: each edit shows at most one error, nothing here blocks saving, and
		// saveRecord repeats the same checks.
		primaryMobileText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimming means leading or trailing spaces are ignored, while an inner space, as
				// in "98765 43210", still triggers the space error.
				primaryMobile = primaryMobileText.getText().toString().trim();
            
				if (primaryMobile.length() != 0) {
					if (primaryMobile.contains(" ")) {
						primaryMobileText.setError("space not allowed !!!");
					}
					else if (primaryMobile.contains("+") || primaryMobile.contains("*") || primaryMobile.contains(" ") || primaryMobile.contains("/")
							|| primaryMobile.contains("=") || primaryMobile.contains("%") || primaryMobile.contains("!") || primaryMobile.contains("@")
							|| primaryMobile.contains("#") || primaryMobile.contains("$") || primaryMobile.contains("/") || primaryMobile.contains("\\")
							|| primaryMobile.contains("^") || primaryMobile.contains("&") || primaryMobile.contains("(") || primaryMobile.contains(")")
							|| primaryMobile.contains("-") || primaryMobile.contains("'") || primaryMobile.contains("\"") || primaryMobile.contains(":")
							|| primaryMobile.contains(";") || primaryMobile.contains(",") || primaryMobile.contains("?") || primaryMobile.contains(".")
							|| primaryMobile.contains("`") || primaryMobile.contains("~") || primaryMobile.contains("<") || primaryMobile.contains(">")
							|| primaryMobile.contains("=") || primaryMobile.contains("%") || primaryMobile.contains("!") || primaryMobile.contains("@")
							|| primaryMobile.contains("#") || primaryMobile.contains("$") || primaryMobile.contains("/") || primaryMobile.contains("\\")
							|| primaryMobile.contains("^") || primaryMobile.contains("&") || primaryMobile.contains("(") || primaryMobile.contains(")")
							|| primaryMobile.contains("-") || primaryMobile.contains("'") || primaryMobile.contains("\"") || primaryMobile.contains(":")
							|| primaryMobile.contains(";") || primaryMobile.contains(",") || primaryMobile.contains("?") || primaryMobile.contains(".")
							|| primaryMobile.contains("`") || primaryMobile.contains("~") || primaryMobile.contains("<") || primaryMobile.contains(">")
							|| primaryMobile.contains("{") || primaryMobile.contains("}") || primaryMobile.contains("[") || primaryMobile.contains("]"))  { 
						primaryMobileText.setError("don't put  symbols !!!");
					}
					else if (primaryMobile.length() < 10) {
						primaryMobileText.setError("mobile no is less then 10 digit");
					}
					else if (primaryMobile.length() > 10) {
						primaryMobileText.setError("mobile no is greater then 10 digit");
					}
				}
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// afterTextChanged runs after onTextChanged for the same edit, so primaryMobile
			// already holds the trimmed text, and a duplicate error replaces any error set just
			// before.
			@Override
			public void afterTextChanged(Editable s) {
				if(mobileNumbers.contains(primaryMobile)){
					primaryMobileText.setError("already exists!");
				}	
			
				
			}
		});
		
		
		secondaryMobileText = (EditText) findViewById(R.id.number2Text);
		personNameText = (EditText) findViewById(R.id.personNameText);
		dateText = (TextView) findViewById(R.id.dateText);
        executiveNameText=(TextView) findViewById(R.id.executiveNameText);// textview for executive name
        totalRecordText=(TextView) findViewById(R.id.totalRecord);

		vcardView = (ImageView) findViewById(R.id.vcardImage);
		vcardView.setOnClickListener(this);
		vcardGroup = (RadioGroup) findViewById(R.id.vcardGroup);
		vcardYesButton = (RadioButton) findViewById(R.id.vcardYes);
		vcardNoButton = (RadioButton) findViewById(R.id.vcardNo);
		vcardGroup.setOnCheckedChangeListener(this);
		// The category field takes free text, with the string array offered as suggestions, so its
		// text is what saveRecord reads.
		categoryText = (InstantAutoComplete) findViewById(R.id.catagory);
		ArrayAdapter<String> catagoryadapter1 = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, getResources().getStringArray(R.array.catagory_values));
		categoryText.setAdapter(catagoryadapter1);
		categoryText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				// Only the exact, case-sensitive text "Others" shows the person-name field; when
				// it is hidden, saveRecord neither reads nor checks it.
				if(categoryText.getText().toString().equals("Others")){
					personNameText.setVisibility(View.VISIBLE);
				}
				else{personNameText.setVisibility(View.GONE);}

				
			}
		});
		
		
		// Relies on the layout checking one vcard button, because its text is read straight away
		// to set the initial vcardChoice.
		selectedVcardButton = (RadioButton) findViewById(vcardGroup.getCheckedRadioButtonId());
		vcardChoice = selectedVcardButton.getText().toString();
		 calendar = Calendar.getInstance();
		System.out.println("Current time => "+ calendar.getTime());
		
		// get date in local timezone
	    date = new SimpleDateFormat("dd-MMM-yyyy").format(calendar.getTime());
		// The date is day, short month name and four-digit year in the default locale; it goes
		// into the CSV row and into the CSV file name, so all records of one day share a file.
		dateText.setText(date);
        
		// appPrefs is set earlier in onCreate, so this shows the stored executive name, which
		// saveRecord later reads back from this view.
		if(appPrefs!=null){
			executiveNameText.setText(executiveName);
		}
		}
	
	@Override
	public void onClick(View v) {
		Intent captureImageIntent;
		switch (v.getId()) {
		
		case R.id.recordimagepick:
			// The capture result comes back through onActivityResult under request code 8.
			captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				// Mirrors onCreate's choice: a file URI to the external temp file when storage is
				// mounted, otherwise the provider's content URI.
				captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Uri.fromFile(tempImageFile)
								: InternalStorageContentProvider.CONTENT_URI);
				captureImageIntent.putExtra("return-data", true);
				startActivityForResult(captureImageIntent, 8);
			} catch (ActivityNotFoundException e) {
				Log.d("check", "cannot take picture", e);
			}
			break;

		case R.id.vcardImage:
			// Same as the photo case but writes to the vcard temp file and uses request code 9.
			captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Uri.fromFile(tempVcardFile)
								: InternalStorageContentProvider.CONTENT_URI);
				captureImageIntent.putExtra("return-data", true);
				startActivityForResult(captureImageIntent, 9);
			} catch (ActivityNotFoundException e) {
				Log.d("check", "cannot take picture", e);
			}
			break;

		case R.id.saveRecordBtn:
			// All checks and saving go through saveRecord, which the back-button dialog also
			// calls.
			saveRecord();
			break;
		}
	}

	/**
	 * Reads every field, then walks one if-else chain in which only the first failing check is
	 * reported and nothing is written; only when all checks pass are the images and the CSV row
	 * saved.
	 */
	public final void saveRecord() {
		companyName = companyNameText.getText().toString();
		// When the field is hidden, personName keeps whatever value the field held before and that
		// value goes into the CSV row.
		if(personNameText.getVisibility()==View.VISIBLE){
			personName= personNameText.getText().toString(); 
		}
		primaryMobile = primaryMobileText.getText().toString().trim(); 
		secondaryMobile = secondaryMobileText.getText().toString(); 
		address = addressText.getText().toString();
		address2 = address2Text.getText().toString();
         executiveName=executiveNameText.getText().toString();         
		category = categoryText.getText().toString();
		Log.i("check", "company name : " + companyName);
		Log.i("check", "category : " + category);
		Log.i("check", "personName : " + personName);
		Log.i("check", "primary_mobile : " + primaryMobile);
		Log.i("check", "secondary_mobile : " + secondaryMobile);
		Log.i("check", "address : " + address);
		Log.i("check", "date : " + date);
		Log.i("check", "vcard : " + vcardChoice);
		Log.i("check", "executive_name : " + executiveName);
		
		// Check order is company, category, person name, primary mobile (empty, length, symbols,
		// duplicate), address, vcard choice, vcard capture, photo; for example, an empty company
		// and an empty address flag only the company.
		if(companyName.length()==0){
			companyNameText.setError("empty");
		}	else	if(category.equals("Categories")){
			Toast.makeText(this, "please select right catagory !", Toast.LENGTH_SHORT).show();
			return;}
		
			else if (personNameText.getVisibility()==View.VISIBLE && personName.length() == 0) {
				personNameText.setError("empty");
			}
		
			
			else if (primaryMobile.length() == 0){
				primaryMobileText.setError("empty");
				}					
			
				else if (primaryMobile.length() != 0 && primaryMobile.length() < 10) {
					primaryMobileText.setError("mobile no is less then 10 digit");
				}
				else if (primaryMobile.length() > 10) {
					primaryMobileText.setError("mobile no is greater then 10 digit");
					
				}
				else 
					if (primaryMobile.contains("+") || primaryMobile.contains("*") || primaryMobile.contains(" ") || primaryMobile.contains("/")
							|| primaryMobile.contains("=") || primaryMobile.contains("%") || primaryMobile.contains("!") || primaryMobile.contains("@")
							|| primaryMobile.contains("#") || primaryMobile.contains("$") || primaryMobile.contains("/") || primaryMobile.contains("\\")
							|| primaryMobile.contains("^") || primaryMobile.contains("&") || primaryMobile.contains("(") || primaryMobile.contains(")")
							|| primaryMobile.contains("-") || primaryMobile.contains("'") || primaryMobile.contains("\"") || primaryMobile.contains(":")
							|| primaryMobile.contains(";") || primaryMobile.contains(",") || primaryMobile.contains("?") || primaryMobile.contains(".")
							|| primaryMobile.contains("`") || primaryMobile.contains("~") || primaryMobile.contains("<") || primaryMobile.contains(">")
							|| primaryMobile.contains("=") || primaryMobile.contains("%") || primaryMobile.contains("!") || primaryMobile.contains("@")
							|| primaryMobile.contains("#") || primaryMobile.contains("$") || primaryMobile.contains("/") || primaryMobile.contains("\\")
							|| primaryMobile.contains("^") || primaryMobile.contains("&") || primaryMobile.contains("(") || primaryMobile.contains(")")
							|| primaryMobile.contains("-") || primaryMobile.contains("'") || primaryMobile.contains("\"") || primaryMobile.contains(":")
							|| primaryMobile.contains(";") || primaryMobile.contains(",") || primaryMobile.contains("?") || primaryMobile.contains(".")
							|| primaryMobile.contains("`") || primaryMobile.contains("~") || primaryMobile.contains("<") || primaryMobile.contains(">")
							|| primaryMobile.contains("{") || primaryMobile.contains("}") || primaryMobile.contains("[") || primaryMobile.contains("]"))
                          {
                              primaryMobileText.setError("don't put  symbols !!!");
					}
					else if(mobileNumbers.contains(primaryMobile)){
						primaryMobileText.setError("already exists!");
						
					}
			else if(address.length()==0){
				addressText.setError("empty");
						}
			else if (selectedVcardButton == null || selectedVcardButton.getText().toString() == null) {
				Toast.makeText(this, "please select vcard", Toast.LENGTH_SHORT).show();
			}
			else if (vcardChoice.equals("Yes") && vcardCaptured == false) {
				Toast.makeText(this, "please capture Vcard Image !!", Toast.LENGTH_SHORT).show();
			} else if (imageCaptured == false) {
				Toast.makeText(this, "please capture Image !!", Toast.LENGTH_SHORT).show();
			} else {
				// The vcard image is saved first so that a failure stops before the photo and CSV
				// row are written, and so vcardFileName is set before saveImage builds the row.
				if (vcardChoice.equals("Yes")) {
					if (!saveVcardImage(tempVcardFile.getPath())) {
						return;
					}

				}
				saveImage(tempImageFile.getPath());
			}
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture changes nothing, so the preview and capture flags keep
		// their earlier state.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 8:
			if (tempImageFile != null) { // we have taken a picture
				// Decodes the full file only to make a 160 by 160 preview thumbnail.
				pictureView.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(tempImageFile.getPath()), 160, 160));
				ExifInterface ei;
				try {
					ei = new ExifInterface(tempImageFile.getPath());
					// When GPS tags are missing the dialog is shown, but the photo is still marked
					// captured; saveImage checks the tags again and refuses to save.
					longitude = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
					latitude = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
					if (latitude == null || longitude == null) {

						showRestartDialog();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				imageCaptured = true;

			}
			break;
		case 9:
			// No GPS check is made for the vcard photo.
			if (tempVcardFile != null) {
				vcardView.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(tempVcardFile.getPath()), 160, 160));
				vcardCaptured = true;
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tracks the current choice; the exact text "Yes" shows the vcard image view, and any
		// other text hides it.
		selectedVcardButton = (RadioButton) findViewById(checkedId);
		vcardChoice = selectedVcardButton.getText().toString();
		if (vcardChoice.equals("Yes")) {
			vcardView.setVisibility(View.VISIBLE);
		} else {
			vcardView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// saveRecord reads the category from the text field again, so this value is overwritten
		// before any row is written.
		category = parent.getItemAtPosition(position).toString();

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	// saves the downscaled vcard image to storage
	private  boolean saveVcardImage(final String imagePath) {    
		// Any exception while decoding or writing shows its message and returns false, which makes
		// saveRecord stop; errors from the media scan are ignored and still return true.
		try {

			File vcardImagesDir=new File(storageRoot+"/"+getString(R.string.app_name)+"/VcardImages"); //each record saving in individual images....
			vcardImagesDir.mkdirs();
			timestamp = String.valueOf(System.currentTimeMillis());
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass decodes only the dimensions, allocating no pixel memory, so the sample
			// size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int width = options.outWidth;
			int height = options.outHeight;
			int inSampleSize = 1; 

			// Halves until both sides are at most 2000: a 4160 by 3120 image becomes 2080 by 1560
			// with sample 2, then 1040 by 780 with sample 4, where the loop stops.
			while (width > 2000 || height > 2000) { 
				width /= 2; 
				height /= 2;
				inSampleSize *= 2; 
			}

			final BitmapFactory.Options options1 = new BitmapFactory.Options(); 
			// The sample size is a power of two, so the decoder shrinks each side by exactly that
			// factor.
			options1.inSampleSize = inSampleSize;
			Bitmap bmp = BitmapFactory.decodeFile(imagePath, options1);    
			// The name is the company name ("/" made "_") plus epoch milliseconds. vcardFileName
			// takes this file's name so the CSV row names it.
			vcardImageFile = new File(vcardImagesDir,"vcard"+companyName.replace("/", "_")+timestamp+".jpg");
			
			vcardFileName=vcardImageFile.getName();
			FileOutputStream fout = new FileOutputStream(vcardImageFile); 
			
			// Re-encodes at quality 100, so only the pixel count is reduced.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.close();

			bmp.recycle();
		} catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}     
		try {
			final String[] filePath = { vcardImageFile.getAbsolutePath() };

			// Asks the media scanner to index the new file so it shows in gallery apps; the
			// callback does nothing.
			MediaScannerConnection.scanFile(getApplicationContext(),
			                    filePath, null,
			                          new OnScanCompletedListener() {
			 public void onScanCompleted(String path, Uri uri) {
			 }
			 });

		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Writes the record photo, copies its EXIF tags, appends the CSV row, advances the serial
	 * counter and restarts the activity; any exception before the CSV step stops it with a toast.
	 */
	private void saveImage(final String imagePath) {

		ExifInterface ei = null;
		try {
			//verifying lattitude and longitude
			ei = new ExifInterface(imagePath);
			longitude = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			latitude = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both GPS tags must be present; without them the dialog shows and nothing is written, and
		// the capture flags stay set so the user can retake and save again.
		if (latitude == null || longitude == null) {

			showRestartDialog();
			return;
		}
		try {

			// Photos go in an Images folder beside VcardImages, one file per record.
			imagesDir=new File(storageRoot+"/"+getString(R.string.app_name)+"/Images"); //each record saving in individual images....
			imagesDir.mkdirs();
			// This timestamp replaces the one set by saveVcardImage.
			timestamp = String.valueOf(System.currentTimeMillis());
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int width = options.outWidth;
			int height = options.outHeight;
			int inSampleSize = 1; 

			while (width > 2000 || height > 2000) { 
				width /= 2; 
				height /= 2;
				inSampleSize *= 2; 
			}

			final BitmapFactory.Options options1 = new BitmapFactory.Options(); 
			options1.inSampleSize = inSampleSize;
			Bitmap bmp = BitmapFactory.decodeFile(imagePath, options1);    
			 // The "/" replacement keeps the company name from creating a subfolder: "A/B Traders"
			 // becomes "A_B Traders" followed by the epoch milliseconds and ".jpg".
			 imageFile = new File(imagesDir,companyName.replace("/", "_")+timestamp+".jpg");
			
			
				FileOutputStream fout = new FileOutputStream(imageFile); 
				
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				fout.close();
				Log.i("check","meta data "+ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
				Log.i("check","meta data "+ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
				// copy the original EXIF data onto the downscaled image
				ExifInterface newEI = new ExifInterface(imageFile.getAbsolutePath());
				// The tag copies are grouped by the SDK level at which ExifInterface defines each
				// tag constant, and each tag is copied only when the source photo has it.
				int currentapiVersion = Build.VERSION.SDK_INT;

				if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
					if (ei.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
						newEI.setAttribute(ExifInterface.TAG_F_NUMBER, ei.getAttribute(ExifInterface.TAG_F_NUMBER));
					}

					if (ei.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
						newEI.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, ei.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
					}

					if (ei.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
						newEI.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, ei.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
					}
				}
				if (currentapiVersion >= Build.VERSION_CODES.GINGERBREAD) {
					if (ei.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
						newEI.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, ei.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
					}
					if (ei.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
						newEI.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, ei.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
					}
				}

				if (currentapiVersion >= Build.VERSION_CODES.FROYO) {
					if (ei.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
						newEI.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, ei.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
					}

					if (ei.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null) {
						newEI.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, ei.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
					}

					if (ei.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
						newEI.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, ei.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
					}

					if (ei.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null) {
						newEI.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, ei.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
					}
				}

				if (ei.getAttribute(ExifInterface.TAG_DATETIME) != null) {
					newEI.setAttribute(ExifInterface.TAG_DATETIME, ei.getAttribute(ExifInterface.TAG_DATETIME));
				}

				if (ei.getAttribute(ExifInterface.TAG_FLASH) != null) {
					newEI.setAttribute(ExifInterface.TAG_FLASH, ei.getAttribute(ExifInterface.TAG_FLASH));
				}

				if (ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
					newEI.setAttribute(ExifInterface.TAG_GPS_LATITUDE, ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
				}

				if (ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
					newEI.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
				}

				if (ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
					newEI.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
				}

				if (ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
					newEI.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
				}

			
				// The dimension tags get the fixed text "200" instead of the decoded size.
				newEI.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "200");
				newEI.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "200");

				if (ei.getAttribute(ExifInterface.TAG_MAKE) != null) {
					newEI.setAttribute(ExifInterface.TAG_MAKE, ei.getAttribute(ExifInterface.TAG_MAKE));
				}

				if (ei.getAttribute(ExifInterface.TAG_MODEL) != null) {
					newEI.setAttribute(ExifInterface.TAG_MODEL, ei.getAttribute(ExifInterface.TAG_MODEL));
				}

				if (ei.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
					newEI.setAttribute(ExifInterface.TAG_ORIENTATION, ei.getAttribute(ExifInterface.TAG_ORIENTATION));
				}

				if (ei.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
					newEI.setAttribute(ExifInterface.TAG_WHITE_BALANCE, ei.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
				}

				// saveAttributes rewrites the new file with the copied tags; if it throws, the
				// catch below returns before saved is set and before any CSV row is written.
				newEI.saveAttributes();
				Toast.makeText(this, "Record saved successfully", Toast.LENGTH_SHORT).show();
				bmp.recycle();
			

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			Log.e(e.getClass().getName(), e.getMessage(), e);
			return;
		}
		
		// From here the photo is on disk, so a failure to open the CSV sets saved back to false.
		saved=true;
		// Code for exporting the detail to a CSV Files....
		storageRoot=Environment.getExternalStorageDirectory().toString();
		File filesDir=new File(storageRoot+"/"+getString(R.string.app_name)+"/"+"Files");
		filesDir.mkdirs();
		String extState = Environment.getExternalStorageState();
		// One CSV file per executive name and date, so a new day or a different executive starts a
		// new file.
		String fileName=executiveName+date+".csv";

		if (Environment.MEDIA_MOUNTED.equals(extState)) {
			csvFile = new File(storageRoot+"/"+getString(R.string.app_name)+"/Files/",
					fileName);
		} else {
			csvFile=new File(getFilesDir(),fileName);
		}
		// A missing file restarts the serial at 1 in preferences and gets a header row; since the
		// counter is shared, each new file's first record is 1.
		if (!csvFile.exists() || csvFile.isDirectory()) {

			try {
				prefsEditor.putInt("updateCounter", 1);
				prefsEditor.commit();
				updateCounter = defaultPrefs.getInt("updateCounter", 1);
				csvWriter = new CSVWriter(new FileWriter(csvFile.getAbsolutePath()));
				// Fifteen column names, one for each value in the row built below.
				String[] headers={"Srl.","Company Name","Picture Name","Catagory","Other Category","Mobile Number 1","Mobile Number 2","Address","Address2","City","Pincode","Date","Executive Name","Vcard Name","Vcard"}; 
				csvWriter.writeNext(headers);

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				saved=false;
				return;
			}
			
		} else {
			try {
				// Append mode keeps earlier rows, and the serial continues from the stored
				// counter.
				csvFileWriter = new FileWriter(csvFile.getAbsolutePath(),
						true);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				saved=false;
				return;
			}
			csvWriter = new CSVWriter(csvFileWriter);
			
			updateCounter = defaultPrefs.getInt("updateCounter", 1);
			
		}

		// The column order must match the headers above. The picture name is imageFile's name.
		String[] entries = { updateCounter+"",companyName, imageFile.getName(), category,personName, primaryMobile,
				secondaryMobile, address, address2,cityName,pincode, date,executiveName,vcardFileName,vcardChoice};
		// opencsv quotes each field by default, so commas in an address stay inside one column.
		csvWriter.writeNext(entries);

		try {
			// Closing flushes the row to disk; a close error is only logged.
			csvWriter.close();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Counter trace: a new file writes serial 1, stores 2 and shows 2 minus 1, which is 1; the
		// next save that day reads 2, writes 2, stores 3 and shows 2.
		totalRecordText.setText(updateCounter+"");
	
        prefsEditor.putInt("updateCounter", ++updateCounter);
        prefsEditor.commit();
        
		if(defaultPrefs!=null){
			totalRecordText.setText(defaultPrefs.getInt("updateCounter", 1)-1+"");
		}
		Log.i("check","update counter before"+updateCounter);
		
		// let the media scanner pick up the CSV file
		final String[] csvfilePath = { csvFile.getAbsolutePath() };
		try {

			MediaScannerConnection.scanFile(getApplicationContext(),
					csvfilePath, null,
					new OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
				}
			});

		} catch (Exception e) {

		}
		// Restarting with the same intent clears the form while keeping the city extras; finish
		// does not end this method, so the media scan and flag resets below still run.
		Intent intent=getIntent();
		saved= false;
		finish();
		startActivity(intent);
		// let the media scanner pick up the saved image
		try {
			final String[] filePath = { imageFile.getAbsolutePath() };

			MediaScannerConnection.scanFile(getApplicationContext(),
					filePath, null,
					new OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
				}
			});

		} catch (Exception e) {

		}
		
		// The flags are cleared so the old captures cannot pass the checks again.
		imageCaptured = false;
		vcardCaptured = false;
	}

	@Override
	protected void onResume() {
		// Shows the stored counter minus one, the serial of the last row written; before any save
		// the default 1 shows 0.
		if(defaultPrefs!=null){
			totalRecordText.setText(defaultPrefs.getInt("updateCounter", 1)-1+"");
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Removes the camera temp files so a later screen cannot reuse an old capture.
		if(tempImageFile.exists()){
			tempImageFile.delete();
		}
		if(tempVcardFile.exists()){
			tempVcardFile.delete();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Until a record is saved, back opens a dialog offering save, cancel or exit without
		// saving.
		if(saved==false){
		final Dialog dialog = new Dialog(this,R.style.TemplateDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.save_record_dialog);
		
		
		dialog.findViewById(R.id.ok1Btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs the full checks; the dialog closes even when a check fails, leaving its
				// error on the form.
				saveRecord();
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.exitBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discards the form: the activity finishes without saving, and onDestroy removes
				// the temp files.
				dialog.cancel();
				RecordInsertActivity.this.finish();
			}
		});
		
		dialog.show();
		} else {
			// After a save the temp files are deleted here and normal back handling follows.
			if(tempImageFile.exists()){
				tempImageFile.delete();
			}
			if(tempVcardFile.exists()){
				tempVcardFile.delete();
			}
			super.onBackPressed();
		}
	}

	/**
	 * Shown from onActivityResult and saveImage when the photo has no GPS tags; its single button
	 * only closes the dialog.
	 */
	private void showRestartDialog() {
		final Dialog dialog = new Dialog(this, R.style.TemplateDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_restartdevice);

		dialog.findViewById(R.id.okrestartBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();

			}
		});
		dialog.show();
	}

}
