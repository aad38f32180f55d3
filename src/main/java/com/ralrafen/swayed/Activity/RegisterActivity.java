/*
 * Collects a driver's registration details (name, password, city, car type, one driver photo and
 * four car photos), then asks a server to check the carried-in captain and vehicle data before
 * moving on to OTPActivity. On start it reads extras from the previous screen, posts a request
 * whose response fills the city and car spinners, and prepares the camera helper. Each image view
 * opens a chooser dialog. Camera results come back through the helper callback and are routed by
 * cam_id; gallery results come through onActivityResult and are routed by request code. Both paths
 * end as JPEG Base64 strings in static fields. The register button checks the inputs in a fixed
 * order and, on errorCode 0, saves the OTP and forwards every value to the next screen.
 */
package com.ralrafen.swayed.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.BitmapHelper;
import com.ralrafen.swayed.Support.CameraIntentHelper;
import com.ralrafen.swayed.Support.CameraIntentHelperCallback;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.ExifUtil;
import com.ralrafen.swayed.Support.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
	public static String TAG = "RegisterActivity";
	EditText et_capname, et_capno, et_vehno, et_pwd, et_rep_pwd;
	Spinner sp_cartype, sp_city;
	/**
	 * These are static, so they belong to the class rather than to one screen instance. The click
	 * handler refills the typed values on each press. str_cap_img, str_city and str_cartype are
	 * set only by the photo paths and the spinner listeners. An empty string is what the register
	 * checks treat as missing.
	 */
	public static String str_capname = "", str_capno = "", str_cap_img = "", str_city = "", str_vehno = "", str_cartype = "", str_pwd = "", str_rep_pwd = "";

	/**
	 * Base64 JPEG text for the four car photos, filled by either the camera callback or the
	 * gallery result. str_loc holds the device's display language name and decides whether the
	 * English or the Arabic list is shown and read.
	 */
	public static String str_car_img1 = "", str_car_img2 = "", str_car_img3 = "", str_car_img4 = "",
	str_loc = "";
	String str_result = "", str_message = "";
	/**
	 * Lists built from the server's city and car details. Index i of the English array and index i
	 * of the Arabic array are written in the same loop step from the same JSON entry.
	 */
	public static String[] arr_cityEnglish, arr_cityArabic, arr_carEnglish,
	arr_carArabic;
	/**
	 * Tilde-joined accumulators. Each name gets a trailing "~" so that split later yields one
	 * element per name; for example "A~B~" splits into ["A", "B"] because String.split drops
	 * trailing empty strings.
	 */
	String citynameEnglish = "", citynameArabic = "", carnameEnglish = "", carnameArabic = "";
	Button btn_reg;
	ImageView img_cap_photo, car_img1, car_img2, car_img3, car_img4;

	CommonFunction cf;

	Bitmap  thumbnail, thumbnail1, thumbnail2, thumbnail3, thumbnail4;
	ByteArrayOutputStream bytes, bytes1, bytes2, bytes3, bytes4;
	BitmapDrawable drawableBitmap, drawableBitmap1, drawableBitmap2,
	drawableBitmap3, drawableBitmap4;

	/**
	 * cam_id tells the camera callback which view the next photo belongs to: 1 to 4 for the car
	 * images and 5 for the driver photo. It returns to 0 after a photo is stored or after the
	 * dialog's third choice.
	 */
	int cam_id = 0, gall_id = 0;

	/**
	 * Gallery file paths returned by getPath. Each stays "NONE" until a picture is picked for that
	 * slot.
	 */
	String selectedPath = "NONE", selectedPath1 = "NONE", selectedPath2 = "NONE", selectedPath3 = "NONE",
	selectedPath4 = "NONE";

	/**
	 * Request codes for gallery picks, one per image view. onActivityResult hands any other code
	 * to the camera helper.
	 */
	private static final int SELECT_FILE = 0;
	private static final int SELECT_FILE1 = 1;
	private static final int SELECT_FILE2 = 2;
	private static final int SELECT_FILE3 = 3;
	private static final int SELECT_FILE4 = 4;

	/**
	 * Values carried in from the previous screen's extras. Three of them are sent for validation,
	 * and all of them are forwarded to OTPActivity unchanged.
	 */
	String str_otp = "", cap = "", mob = "", mail = "", dob = "", capref = "", vehno = "", pleft = "", pmid = "", pright = "", pnum = "", ptype = "", vehref = "";

	CameraIntentHelper mCameraIntentHelper;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below Android O the screen is fixed to portrait; from O onward no orientation request is
		// made here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_newreg);
		cf = new CommonFunction(this);

		// Extras are read before any request is built, since ValidateCINVSN sends cap, mob and
		// vehno from them.
		getValues();

		et_capname = findViewById(R.id.et_capname);

		et_capno = findViewById(R.id.et_capno);
		et_vehno = findViewById(R.id.et_vehno);
		et_pwd = findViewById(R.id.et_pwd);
		et_rep_pwd = findViewById(R.id.et_rep_pwd);

		img_cap_photo = findViewById(R.id.cap_photo);
		car_img1 = findViewById(R.id.car_img1);
		car_img2 = findViewById(R.id.car_img2);
		car_img3 = findViewById(R.id.car_img3);
		car_img4 = findViewById(R.id.car_img4);


		sp_cartype = findViewById(R.id.sp_cartype);
		sp_city = findViewById(R.id.sp_city);

		btn_reg = findViewById(R.id.btn_reg);

		// getDisplayLanguage returns the language name as written in the default locale. Only a
		// name equal to "English" (any case) selects the English lists; every other language uses
		// the Arabic ones.
		str_loc = Locale.getDefault().getDisplayLanguage();
		// The spinners get adapters only when this request succeeds. Until then, the selection
		// listeners have no rows to report.
		webService();
		// This must run before any image is tapped, because the dialog's camera choice, the
		// saved-state hooks and onActivityResult all use mCameraIntentHelper.
		setupCameraIntentHelper();

		btn_reg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each press re-reads the fields, so the static strings hold what was on screen at
				// the last attempt.
				str_capname = et_capname.getText().toString().trim();
				str_capno = et_capno.getText().toString().trim();
				str_vehno = et_vehno.getText().toString().trim();
				str_pwd = et_pwd.getText().toString().trim();
				str_rep_pwd = et_rep_pwd.getText().toString().trim();

				// Only the first failing check is reported, in this order: empty name or
				// passwords, no driver photo, any missing car photo, no city, no car type, a
				// password under 4 characters, then a mismatch. For example, "abc" typed in both
				// password fields stops at the length rule before the two are compared. The
				// captain number and vehicle number fields are read but not checked here.
				if (str_capname.equals("")  || str_pwd.equals("") || str_rep_pwd.equals("")) {
					Toast.makeText(RegisterActivity.this, "Please fill all details", Toast.LENGTH_SHORT).show();
				} else if (str_cap_img.equals("")) {
					Toast.makeText(RegisterActivity.this, "Upload Driver Image", Toast.LENGTH_SHORT).show();
				} else if (str_car_img1.equals("") || str_car_img2.equals("") || str_car_img3.equals("") || str_car_img4.equals("")) {
					Toast.makeText(RegisterActivity.this, "Upload Car Images", Toast.LENGTH_SHORT).show();
				} else if (str_city.equals("")) {
					Toast.makeText(RegisterActivity.this, "Please select your city", Toast.LENGTH_SHORT).show();
				}else if (str_cartype.equals("")) {
					Toast.makeText(RegisterActivity.this, "Please select your car type", Toast.LENGTH_SHORT).show();
				} else if (str_pwd.length() < 4) {
					Toast.makeText(RegisterActivity.this, "Password should be atleast 4 digits", Toast.LENGTH_SHORT).show();
				} else if(str_pwd.equals(str_rep_pwd)){
					// The server call starts only when every check above has passed.
					ValidateCINVSN();
				} else{
					Toast.makeText(RegisterActivity.this, "Password mismatch", Toast.LENGTH_SHORT).show();
				}
			}
		});

		sp_city.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View v,
			                           int position, long id) {

				// position is the spinner row index, used directly against the array for the
				// current language. The adapter takes its row count from the English array.
				if (str_loc.equalsIgnoreCase("English")) {
					str_city = arr_cityEnglish[position].toString();

				} else {
					str_city = arr_cityArabic[position].toString();
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		sp_cartype.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View v,
			                           int position, long id) {

				// The selection is stored as the display name in the current language, not as an
				// id.
				if (str_loc.equalsIgnoreCase("English")) {

					str_cartype = arr_carEnglish[position].toString();
				}

				else {

					str_cartype = arr_carArabic[position].toString();
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		img_cap_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// cam_id routes a later camera result to the driver photo, while SELECT_FILE
				// routes a gallery result. Both markers are fixed before the dialog opens, because
				// the user has not yet chosen a source.
				cam_id = 5;
				gall_id = 5;
				TakeSelectPhotoAlert(SELECT_FILE);

			}
		});

		// Car image taps follow the same pattern, with cam_id equal to the slot number and the
		// matching SELECT_FILE code.
		car_img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cam_id = 1;
				gall_id = 1;
				TakeSelectPhotoAlert(SELECT_FILE1);

			}
		});
		car_img2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cam_id = 2;
				gall_id = 2;
				TakeSelectPhotoAlert(SELECT_FILE2);

			}
		});
		car_img3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cam_id = 3;
				gall_id = 3;
				TakeSelectPhotoAlert(SELECT_FILE3);

			}
		});
		car_img4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cam_id = 4;
				gall_id = 4;
				TakeSelectPhotoAlert(SELECT_FILE4);

			}
		});

	}

	/**
	 * A missing key gives null from getString. With no extras at all, every field keeps its empty
	 * default. Either way the values are passed on as they are.
	 */
	private void getValues() {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cap = extras.getString("CAPNO");
			mob = extras.getString("MOB");
			mail = extras.getString("MAIL");
			dob = extras.getString("DOB");
			capref = extras.getString("CAPREF");
			vehno = extras.getString("VEHNO");
			pright = extras.getString("PRIGHT");
			pmid = extras.getString("PMID");
			pleft = extras.getString("PLEFT");
			pnum = extras.getString("PNUM");
			ptype = extras.getString("PTYPE");
			vehref = extras.getString("VEHREF");
			System.out.println(TAG + " getValues " + extras);
		}
	}

	/**
	 * Sends the carried-in identity, phone number and vehicle sequence to the registration check,
	 * showing the progress indicator until a response or an error arrives. errorCode 0 saves the
	 * returned OTP and moves on. Code 2 shows a toast and a dialog, code 1 shows only a toast, and
	 * any other code does nothing further after the progress is hidden.
	 */
	private void ValidateCINVSN() {

		CommonFunction.showTProgress(RegisterActivity.this);

		String url = CommonFunction.BASEURL + CommonFunction.php_checkreg;

		Listener<String> successListener = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jObject;

				try {
					jObject = new JSONObject(response);  // Convert String to json object

					CommonFunction.dismissTProgress();

					str_result = jObject.getString("errorCode");  // get Status

					System.out.print(TAG + " ValidateCINVSN result" + str_result);

					// errorCode arrives as text and is parsed again for each comparison.
					if (Integer.parseInt(str_result) == 0) {

						str_otp = jObject.getString("Otp");

						// The OTP is saved in the app's preferences under the key OTP_CODE before
						// the screen changes.
						CommonFunction.SavePreferences("OTP_CODE", str_otp,
								RegisterActivity.this);
						Intent i = new Intent(RegisterActivity.this,
								OTPActivity.class);

						// These keys are the same ones getValues reads, so the next screen
						// receives the carried-in values under the same names. The typed values
						// and the Base64 images follow under their own keys.
						i.putExtra("CAPNO", cap);
						i.putExtra("MOB", mob);
						i.putExtra("MAIL", mail);
						i.putExtra("DOB", dob);
						i.putExtra("CAPREF", capref);
						i.putExtra("VEHNO", vehno);
						i.putExtra("PRIGHT", pright);
						i.putExtra("PMID", pmid);
						i.putExtra("PLEFT", pleft);
						i.putExtra("PNUM", pnum);
						i.putExtra("PTYPE", ptype);
						i.putExtra("VEHREF", vehref);

						i.putExtra("CAPNAME", str_capname);
						i.putExtra("CARTYPE", str_cartype);
						i.putExtra("CITY", str_city);
						i.putExtra("PWD", str_pwd);

						i.putExtra("CAPIMG", str_cap_img);
						i.putExtra("CARIMG1", str_car_img1);
						i.putExtra("CARIMG2", str_car_img2);
						i.putExtra("CARIMG3", str_car_img3);
						i.putExtra("CARIMG4", str_car_img4);

						startActivity(i);

						// finish removes this screen from the back stack, so going back from
						// OTPActivity does not land here.
						finish();
					} else if (Integer.parseInt(str_result) == 2) {
						str_message = jObject.getString("Message");

						Toast.makeText(RegisterActivity.this, str_message,
								Toast.LENGTH_SHORT).show();

						AlertDialog.Builder builder = new AlertDialog.Builder(
								RegisterActivity.this);

						builder.setTitle("Failed")

								.setMessage(str_message)

								.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}

										});

						Dialog dialog = builder.create();
						// The dialog cannot be cancelled, so a back press or an outside tap cannot
						// close it; only OK does.
						dialog.setCancelable(false);
						dialog.show();
					} else if (Integer.parseInt(str_result) == 1) {

						Toast.makeText(RegisterActivity.this, jObject.getString("Message"),
								Toast.LENGTH_SHORT).show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every error hides the progress and shows the generic message. The type checks
				// below only choose what is logged, and a missing connection logs nothing.
				CommonFunction.dismissTProgress();
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(R.string.somethingwentwrong),
						Toast.LENGTH_SHORT).show();
				if (error instanceof NoConnectionError) {
					// no connection is not logged
				} else if (error instanceof TimeoutError) {
					System.out.println("TimeoutError");
				} else if (error instanceof ServerError) {
					System.out.println("ServerError");
				} else if (error instanceof AuthFailureError) {
					System.out.println("AuthFailureError");
				} else if (error instanceof NetworkError) {
					System.out.println("NetworkError");
				}
			}

		};

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, successListener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();

				// Only these three values are sent. The typed name, password, city, car type and
				// images are not part of this request.
				map.put("captainIdentify", cap);
				map.put("phoneNumber", mob);
				map.put("vehicleSequence", vehno);

				System.out.println(TAG + " ValidateCINVSN input " + map);
				return map;

			}
		};
		// Adding request to request queue
		int socketTimeout = 5000;// 5 seconds

		// Each attempt waits 5000 ms before timing out; the retry count and backoff multiplier are
		// Volley's defaults.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

		stringRequest.setRetryPolicy(policy);
		// The request goes on the shared queue, and its listeners run later on the main thread, so
		// the toasts and the intent are built there.
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

	}

	// Camera
	private void setupCameraIntentHelper() {
		// The helper reports a captured photo through onPhotoUriFound, together with the rotation
		// to apply. Which view receives the photo depends only on cam_id at that moment.
		mCameraIntentHelper = new CameraIntentHelper(this,
				new CameraIntentHelperCallback() {

					@Override
					public void onPhotoUriFound(Date dateCameraIntentStarted,
					                            Uri photoUri, int rotateXDegrees) {
						// Every branch does the same steps for a different target: read the
						// bitmap, shrink it with the rotation, compress it to JPEG at quality 50,
						// encode it as Base64, show it as the view's background and reset cam_id.
						// If the read returns null, a toast is shown and cam_id keeps its value.
						if (cam_id == 1) {
							System.out.println("if(cam_id==1)");

							thumbnail1 = BitmapHelper.readBitmap(RegisterActivity.this, photoUri);
							System.out.println("thumbnail1" + thumbnail1);

							if (thumbnail1 != null) {
								System.out.println("if(thumbnail1 !=null)");

								// The reassigned thumbnail is the shrunk and rotated bitmap; the
								// same object is both encoded and displayed, so what the user sees
								// matches what is sent.
								thumbnail1 = BitmapHelper.shrinkBitmap(thumbnail1, 300, rotateXDegrees);
								bytes1 = new ByteArrayOutputStream();
								thumbnail1.compress(Bitmap.CompressFormat.JPEG, 50, bytes1);
								byte[] b = bytes1.toByteArray();
								drawableBitmap1 = new BitmapDrawable(thumbnail1);

								// Image Base 64
								str_car_img1 = Base64.encodeToString(b, Base64.DEFAULT);

								System.out.println("IMAGE CAMERA1" + str_car_img1);

								car_img1.setBackgroundDrawable(drawableBitmap1);

								cam_id = 0;

							} else {

								Toast.makeText(RegisterActivity.this, getString(R.string.validation_image), Toast.LENGTH_SHORT).show();
							}

						} else if (cam_id == 2) {

							// Same steps as the branch above, writing to str_car_img2 and
							// car_img2.
							thumbnail2 = BitmapHelper.readBitmap(RegisterActivity.this, photoUri);

							if (thumbnail2 != null) {
								thumbnail2 = BitmapHelper.shrinkBitmap(thumbnail2, 300, rotateXDegrees);

								bytes2 = new ByteArrayOutputStream();
								thumbnail2.compress(Bitmap.CompressFormat.JPEG, 50, bytes2);
								byte[] b = bytes2.toByteArray();
								drawableBitmap2 = new BitmapDrawable(thumbnail2);

								// Image Base 64
								str_car_img2 = Base64.encodeToString(b, Base64.DEFAULT);

								System.out.println("IMAGE CAMERA2" + str_car_img2);

								car_img2.setBackgroundDrawable(drawableBitmap2);

								cam_id = 0;

							} else {

								Toast.makeText(RegisterActivity.this, getString(R.string.validation_image), Toast.LENGTH_SHORT).show();
							}

						} else if (cam_id == 3) {

							thumbnail3 = BitmapHelper.readBitmap(RegisterActivity.this, photoUri);

							if (thumbnail3 != null) {
								thumbnail3 = BitmapHelper.shrinkBitmap(thumbnail3, 300, rotateXDegrees);

								bytes3 = new ByteArrayOutputStream();
								thumbnail3.compress(Bitmap.CompressFormat.JPEG, 50, bytes3);
								byte[] b = bytes3.toByteArray();
								drawableBitmap3 = new BitmapDrawable(thumbnail3);

								// Image Base 64
								str_car_img3 = Base64.encodeToString(b, Base64.DEFAULT);

								System.out.println("IMAGE CAMERA3" + str_car_img3);

								car_img3.setBackgroundDrawable(drawableBitmap3);

								cam_id = 0;
							} else {

								Toast.makeText(RegisterActivity.this, getString(R.string.validation_image), Toast.LENGTH_SHORT).show();
							}

						} else if (cam_id == 4) {

							thumbnail4 = BitmapHelper.readBitmap(RegisterActivity.this, photoUri);

							if (thumbnail4 != null) {
								thumbnail4 = BitmapHelper.shrinkBitmap(thumbnail4, 300, rotateXDegrees);

								bytes4 = new ByteArrayOutputStream();
								thumbnail4.compress(Bitmap.CompressFormat.JPEG, 50, bytes4);
								byte[] b = bytes4.toByteArray();
								drawableBitmap4 = new BitmapDrawable(thumbnail4);

								// Image Base 64
								str_car_img4 = Base64.encodeToString(b, Base64.DEFAULT);

								System.out.println("IMAGE CAMERA 4 " + str_car_img4);

								car_img4.setBackgroundDrawable(drawableBitmap4);

								cam_id = 0;

							} else {

								Toast.makeText(RegisterActivity.this, getString(R.string.validation_image), Toast.LENGTH_SHORT).show();
							}

						} else if (cam_id == 5) {

							// cam_id 5 fills str_cap_img, which the register checks require before
							// any car photo is checked.
							thumbnail = BitmapHelper.readBitmap(RegisterActivity.this, photoUri);

							if (thumbnail != null) {
								thumbnail = BitmapHelper.shrinkBitmap(thumbnail, 300, rotateXDegrees);

								bytes = new ByteArrayOutputStream();
								thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
								byte[] b = bytes.toByteArray();
								drawableBitmap = new BitmapDrawable(thumbnail);

								// Image Base 64
								str_cap_img = Base64.encodeToString(b, Base64.DEFAULT);

								System.out.println("IMAGE CAMERA 5 " + str_cap_img);

								img_cap_photo.setBackgroundDrawable(drawableBitmap);

								cam_id = 0;
							} else {

								Toast.makeText(RegisterActivity.this, getString(R.string.validation_image), Toast.LENGTH_SHORT).show();
							}
						}

					}

					@Override
					public void deletePhotoWithUri(Uri photoUri) {
						// Lets the helper remove a photo file by its URI when it asks for that.
						BitmapHelper.deleteImageWithUriIfExists(photoUri,
								RegisterActivity.this);
					}

					// These outcomes change no state and show no message, so cam_id keeps the slot
					// chosen before the dialog.
					@Override
					public void onSdCardNotMounted() {

					}

					@Override
					public void onCanceled() {

					}

					@Override
					public void onCouldNotTakePhoto() {
					}

					@Override
					public void onPhotoUriNotFound() {
					}

					@Override
					public void logException(Exception e) {
						// Exceptions from the helper are only logged at debug level, tagged with
						// the callback's class name.
						Log.d(getClass().getName(), String.valueOf(e.getMessage()));
					}
				});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The helper's own state is written into the same bundle, so its onRestoreInstanceState
		// below can read it back.
		mCameraIntentHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCameraIntentHelper.onRestoreInstanceState(savedInstanceState);
	}
	// *******************************************Dialog select values

	private void TakeSelectPhotoAlert(final int intent_flag) {
		// Choices are matched by text against the same resource array: entry 0 starts the camera,
		// entry 1 opens the gallery, and entry 2 clears the markers and closes the dialog.
		final CharSequence[] items = getResources().getStringArray(R.array.alert_photocontent);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_phototitle);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(getResources().getStringArray(
						R.array.alert_photocontent)[0].toString())) {

					// ask for a camera intent
					if (mCameraIntentHelper != null) mCameraIntentHelper.startCameraIntent();

				} else if (items[item].equals(getResources().getStringArray(
						R.array.alert_photocontent)[1].toString())) {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");

					// The chooser returns its result through onActivityResult with intent_flag as
					// the request code, and that code picks the target view.
					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							intent_flag);

				} else if (items[item].equals(getResources().getStringArray(R.array.alert_photocontent)[2].toString())) {

					// Clear Variable

					cam_id = 0;
					gall_id = 0;

					dialog.dismiss();

				}
			}
		});

		builder.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled here. A cancelled or failed pick or capture returns
		// with nothing changed.
		if (resultCode == RESULT_OK) {

			// Codes 0 to 4 are gallery picks. Every other code is handed to the camera helper,
			// which then calls onPhotoUriFound.
			if (!((requestCode == SELECT_FILE) || (requestCode == SELECT_FILE1) || (requestCode == SELECT_FILE2) || (requestCode == SELECT_FILE3) || (requestCode == SELECT_FILE4))) {
				mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);

				return;
			}

			// Gallery

			if (requestCode == SELECT_FILE) {

				Uri selectedImageUri = data.getData();
				// getPath turns the content URI into a file path through the media store. Decoding
				// below reads that file by path.
				selectedPath = getPath(selectedImageUri);

				System.out.println("selectedPath : " + selectedPath);

				// Create Photo thumbnail

				BitmapFactory.Options o1 = new BitmapFactory.Options();
				// This first decode reads only the image size, so no pixels are loaded yet.
				o1.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(selectedPath, o1);

				final int REQUIRED_SIZE = 90;

				// Find the correct scale value. It should be the power of 2.

				int width_tmp = o1.outWidth, height_tmp = o1.outHeight;

				// Halving continues while both halved sides stay at least 90, giving a
				// power-of-two sample size. For example, 1000x800 becomes 500x400, then 250x200,
				// then 125x100 with scale 8. The next halving, 62x50, is below 90, so the image
				// decodes at about 125x100. An image under 180 on either side keeps scale 1.
				int scale = 1;

				while (true) {

					if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}

					width_tmp /= 2;

					height_tmp /= 2;

					scale *= 2;

				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inJustDecodeBounds = false;
				Bitmap thumbnail = BitmapFactory.decodeFile(selectedPath, o2);

				// rotateBitmap takes the file path and the decoded bitmap. A null result is
				// treated as an unreadable image and only the toast is shown.
				Bitmap bitmap = ExifUtil.rotateBitmap(selectedPath,
						thumbnail);

				if (bitmap == null) {

					Toast.makeText(
							RegisterActivity.this,
							getString(R.string.validation_image),
							Toast.LENGTH_SHORT).show();

				} else {

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					// Same JPEG quality 50 and Base64 encoding as the camera path, so both sources
					// produce the same kind of string for the same field.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

					byte[] b = bytes.toByteArray();

					str_cap_img = Base64.encodeToString(b, Base64.DEFAULT);

					System.out.println("IMAGE GALLERY" + str_cap_img);

					drawableBitmap = new BitmapDrawable(bitmap);

					img_cap_photo.setBackgroundDrawable(drawableBitmap);

				}

				// Clear variable

				gall_id = 0;

			} else if (requestCode == SELECT_FILE1) {

				// Same steps as the driver photo branch. Only the path field, the Base64 field
				// str_car_img1 and the target view differ.
				Uri selectedImageUri1 = data.getData();

				selectedPath1 = getPath(selectedImageUri1);

				System.out.println("selectedPath1 : " + selectedPath1);

				// Create Photo thumbnail

				BitmapFactory.Options o1 = new BitmapFactory.Options();
				o1.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(selectedPath1, o1);

				final int REQUIRED_SIZE = 90;

				// Find the correct scale value. It should be the power of 2.

				int width_tmp = o1.outWidth, height_tmp = o1.outHeight;

				int scale = 1;

				while (true) {

					if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}

					width_tmp /= 2;

					height_tmp /= 2;

					scale *= 2;

				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inJustDecodeBounds = false;
				Bitmap thumbnail = BitmapFactory.decodeFile(selectedPath1, o2);

				Bitmap bitmap = ExifUtil.rotateBitmap(selectedPath1, thumbnail);

				if (bitmap == null) {

					Toast.makeText(RegisterActivity.this, getString(R.string.validation_image), Toast.LENGTH_SHORT).show();

				} else {

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

					byte[] b = bytes.toByteArray();

					str_car_img1 = Base64.encodeToString(b, Base64.DEFAULT);

					System.out.println("IMAGE GALLERY1" + str_car_img1);

					drawableBitmap1 = new BitmapDrawable(bitmap);

					car_img1.setBackgroundDrawable(drawableBitmap1);

				}

				// Clear variable

				gall_id = 0;

			} else if (requestCode == SELECT_FILE2) {

				// Same steps for car image 2, filling selectedPath2, str_car_img2 and car_img2.
				Uri selectedImageUri2 = data.getData();

				selectedPath2 = getPath(selectedImageUri2);

				System.out.println("selectedPath2 : " + selectedPath2);

				// Create Photo thumbnail

				BitmapFactory.Options o1 = new BitmapFactory.Options();
				o1.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(selectedPath2, o1);

				final int REQUIRED_SIZE = 90;

				// Find the correct scale value. It should be the power of 2.

				int width_tmp = o1.outWidth, height_tmp = o1.outHeight;

				int scale = 1;

				while (true) {

					if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}

					width_tmp /= 2;

					height_tmp /= 2;

					scale *= 2;

				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inJustDecodeBounds = false;
				Bitmap thumbnail = BitmapFactory.decodeFile(selectedPath2, o2);

				Bitmap bitmap = ExifUtil.rotateBitmap(selectedPath2,
						thumbnail);

				if (bitmap == null) {

					Toast.makeText(
							RegisterActivity.this,
							getString(R.string.validation_image),
							Toast.LENGTH_SHORT).show();

				} else {

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

					byte[] b = bytes.toByteArray();

					str_car_img2 = Base64.encodeToString(b, Base64.DEFAULT);

					System.out.println("IMAGE GALLERY2" + str_car_img2);

					drawableBitmap2 = new BitmapDrawable(bitmap);

					car_img2.setBackgroundDrawable(drawableBitmap2);

				}

				// Clear variable

				gall_id = 0;

			} else if (requestCode == SELECT_FILE3) {

				// Same steps for car image 3, filling selectedPath3, str_car_img3 and car_img3.
				Uri selectedImageUri3 = data.getData();

				selectedPath3 = getPath(selectedImageUri3);

				System.out.println("selectedPath3 : " + selectedPath3);

				// Create Photo thumbnail

				BitmapFactory.Options o1 = new BitmapFactory.Options();
				o1.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(selectedPath3, o1);

				final int REQUIRED_SIZE = 90;

				// Find the correct scale value. It should be the power of 2.

				int width_tmp = o1.outWidth, height_tmp = o1.outHeight;

				int scale = 1;

				while (true) {

					if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}

					width_tmp /= 2;

					height_tmp /= 2;

					scale *= 2;

				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inJustDecodeBounds = false;
				Bitmap thumbnail = BitmapFactory.decodeFile(selectedPath3, o2);

				Bitmap bitmap = ExifUtil.rotateBitmap(selectedPath3,
						thumbnail);

				if (bitmap == null) {

					Toast.makeText(
							RegisterActivity.this,
							getString(R.string.validation_image),
							Toast.LENGTH_SHORT).show();

				} else {

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

					byte[] b = bytes.toByteArray();

					str_car_img3 = Base64.encodeToString(b, Base64.DEFAULT);

					System.out.println("IMAGE GALLERY3" + str_car_img3);

					drawableBitmap3 = new BitmapDrawable(bitmap);

					car_img3.setBackgroundDrawable(drawableBitmap3);

				}

				// Clear variable

				gall_id = 0;

			} else if (requestCode == SELECT_FILE4) {

				// Same steps for car image 4, filling selectedPath4, str_car_img4 and car_img4.
				Uri selectedImageUri4 = data.getData();

				selectedPath4 = getPath(selectedImageUri4);

				System.out.println("selectedPath4 : " + selectedPath4);

				// Create Photo thumbnail

				BitmapFactory.Options o1 = new BitmapFactory.Options();
				o1.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(selectedPath4, o1);

				final int REQUIRED_SIZE = 90;

				// Find the correct scale value. It should be the power of 2.

				int width_tmp = o1.outWidth, height_tmp = o1.outHeight;

				int scale = 1;

				while (true) {

					if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}

					width_tmp /= 2;

					height_tmp /= 2;

					scale *= 2;

				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inJustDecodeBounds = false;

				Bitmap thumbnail = BitmapFactory.decodeFile(selectedPath4,  o2);

				Bitmap bitmap = ExifUtil.rotateBitmap(selectedPath4, thumbnail);

				if (bitmap == null) {

					Toast.makeText(RegisterActivity.this, getString(R.string.validation_image), Toast.LENGTH_SHORT).show();

				} else {

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

					byte[] b = bytes.toByteArray();

					str_car_img4 = Base64.encodeToString(b, Base64.DEFAULT);

					System.out.println("IMAGE GALLERY4" + str_car_img4);

					drawableBitmap4 = new BitmapDrawable(bitmap);

					car_img4.setBackgroundDrawable(drawableBitmap4);

				}

				// Clear variable

				gall_id = 0;

			}

		}

	}

	@SuppressWarnings("deprecation")
	private String getPath(Uri uri) {

		String[] projection = {MediaStore.Images.Media.DATA};

		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(uri, projection, null, null, null);

		// a document or cloud provider may give no cursor or no file path: null, so the image is refused
		if (cursor == null) {
			return null;
		}

		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

		if (column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}

		// The path is read from the DATA column of the first row.
		return cursor.getString(column_index);
	}

	/**
	 * Loads the city and car lists only when CommonFunction reports a connection. Without one, a
	 * toast is shown, no request is made and both spinners stay empty. The request carries no
	 * parameters.
	 */
	private void webService() {

		if(CommonFunction.isInternetOn()){

			CommonFunction.showTProgress(RegisterActivity.this);

			String url = CommonFunction.BASEURL + CommonFunction.php_carcity;

			Listener<String> successListener = new Listener<String>() {
				@Override
				public void onResponse(String response) {
					CommonFunction.dismissTProgress();

					JSONObject jObject;
					try {  // Convert String to json object

						jObject = new JSONObject(response);

						System.out.println(TAG + " webService response - " + response);

						str_result = jObject.getString("errorCode");  // get Status
						// Success is judged by the Status text "Success" (any case). errorCode is
						// only logged.
						str_message = jObject.getString("Status");

						System.out.println(TAG + " webService result  - "  + str_result);

						if (str_message.equalsIgnoreCase("Success")) {

							JSONArray jresults = jObject.getJSONArray("cityDetails");
							System.out.println("City Length " + jresults.length());
							// Each entry adds its English and Arabic names to separate
							// accumulators in the same step. A name that itself contains "~" would
							// later split into extra rows.
							for (int i = 0; i < jresults.length(); i++) {

								JSONObject jsonProductsObject = jresults
										.getJSONObject(i);

								citynameEnglish = citynameEnglish
										+ jsonProductsObject
										.getString("citynameEnglish") + "~";
								System.out.println(TAG + " city name ="
										+ citynameEnglish);

								citynameArabic = citynameArabic
										+ jsonProductsObject
										.getString("citynameArabic") + "~";

								System.out.println(TAG + " city name ="
										+ citynameArabic);
							}

							// For example, two cities "Riyadh" and "Jeddah" give "Riyadh~Jeddah~",
							// which splits into two elements.
							arr_cityEnglish = citynameEnglish.split("~");
							arr_cityArabic = citynameArabic.split("~");

							// The city adapter is attached before the car array is parsed. A
							// JSONException in the car part therefore still leaves the city
							// spinner filled while the car spinner stays empty.
							sp_city.setAdapter(new EfficientAdapterCity(RegisterActivity.this));

							JSONArray jresults1 = jObject.getJSONArray("carDetails");
							System.out.println("Car Length " + jresults1.length());
							for (int i = 0; i < jresults1.length(); i++) {

								JSONObject jsonProductsObject = jresults1
										.getJSONObject(i);

								carnameEnglish = carnameEnglish
										+ jsonProductsObject
										.getString("carnameEnglish") + "~";
								System.out.println(TAG + " car name ="
										+ carnameEnglish);

								carnameArabic = carnameArabic
										+ jsonProductsObject
										.getString("carnameArabic") + "~";
								System.out.println(TAG + " car name ="
										+ carnameArabic);
							}

							arr_carEnglish = carnameEnglish.split("~");
							arr_carArabic = carnameArabic.split("~");

							// The car adapter reads the static car arrays just assigned above.
							sp_cartype.setAdapter(new EfficientAdapterCar(RegisterActivity.this));

						} else {

							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.string.somethingwentwrong),
											Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CommonFunction.dismissTProgress();
					System.out.println(TAG + "webService error response" + error.toString());

					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(R.string.somethingwentwrong),
							Toast.LENGTH_SHORT).show();
					if (error instanceof NoConnectionError) {
						System.out.println("NoConnectionError");
					} else if (error instanceof TimeoutError) {
						System.out.println("TimeoutError");
					} else if (error instanceof ServerError) {
						System.out.println("ServerError");
					} else if (error instanceof AuthFailureError) {
						System.out.println("AuthFailureError");
					} else if (error instanceof NetworkError) {
						System.out.println("NetworkError");
					}
				}

			};

			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					url, successListener, errorListener) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {

					// An empty map means the POST carries no form fields.
					Map<String, String> map = new HashMap<>();

					return map;

				}
			};
			// Adding request to request queue
			int socketTimeout = 5000;// 5 seconds

			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			stringRequest.setRetryPolicy(policy);
			VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
		} else {
			Toast.makeText(this,getResources().getString(R.string.pleaseenableinternetconnection),Toast.LENGTH_SHORT).show();
		}
	}

	// Pass the texts values city
	private class EfficientAdapterCity extends BaseAdapter {
		/**
		 * Row adapter over the shared static city arrays; the row layout holds a single TextView.
		 */
		ViewHolder holder;
		private LayoutInflater mInflater;
		int arrlen = 0;
		Context c;

		public EfficientAdapterCity(Context con) {

			mInflater = LayoutInflater.from(con);
			this.c = con;
		}

		@Override
		public int getCount() {

			// The count is read from arr_cityEnglish on every call, so the row count follows the
			// English array even when Arabic names are shown.
			arrlen = arr_cityEnglish.length;

			return arrlen;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself; the selection listener reads names straight
			// from the arrays instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once and then reused. The ViewHolder stored as the view's tag
			// saves a findViewById call on reuse.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.regcitylist, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.TextView01);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// Any exception while binding is swallowed, leaving the row with whatever text it had
			// before.
			try {

				if (!(arr_cityEnglish[position]).contains("")
						&& !(arr_cityArabic[position]).contains("")) {

					if (str_loc.equalsIgnoreCase("English")) {
						// Html.fromHtml renders the name as HTML, so entities or tags in the
						// server text are interpreted, not shown literally.
						holder.text
						.setText(Html.fromHtml(arr_cityEnglish[position]));
					} else {
						holder.text
						.setText(Html.fromHtml(arr_cityArabic[position]));
					}

				}

				else {
					// The literal text "null" is removed, and the cleaned value is written back
					// into the shared array. The spinner listener therefore later reads the
					// cleaned name too.
					arr_cityEnglish[position] = arr_cityEnglish[position]
							.replace("null", "");
					arr_cityArabic[position] = arr_cityArabic[position].replace(
							"null", "");

					if (str_loc.equalsIgnoreCase("English")) {
						holder.text
						.setText(Html.fromHtml(arr_cityEnglish[position]));
					} else {
						holder.text
						.setText(Html.fromHtml(arr_cityArabic[position]));
					}
				}

			} catch (Exception e) {

			}

			return convertView;
		}

		class ViewHolder {
			TextView text;

		}
	}

	// Pass the texts values car
	private class EfficientAdapterCar extends BaseAdapter {
		/**
		 * Works the same way as the city adapter, over the car arrays with the regcarlist row
		 * layout.
		 */
		ViewHolder holder;
		private LayoutInflater mInflater;
		int arrlen = 0;
		Context c;

		public EfficientAdapterCar(Context con) {

			mInflater = LayoutInflater.from(con);
			this.c = con;
		}

		@Override
		public int getCount() {

			// The row count follows arr_carEnglish even when Arabic names are displayed.
			arrlen = arr_carEnglish.length;

			return arrlen;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.regcarlist, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.TextView01);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// As with cities, a binding exception is swallowed, and "null" text is stripped in the
			// shared car arrays.
			try {
				if (!(arr_carEnglish[position]).contains("")
						&& !(arr_carArabic[position]).contains("")) {

					if (str_loc.equalsIgnoreCase("English")) {
						holder.text
						.setText(Html.fromHtml(arr_carEnglish[position]));
					} else {
						holder.text
						.setText(Html.fromHtml(arr_carArabic[position]));
					}

				} else {
					arr_carEnglish[position] = arr_carEnglish[position]
							.replace("null", "");
					arr_carArabic[position] = arr_carArabic[position].replace(
							"null", "");

					if (str_loc.equalsIgnoreCase("English")) {
						holder.text
						.setText(Html.fromHtml(arr_carEnglish[position]));
					} else {
						holder.text
						.setText(Html.fromHtml(arr_carArabic[position]));
					}
				}

			} catch (Exception e) {
			}

			return convertView;
		}

		class ViewHolder {
			TextView text;

		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens RegVehicleActivity and closes this screen, in place of the default
		// back behaviour. The static fields keep their current values.
		Intent intent = new Intent(RegisterActivity.this, RegVehicleActivity.class);
		startActivity(intent);
		finish();
	}
}
