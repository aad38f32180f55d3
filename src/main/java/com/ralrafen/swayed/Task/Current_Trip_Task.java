/*
 * Polls the server for the driver's current trip and sends the app to the screen that matches the
 * booking status in the reply. Building an instance does all the work: the constructor reads the
 * app's version code and, if the device is online and no poll is in flight, starts TaskCurrent
 * with the driver id, the literal "DRIVER" and that version code. TaskCurrent posts these values,
 * copies the returned booking into this object's str_ fields and returns its status. Its
 * onPostExecute writes those fields into shared CommonFunction state and opens the update, pickup
 * or ride screen. For status "1", a second task, Task, first reports the driver as on the way, and
 * only a nonzero reply leads it to copy the fields and open the pickup screen.
 */
package com.ralrafen.swayed.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.Startride;
import com.ralrafen.swayed.Activity.appupdate;
import com.ralrafen.swayed.Activity.arrived_picuplocation;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class Current_Trip_Task {
	/**
	 * Static, so it is shared by every instance: each construction overwrites it, and a task still
	 * pending from an earlier instance will use the newest context.
	 */
	static Context con;
	/**
	 * Each field holds one value of the last booking as a string. str_bStatus starts at "123", so
	 * a success reply with an empty product array returns "123", the same as a server failure, and
	 * is handled as "no current trip".
	 */
	String str_driverId = "" , str_versonCode ="" ,str_cusRandom = "", str_cusPhone = "", str_fname = "",
			str_lname = "", str_pickAdd = "", str_dropAdd = "", str_picLM = "", str_dropLM = "",
			str_pickNotes = "", str_dropNotes = "", str_pLat = "", str_pLng = "",
			str_dLat = "", str_dLng = "", str_pDate = "", str_pTime = "",str_estDistance = "",
			str_estFare = "", str_bStatus = "123",str_distance="",str_bookRefId="", str_totDistance ="",str_totDuration = "",
			str_totFare = "", str_totalWait = "", str_driverPickAdd = "", str_driverDropAdd = "",
			str_curDistance = "", str_curWait = "", str_curDuration = "", str_curFare = "",
			str_carType = "",str_cardType = "",str_payType = "",str_bookingType ="",str_orderId="",str_arrived_sound="";

	// Progress Dialog
	public static ProgressDialog pdg;

	/**
	 * Built from the given context; its CTT flag gates polls, and its api strings and trip fields
	 * are read and written by the tasks below.
	 */
	CommonFunction commonFunction;
	public CurrentTrip_Response res = null;

	/**
	 * driverId must be non-null; construction itself starts the poll, and results come back only
	 * through the side effects of onPostExecute.
	 */
	public Current_Trip_Task(Context con, CurrentTrip_Response res, @NonNull String driverId)
	{
		this.res = res;
		Current_Trip_Task.con = con;
		str_driverId = driverId.toString();
		commonFunction = new CommonFunction(Current_Trip_Task.con);
		/* get the version code*/
		try {
			// Looks up this app's own package; a NameNotFoundException is only logged below, and
			// then no poll is started.
			PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
			int verCode = pInfo.versionCode;
			System.out.println("Version code " +String.valueOf(verCode));
			str_versonCode = String.valueOf(verCode);
			// str_versonCode comes from String.valueOf of an int, so the poll goes ahead whenever
			// the package lookup succeeds.
			if(str_driverId.equals("")&&str_versonCode.equals(""))
			{
				System.out.println("CTT if= = "+str_driverId+"Version code"+str_versonCode);
			}
			else
			{
				System.out.println("CTT driver id= = "+str_driverId);

				if (commonFunction.isInternetOn()) {

					// CTT is cleared at the start of doInBackground and set again in
					// onPostExecute. While one poll is in flight, a new construction only
					// logs. The caller does not wait: onPostExecute handles the result.
					if(commonFunction.CTT)
						new TaskCurrent().execute(str_driverId,"DRIVER",str_versonCode);
					else
						System.out.println("ctt already ruuning");

				} else{
					// When offline, only a short toast is shown and no later retry is scheduled
					// here.
					Toast.makeText(Current_Trip_Task.con,
							con.getResources().getString(R.string.nointernet),
							Toast.LENGTH_SHORT).show();


				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Version code error", e.getMessage());
		}


	}


	// Inner AsyncTAsk
	class TaskCurrent extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... param) {
			try {
				commonFunction.CTT = false;
				// Applies StrictMode's default thread and VM policies, which log the violations
				// they detect.
				StrictMode.enableDefaults();
				// Each poll builds its own client, and its connections are released once the body
				// string has been read.
				HttpClient httpClient = new DefaultHttpClient();
				String url = commonFunction.api
						+ commonFunction.php_CURRENTTRIP_TASK;
				System.out.println("CTT param= "+param[0]+" "+param[1]+" "+param[2]);
				// Posts the three values as URL-encoded UTF-8 form fields named driverid, appli
				// and versioncode.
				HttpPost httpPost = new HttpPost(url.toString());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("driverid", param[0])); // id
				nameValuePairs.add(new BasicNameValuePair("appli", param[1])); // appli
				nameValuePairs.add(new BasicNameValuePair("versioncode", param[2])); // versioncode

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				ResponseHandler<String> responseStr = new BasicResponseHandler();
				// BasicResponseHandler returns the body as a string and throws for a status of 300
				// or above; the catch below then turns that into a null result.
				String response1 = httpClient.execute(httpPost,
						responseStr);
				httpClient.getConnectionManager().shutdown();
				System.out.println("CTT response= "+response1.toString());
				JSONObject json = new JSONObject(response1);


				// success is read as a string and parsed as an int, so a non-numeric value throws
				// and yields null. A code other than 0, 1 or 9, such as 2, falls through to return
				// str_bStatus, which is still "123".
				String result =json.getString("success");
				System.out.println("CTT result= =" + result);
				if (Integer.parseInt(result) == 0) { // fail
					System.out.println("CTT fail");
					String message = json.getString("message");
					return "123";
				} else if (Integer.parseInt(result) == 1) { // sucess
					System.out.println("CTT success");
					// Every element writes into the same fields, so with two bookings in product
					// the second one's values are the ones kept.
					JSONArray jsonArray1 = json.getJSONArray("product");

					System.out.println("CTT length="+jsonArray1.length());
					for (int i = 0; i < jsonArray1.length(); i++) {
						JSONObject jsonObject = jsonArray1.getJSONObject(i);

						// getString throws when a key is absent, so one missing key aborts the
						// whole poll with null, and any fields assigned before it stay
						// overwritten.
						str_cusRandom=jsonObject.getString("randamno");
						System.out.println("CTT  str_cusRandom= "+str_cusRandom);

						str_cusPhone=jsonObject.getString("phnum");
						System.out.println("CTT  str_cusPhone= "+str_cusPhone);

						str_fname=jsonObject.getString("fname");
						System.out.println("CTT  str_fname= "+str_fname);

						str_lname=jsonObject.getString("lname");
						System.out.println("CTT  str_lname= "+str_lname);

						str_pickAdd=jsonObject.getString("picklocation");
						System.out.println("CTT  str_pickAdd= "+str_pickAdd);

						str_dropAdd=jsonObject.getString("droplocation");
						System.out.println("CTT  str_dropAdd= "+str_dropAdd);

						str_picLM=jsonObject.getString("pickland");
						System.out.println("CTT  str_picLM= "+str_picLM);

						str_dropLM=jsonObject.getString("dropland");
						System.out.println("CTT  str_dropLM= "+str_dropLM);

						str_pickNotes=jsonObject.getString("paddnts");
						System.out.println("CTT  str_pickNotes= "+str_pickNotes);

						str_dropNotes=jsonObject.getString("daddnots");
						System.out.println("CTT  str_dropNotes= "+str_dropNotes);


						str_pLat=jsonObject.getString("picklatitude");
						System.out.println("CTT  str_pLat= "+str_pLat);

						str_pLng=jsonObject.getString("picklongtitude");
						System.out.println("CTT  str_pLng= "+str_pLng);

						str_dLat=jsonObject.getString("droplatitude");
						System.out.println("CTT  str_dLat= "+str_dLat);

						str_dLng=jsonObject.getString("droplongtitude");
						System.out.println("CTT  str_dLng= "+str_dLng);

						str_pDate=jsonObject.getString("pickdate");
						System.out.println("CTT  str_pDate= "+str_pDate);

						str_pTime=jsonObject.getString("picktime");
						System.out.println("CTT  str_pTime= "+str_pTime);

						str_estDistance=jsonObject.getString("distance");
						System.out.println("CTT  str_estDistance= "+str_estDistance);

						str_estFare=jsonObject.getString("far");
						System.out.println("CTT  str_estFare= "+str_estFare);

						// This value becomes the return value and picks the branch in
						// onPostExecute: "1", "3", "4" or "5"; any other value does nothing there.
						str_bStatus=jsonObject.getString("bstatus");
						System.out.println("CTT  str_bStatus= "+str_bStatus);

						str_bookRefId=jsonObject.getString("referanceid");
						System.out.println("CTT  str_bookRefId= "+str_bookRefId);

						str_totDistance=jsonObject.getString("totdistance");
						System.out.println("CTT  str_totDistance= "+str_totDistance);

						str_totDuration=jsonObject.getString("totduration");
						System.out.println("CTT  str_totDuration= "+str_totDuration);

						str_totFare=jsonObject.getString("total");
						System.out.println("CTT  str_totFare= "+str_totFare);

						str_totalWait=jsonObject.getString("waitingtime");
						System.out.println("CTT  str_totalWait= "+str_totalWait);

						str_driverPickAdd=jsonObject.getString("driverpick");
						System.out.println("CTT  str_driverPickAdd= "+str_driverPickAdd);

						str_driverDropAdd=jsonObject.getString("driverdrop");
						System.out.println("CTT  str_driverDropAdd= "+str_driverDropAdd);

						str_curDistance=jsonObject.getString("curdist");
						System.out.println("CTT  str_curDistance= "+str_curDistance);

						str_curWait=jsonObject.getString("curwaittime");
						System.out.println("CTT  str_curWait= "+str_curWait);

						str_curDuration=jsonObject.getString("curdura");
						System.out.println("CTT  str_curDuration= "+str_curDuration);

						str_curFare=jsonObject.getString("curfare");
						System.out.println("CTT  str_curFare= "+str_curFare);


						str_carType=jsonObject.getString("cartype");
						System.out.println("CTT  str_carType= "+str_carType);

						str_cardType=jsonObject.getString("cardtyp");
						System.out.println("CTT  str_cardType= "+str_cardType);

						str_payType=jsonObject.getString("paymtype");
						System.out.println("CTT  str_payType= "+str_payType);

						str_bookingType=jsonObject.getString("bktype");
						System.out.println("CTT  str_bookingType= "+str_bookingType);

						str_orderId=jsonObject.getString("orderidd");
						System.out.println("CTT  str_orderId= "+str_orderId);

						// Kept in the shared state only by Task's on-the-way path, not by the
						// status 3, 4 or 5 branches.
						str_arrived_sound=jsonObject.getString("arrived_sound");
						System.out.println("CTT arrived sound="+str_arrived_sound);



					}

				} else if (Integer.parseInt(result) == 9) { // version mismatch
					System.out.println("CTT version mismatch " + str_versonCode);
					return "9";
				}
			} catch (Exception e) {
				System.out.println("CTT exception=" + e.getMessage());
				return null;
			}
			// Reached for success code 1 and for unknown codes; it returns the last bstatus, or
			// "123" if none was read.
			return str_bStatus;
		}

		/**
		 * Runs on the UI thread. The flag is set back first, so the next poll can start whatever
		 * the outcome, including a null result.
		 */
		protected void onPostExecute(String result) {
			commonFunction.CTT = true;
			System.out.println("CTT post result= = "+result);
			if(result != null)
			{
				if(result.equals("9"))
				{

					// A version mismatch acts only while driverstatustaskservice.running is true;
					// otherwise it is ignored. con must be an Activity at this point for the
					// finish cast to work.
					if(driverstatustaskservice.running==true){
						Intent intenttab = new Intent(con, appupdate.class);
						intenttab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						con.startActivity(intenttab);
					((Activity) Current_Trip_Task.con).finish();
					}
				}
				else if(result.equals("123"))
				{
					// With no current trip, both fields are set back to 1.
					commonFunction.onoffbtnId = 1;
					commonFunction.driver_status=1;
				}
				else if(result.equals("1"))
				{
			if (commonFunction.isInternetOn()) {
				// Task receives the customer random number, the booking reference and the driver
				// id, in the order of its userid, bookingid and driverid fields. It reads the str_
				// fields of this same outer instance.
				new Task(Current_Trip_Task.con).execute(str_cusRandom,str_bookRefId,str_driverId);

			} else{
				Toast.makeText(Current_Trip_Task.con,
						con.getResources().getString(R.string.nointernet),
						Toast.LENGTH_SHORT).show();


			}


				}
				else if(result.equals("3"))
				{
					try {
						// The static running flag is cleared and then the service is stopped, for
						// every trip-screen branch.
						MyService.running_serv = false;
						con.stopService(new Intent(con, MyService.class));

						// Status 3 sets onoffbtnId to 3 and driver_status to 2. Status 4 and
						// status 5 both use onoffbtnId 4 and differ in emrgstart, 0 or 1.
						commonFunction.navId = 0;
						commonFunction.onoffbtnId = 3;
						commonFunction.driver_status=2;
						commonFunction.markerid = 1;
						commonFunction.navButnId = 1;

						System.out.println("ontheway piclatlng ="+str_pLat+str_pLng);
						commonFunction.userid = str_cusRandom.toString();

						// Double.parseDouble throws on a non-numeric coordinate such as "". The
						// catch below absorbs it: fields assigned before it keep their new values,
						// and no screen opens.
						if (str_pLat != null && str_pLng != null) {

							commonFunction.cuslat = Double.parseDouble(str_pLat);
							System.out.println("ontheway cf.cuslat="+commonFunction.cuslat);

							commonFunction.cuslng = Double.parseDouble(str_pLng);
							System.out.println("ontheway cf.cuslng="+commonFunction.cuslng);

							commonFunction.droplat = Double.parseDouble(str_dLat);
							System.out.println("ontheway	cf.droplat ="+commonFunction.droplat);

							commonFunction.droplng = Double.parseDouble(str_dLng);
							System.out.println("ontheway cf.droplng="+commonFunction.droplng);

							commonFunction.picloc = str_pickAdd.toString();
							System.out.println("ontheway cf.picloc="+commonFunction.picloc);

							commonFunction.droploc = str_dropAdd.toString();
							System.out.println("ontheway cf.droploc="+commonFunction.droploc);

							commonFunction.bookingRef = str_bookRefId;
							System.out.println("ontheway cf.bookingRef="+commonFunction.bookingRef);

							commonFunction.cusfname = str_fname;
							System.out.println("ontheway cf.cusfname="+commonFunction.cusfname);

							commonFunction.pictime = str_pTime;
							System.out.println("ontheway cf.pictime="+commonFunction.pictime);

							commonFunction.picdate = str_pDate;
							System.out.println("ontheway cf.picdate="+commonFunction.picdate);

							commonFunction.estfare = str_estFare;
							System.out.println("ontheway cf.estfare="+commonFunction.estfare);

							commonFunction.cusphn = str_cusPhone;
							System.out.println("ontheway cf.cusphn="+commonFunction.cusphn);

							commonFunction.carType = str_carType;
							System.out.println("ontheway cf.carType="+commonFunction.carType);

							commonFunction.bookingType = str_bookingType;
							System.out.println("ontheway cf.bookingType="+commonFunction.bookingType);

							commonFunction.cardType = str_cardType;
							System.out.println("ontheway cf.cusName="+commonFunction.cardType);

							commonFunction.payType = str_payType;
							System.out.println("ontheway cf.cusPhone="+commonFunction.payType);

							// Built by appending the customer random number to the api_dpCus
							// prefix.
							commonFunction.cusDpUrl = commonFunction.api_dpCus + str_cusRandom;
							System.out.println("ontheway cf.cusDpUrl="+commonFunction.cusDpUrl);


							// The MainActivity counter and the locthdrun flag are reset before the
							// next screen is opened.
							MainActivity.count = 0;
							MainActivity.locthdrun = false;

                			            			        // FLAG_ACTIVITY_NEW_TASK is required when con is not
                			            			        // an Activity, for example a service context.
                			            			        Intent i = new Intent(con,
			                    arrived_picuplocation.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							con.startActivity(i);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
				else if(result.equals("4"))
				{
					try {
						MyService.running_serv = false;
						con.stopService(new Intent(con, MyService.class));

						commonFunction.navId = 0;
						commonFunction.onoffbtnId = 4;
						// 0 marks a normal start; the status 5 branch sets 1 instead.
						commonFunction.emrgstart = 0;
						commonFunction.driver_status=2;
						commonFunction.navButnId = 1;

						System.out.println("arraived piclatlng ="+str_pLat+str_pLng);
						commonFunction.userid = str_cusRandom.toString();

						if (str_pLat != null && str_pLng != null) {

							commonFunction.cuslat = Double.parseDouble(str_pLat);
							System.out.println("arraived cf.cuslat="+commonFunction.cuslat);

							commonFunction.cuslng = Double.parseDouble(str_pLng);
							System.out.println("arraived cf.cuslng="+commonFunction.cuslng);

							commonFunction.droplat = Double.parseDouble(str_dLat);
							System.out.println("arraived	cf.droplat ="+commonFunction.droplat);

							commonFunction.droplng = Double.parseDouble(str_dLng);
							System.out.println("arraived cf.droplng="+commonFunction.droplng);

							commonFunction.picloc = str_pickAdd.toString();
							System.out.println("arraived cf.picloc="+commonFunction.picloc);

							commonFunction.droploc = str_dropAdd.toString();
							System.out.println("arraived cf.droploc="+commonFunction.droploc);

							commonFunction.bookingRef = str_bookRefId;
							System.out.println("arraived cf.bookingRef="+commonFunction.bookingRef);

							commonFunction.cusfname = str_fname;
							System.out.println("arraived cf.cusfname="+commonFunction.cusfname);

							commonFunction.pictime = str_pTime;
							System.out.println("arraived cf.pictime="+commonFunction.pictime);

							commonFunction.picdate = str_pDate;
							System.out.println("arraived cf.picdate="+commonFunction.picdate);

							commonFunction.estfare = str_estFare;
							System.out.println("arraived cf.estfare="+commonFunction.estfare);

							commonFunction.cusphn = str_cusPhone;
							System.out.println("arraived cf.cusphn="+commonFunction.cusphn);

							commonFunction.carType = str_carType;
							System.out.println("arraived cf.carType="+commonFunction.carType);

							commonFunction.bookingType = str_bookingType;
							System.out.println("arraived cf.bookingType="+commonFunction.bookingType);

							commonFunction.cardType = str_cardType;
							System.out.println("ontheway cf.cusName="+commonFunction.cardType);

							commonFunction.payType = str_payType;
							System.out.println("ontheway cf.cusPhone="+commonFunction.payType);

							commonFunction.cusDpUrl = commonFunction.api_dpCus + str_cusRandom;
							System.out.println("ontheway cf.cusDpUrl="+commonFunction.cusDpUrl);

							MainActivity.count = 0;
							MainActivity.locthdrun = false;

							Intent i = new Intent(con,
									Startride.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Startride receives the status and emrgstart as extras, which is how
							// it tells status 4 from status 5.
							i.putExtra("result", result);
							i.putExtra("cf_emergency", commonFunction.emrgstart);

							System.out.println("resulstatus"+result+","+commonFunction.emrgstart);
							con.startActivity(i);

						}
					} catch (Exception e) {

						e.printStackTrace();
					}


				}
				else if(result.equals("5"))
				{
					try {
						MyService.running_serv = false;
						con.stopService(new Intent(con, MyService.class));

						System.out.println("start=="+result);
						commonFunction.navId = 0;
						commonFunction.onoffbtnId = 4;
						// 1 here, against 0 for status 4, is what Startride sees in cf_emergency.
						commonFunction.emrgstart = 1;
						commonFunction.driver_status=2;
						commonFunction.markerid = 1;

						System.out.println("pppp"+str_pLat+str_pLng);
						commonFunction.userid = str_cusRandom.toString();

						if (str_pLat != null && str_pLng != null) {

							commonFunction.cuslat = Double.parseDouble(str_pLat);
							System.out.println("endride cf.cuslat="+commonFunction.cuslat);

							commonFunction.cuslng = Double.parseDouble(str_pLng);
							System.out.println("endride cf.cuslng="+commonFunction.cuslng);

							commonFunction.droplat = Double.parseDouble(str_dLat);
							System.out.println("endride	cf.droplat ="+commonFunction.droplat);

							commonFunction.droplng = Double.parseDouble(str_dLng);
							System.out.println("endride cf.droplng="+commonFunction.droplng);

							commonFunction.picloc = str_pickAdd.toString();
							System.out.println("endride cf.picloc="+commonFunction.picloc);

							commonFunction.droploc = str_dropAdd.toString();
							System.out.println("endride cf.droploc="+commonFunction.droploc);

							commonFunction.bookingRef = str_bookRefId;
							System.out.println("endride cf.bookingRef="+commonFunction.bookingRef);

							commonFunction.cusfname = str_fname;
							System.out.println("endride cf.cusfname="+commonFunction.cusfname);

							commonFunction.pictime = str_pTime;
							System.out.println("endride cf.pictime="+commonFunction.pictime);

							commonFunction.picdate = str_pDate;
							System.out.println("endride cf.picdate="+commonFunction.picdate);

							commonFunction.estfare = str_estFare;
							System.out.println("endride cf.estfare="+commonFunction.estfare);

							commonFunction.cusphn = str_cusPhone;
							System.out.println("endride cf.cusphn="+commonFunction.cusphn);

							commonFunction.carType = str_carType;
							System.out.println("endride cf.carType="+commonFunction.carType);

							commonFunction.bookingType = str_bookingType;
							System.out.println("endride cf.bookingType="+commonFunction.bookingType);

							commonFunction.cardType = str_cardType;
							System.out.println("endride cf.cusName="+commonFunction.cardType);

							commonFunction.payType = str_payType;
							System.out.println("endride cf.cusPhone="+commonFunction.payType);

							commonFunction.cusDpUrl = commonFunction.api_dpCus + str_cusRandom;
							System.out.println("endride cf.cusDpUrl="+commonFunction.cusDpUrl);

							MainActivity.count = 0;

							// Status 5 also copies the driver's own pickup address and the current
							// distance, duration and waiting time. lastDis is parsed as a double,
							// so a non-numeric curdist stops the branch before the screen opens.
							commonFunction.Pickup_Add=str_driverPickAdd.toString();
							System.out.println("commen function add==="+commonFunction.Pickup_Add);

							commonFunction.estfare = str_estFare;
							System.out.println("endride cf.estfare="+commonFunction.estfare);

							commonFunction.cusphn = str_cusPhone;
							System.out.println("endride cf.cusphn="+commonFunction.cusphn);

							// Lastdis
							commonFunction.lastDis=Double.parseDouble(str_curDistance);
							//Durtion
							commonFunction.lastDur=str_curDuration;

							//Waititime
							commonFunction.lastWat=str_curWait;
							commonFunction.bookingRef = str_bookRefId;

							commonFunction.cusDpUrl = commonFunction.api_dpCus + str_cusRandom;
							System.out.println("endride cf.cusDpUrl="+commonFunction.cusDpUrl);
							System.out.println("lastdis"+commonFunction.lastDis+"lastdur"+commonFunction.lastDur+"waiting "+commonFunction.lastWat+commonFunction.droplat+commonFunction.droplng);
							System.out.println("--ur-------URcf.onoffbtnId"+commonFunction.onoffbtnId+"cf.bkngid"+commonFunction.bkngid+"cf.userid"+commonFunction.userid+"cf.cuslat"+commonFunction.cuslat+"cf.cuslng"+commonFunction.cuslng+"cf.droplat"+commonFunction.droplat+"cf.droplng"+commonFunction.droplng);
							MainActivity.locthdrun = false;

							Intent i = new Intent(con,
									Startride.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtra("result", result);
							i.putExtra("cf_emergency", commonFunction.emrgstart);

							System.out.println("resulstatus"+result+","+commonFunction.emrgstart);
							con.startActivity(i);

						}
					} catch (Exception e) {
						// In this branch, exceptions only print their message.
						System.out.println("CTT 5 Exception = "+e.getMessage());
					}

				}
			}
			else
			{
				System.out.println("CTT post result else= = "+result);
			}


		}
	}

	/**
	 * Reports the driver as on the way for the booking found by a status "1" poll. On a nonzero
	 * reply it fills the shared state from the outer instance's str_ fields and opens the pickup
	 * screen.
	 */
	class Task extends AsyncTask<String, Void, String> {

		/**
		 * null until doInBackground runs; doInBackground always sets it, either to the server's
		 * success string or to "0".
		 */
		private String success = null;
		Context c;

		public Task(Context c) {
			this.c = c;
		}

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				// use HttpClient to send request
				System.out.println("ontheway doinback");
				HttpClient httpClient = new DefaultHttpClient();
				String url = commonFunction.api
						+ commonFunction.php_DRIVER_ON_THE_WAY;
				HttpPost httpPost = new HttpPost(url.toString());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userid", param[0])); // id
				nameValuePairs.add(new BasicNameValuePair("bookingid", param[1])); // bookingid
				nameValuePairs.add(new BasicNameValuePair("driverid", param[2])); // driverid

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				ResponseHandler<String> responseStr = new BasicResponseHandler();
				System.out.println("ontheway input userid="+param[0]+"bookRef"+param[1]+"driverid"+param[2]+"");
				String response1 = httpClient.execute(httpPost,
						responseStr);
				httpClient.getConnectionManager().shutdown();

				// parse JSON
				System.out.println("ontheway reponse="+response1);
				JSONObject json = new JSONObject(response1);
				// Returned unparsed; onPostExecute turns it into an int.
				success = json.getString("success");
				System.out.println("ontheway result="+success);
			} catch (Exception e) {
				success = "0";
			}
			return success;
		}


		protected void onPostExecute(String res) {
			if (res != null) {
				// Zero means the server refused and only a log line follows; any other integer,
				// such as 1, moves on to the pickup screen.
				int result = Integer.parseInt(res);

				if (result == 0) {
					System.out.println("ontheway failureride");
				} else {
					System.out.println("ontheway ondwaysucess");
					try {
						// Matches the status 3 branch of TaskCurrent, except that driver_status
						// and cusDpUrl are not set here and arrived_sound is copied.
						MyService.running_serv = false;
						con.stopService(new Intent(con, MyService.class));

						commonFunction.navId = 0;
						commonFunction.onoffbtnId = 3;
						commonFunction.markerid = 1;
						commonFunction.navButnId = 1;

						System.out.println("ontheway piclatlng ="+str_pLat+str_pLng);

						commonFunction.userid = str_cusRandom.toString();

						if (str_pLat != null && str_pLng != null) {

							commonFunction.cuslat = Double.parseDouble(str_pLat);
							System.out.println("ontheway cf.cuslat="+commonFunction.cuslat);

							commonFunction.cuslng = Double.parseDouble(str_pLng);
							System.out.println("ontheway cf.cuslng="+commonFunction.cuslng);

							commonFunction.droplat = Double.parseDouble(str_dLat);
							System.out.println("ontheway	cf.droplat ="+commonFunction.droplat);

							commonFunction.droplng = Double.parseDouble(str_dLng);
							System.out.println("ontheway cf.droplng="+commonFunction.droplng);

							commonFunction.picloc = str_pickAdd.toString();
							System.out.println("ontheway cf.picloc="+commonFunction.picloc);

							commonFunction.droploc = str_dropAdd.toString();
							System.out.println("ontheway cf.droploc="+commonFunction.droploc);

							commonFunction.bookingRef = str_bookRefId;
							System.out.println("ontheway cf.bookingRef="+commonFunction.bookingRef);

							commonFunction.cusfname = str_fname;
							System.out.println("ontheway cf.cusfname="+commonFunction.cusfname);

							commonFunction.pictime = str_pTime;
							System.out.println("ontheway cf.pictime="+commonFunction.pictime);

							commonFunction.picdate = str_pDate;
							System.out.println("ontheway cf.picdate="+commonFunction.picdate);

							commonFunction.estfare = str_estFare;
							System.out.println("ontheway cf.estfare="+commonFunction.estfare);

							commonFunction.cusphn = str_cusPhone;
							System.out.println("ontheway cf.cusphn="+commonFunction.cusphn);

							commonFunction.carType = str_carType;
                            			System.out.println("ontheway cf.carType="+commonFunction.carType);

							commonFunction.bookingType = str_bookingType;
	                			    System.out.println("ontheway cf.bookingType="+commonFunction.bookingType);

							commonFunction.cardType = str_cardType;
							System.out.println("ontheway cf.cusName="+commonFunction.cardType);

							commonFunction.payType = str_payType;
                			System.out.println("ontheway cf.cusPhone="+commonFunction.payType);

							// Of all the branches in this file, only this path copies the sound
							// flag into the shared state.
							commonFunction.arrived_sound = str_arrived_sound;



							MainActivity.count = 0;
							MainActivity.locthdrun = false;

		                			        // Opens the pickup screen with FLAG_ACTIVITY_NEW_TASK,
		                			        // since con may not be an Activity.
		                			        Intent i = new Intent(con,
			                    arrived_picuplocation.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							con.startActivity(i);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}


}
