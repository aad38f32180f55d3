package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend, which can't be had. A small HTTP server on 127.0.0.1 that keeps
 * its state in memory, loaded at start from the classpath resource /seed.json (the file
 * stubs/server/seed.json), and computes every reply from that state and the request.
 *
 * Paths: /driver/NAME for the BASEURL side (errorCode/Message/results), /api/NAME for the api side
 * (success/message/product), /sms/send for the SMS gateway, /img/... for pictures. NAME is the
 * php_ constant's name without "php_", lowercased. Parameters are read from the query string and
 * from a form body alike.
 *
 * The public methods below the endpoints are the customer side and the read accessors that runs
 * and tests call in-process.
 */
public class StubServer {

    static final String TAG = "StubServer";

    static class Driver {
        String id, name, phone, password, captainNum, captainRef = "", email, dob, vehicleNo, vehicleRef = "";
        String plateLeft, plateMiddle, plateRight, plateNumber, plateType, carType, city, fid, photo;
        boolean blocked;
        byte[] image;
        String status = "0", lat = "", lng = "", playerId = "";
    }

    static class CarType {
        String english, arabic;
        double base, perKm, perMinute, minimum, companyShare;
    }

    static class Booking {
        String id, customerId, name, phone, pickup, drop, date, time, carType, payType, notes, distance;
        double pickLat, pickLng, dropLat, dropLng;
        /** "0", "1", "3", "4", "5", then "ended". */
        String status = "0";
        String driverId, fare = "";
        boolean cancelled, byAdmin;
        Set<String> declined = new HashSet<>();
        /** The last values the ride posted: currentDistance, currentSpeed, currentDuration, ... */
        Map<String, String> progress = new HashMap<>();
    }

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private String franchiseId;
    private int minVersion;
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final List<JSONObject> cities = new ArrayList<>();
    private final List<CarType> carTypes = new ArrayList<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    /** Finished rides, each with driverId and the keys the ride history replies with. */
    private final List<JSONObject> rides = new ArrayList<>();
    private final Map<String, String> customers = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final List<Map<String, String>> errorReports = new ArrayList<>();
    private final List<Map<String, String>> smsMessages = new ArrayList<>();
    /** The path of every request served, in order. */
    private final List<String> requests = new ArrayList<>();
    private int nextDriverId = 100, nextBookingId = 1001, nextCustomerId = 501, nextRef = 7001;

    public StubServer(int port) {
        requestedPort = port;
        load();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        System.out.println(s.url());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        System.out.println(TAG + " listening on " + url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- seed

    private void load() {
        try {
            JSONObject s = new JSONObject(new String(readAll(StubServer.class.getResourceAsStream("/seed.json")), StandardCharsets.UTF_8));
            franchiseId = s.getString("franchiseId");
            minVersion = s.getInt("minVersionCode");
            JSONArray a = s.getJSONArray("cities");
            for (int i = 0; i < a.length(); i++) {
                cities.add(a.getJSONObject(i));
            }
            a = s.getJSONArray("carTypes");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                CarType c = new CarType();
                c.english = o.getString("english");
                c.arabic = o.getString("arabic");
                c.base = o.getDouble("base");
                c.perKm = o.getDouble("perKm");
                c.perMinute = o.getDouble("perMinute");
                c.minimum = o.getDouble("minimum");
                c.companyShare = o.getDouble("companyShare");
                carTypes.add(c);
            }
            a = s.getJSONArray("drivers");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Driver d = new Driver();
                d.id = o.getString("id");
                d.name = o.getString("name");
                d.phone = o.getString("phone");
                d.password = o.getString("password");
                d.captainNum = o.getString("captainNum");
                d.email = o.getString("email");
                d.dob = o.getString("dob");
                d.vehicleNo = o.getString("vehicleNo");
                d.plateLeft = o.getString("plateLeft");
                d.plateMiddle = o.getString("plateMiddle");
                d.plateRight = o.getString("plateRight");
                d.plateNumber = o.getString("plateNumber");
                d.plateType = o.getString("plateType");
                d.carType = o.getString("carType");
                d.city = o.getString("city");
                d.fid = o.getString("fid");
                d.photo = o.getString("photo");
                d.blocked = o.getBoolean("blocked");
                drivers.put(d.id, d);
            }
            a = s.getJSONArray("rides");
            for (int i = 0; i < a.length(); i++) {
                rides.add(a.getJSONObject(i));
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("cannot read /seed.json", e);
        }
    }

    // ---------------------------------------------------------------- http

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            System.out.println(TAG + " " + ex.getRequestMethod() + " " + path + " " + p.keySet());
            Object out;
            synchronized (this) {
                requests.add(path);
                out = route(path, p);
            }
            int code = 200;
            String type = "text/plain; charset=utf-8";
            byte[] body;
            if (out == null) {
                code = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            } else if (out instanceof byte[]) {
                type = "image/jpeg";
                body = (byte[]) out;
            } else {
                if (out instanceof JSONObject) {
                    type = "application/json; charset=utf-8";
                }
                body = out.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/driver/driverlogin": return driverLogin(p);
            case "/driver/fpwd": return forgotPassword(p);
            case "/driver/updatepwd": return updatePassword(p);
            case "/driver/checkcin": return checkCin(p);
            case "/driver/checkvsn": return checkVsn(p);
            case "/driver/carcity": return carCity();
            case "/driver/checkreg": return checkReg(p);
            case "/driver/register": return register(p);
            case "/driver/updateplayerid": return updatePlayerId(p);
            case "/driver/errorlog": return errorLog(p);
            case "/driver/updatedriverstatus": return updateDriverStatus(p);
            case "/driver/currenttrip": return currentTrip(p);
            case "/driver/ontheway": return onTheWay(p);
            case "/driver/bookingaccept": return bookingAccept(p);
            case "/driver/driverdecline": return driverDecline(p);
            case "/driver/arrived": return arrived(p);
            case "/driver/startride": return startRide(p);
            case "/driver/ridestatusupdate": return rideStatusUpdate(p);
            case "/driver/emergencyride": return emergencyRide(p);
            case "/driver/new_endride": return endRide(p);
            case "/driver/ridehistory": return rideHistory(p);
            case "/driver/driverlogout": return driverLogout(p);
            case "/api/booktest": return bookTest(p);
            case "/api/chkaccept": return chkAccept(p);
            case "/api/accept": return accept(p);
            case "/api/smsdata": return smsData(p);
            case "/api/decline": return decline(p);
            case "/api/encode_sms": return encodeSms(p);
            case "/sms/send": return smsGateway(p);
        }
        if (path.startsWith("/img/driver/")) {
            Driver d = drivers.get(path.substring("/img/driver/".length()));
            return d == null ? null : d.image;
        }
        return null;
    }

    // ---------------------------------------------------------------- BASEURL side

    private Object driverLogin(Map<String, String> p) {
        Driver d = byPhone(v(p, "mobileNumber"));
        if (d == null || !d.password.equals(v(p, "password"))) {
            return err("1", "Wrong mobile number or password");
        }
        if (d.blocked) {
            return err("4", "Your account is blocked");
        }
        String url = d.photo.isEmpty() || d.photo.startsWith("http") ? d.photo : url() + d.photo;
        return json("errorCode", "0", "Message", "Login successful", "results", json(
                "drivername", d.name, "driverid", d.id, "vehicleno", d.vehicleNo, "cartype", d.carType,
                "url", url, "phone", d.phone, "captainnum", d.captainNum,
                "plateLeft", d.plateLeft, "plateMiddle", d.plateMiddle, "plateRight", d.plateRight,
                "plateNumber", d.plateNumber, "plateType", d.plateType, "place", d.city, "fid", d.fid));
    }

    private Object forgotPassword(Map<String, String> p) {
        String number = v(p, "phoneNumber");
        String phone = v(p, "countryCode").replace("+", "") + (number.startsWith("0") ? number.substring(1) : number);
        if (byPhone(phone) == null) {
            return err("2", "This mobile number is not registered");
        }
        return json("errorCode", "0", "Message", "OTP sent", "Otp", newOtp(phone));
    }

    private Object updatePassword(Map<String, String> p) {
        Driver d = byPhone(v(p, "phoneNumber"));
        if (d == null || v(p, "password").isEmpty()) {
            return err("2", "This mobile number is not registered");
        }
        d.password = v(p, "password");
        return err("0", "Password changed successfully");
    }

    private Object checkCin(Map<String, String> p) {
        if (registered(v(p, "captainIdentifynumber"), v(p, "phoneNumber"), null)) {
            return err("2", "This captain id or mobile number is already registered");
        }
        return json("errorCode", "0", "Message", "Captain details verified", "captainRefnumber", "CR" + nextRef++);
    }

    private Object checkVsn(Map<String, String> p) {
        if (registered(null, null, v(p, "vehicleSequencenumber"))) {
            return err("2", "This vehicle is already registered");
        }
        return json("errorCode", "0", "Message", "Vehicle details verified", "vehicleRefnum", "VR" + nextRef++);
    }

    private Object carCity() {
        JSONArray cityDetails = new JSONArray();
        for (JSONObject c : cities) {
            cityDetails.put(json("citynameEnglish", c.optString("english"), "citynameArabic", c.optString("arabic")));
        }
        JSONArray carDetails = new JSONArray();
        for (CarType c : carTypes) {
            carDetails.put(json("carnameEnglish", c.english, "carnameArabic", c.arabic));
        }
        return json("errorCode", "0", "Status", "Success", "cityDetails", cityDetails, "carDetails", carDetails);
    }

    private Object checkReg(Map<String, String> p) {
        String cin = v(p, "captainIdentify"), phone = v(p, "phoneNumber"), vsn = v(p, "vehicleSequence");
        if (cin.isEmpty() || phone.isEmpty() || vsn.isEmpty()) {
            return err("1", "Please fill all details");
        }
        if (registered(cin, phone, vsn)) {
            return err("2", "This captain, mobile number or vehicle is already registered");
        }
        return json("errorCode", "0", "Message", "OTP sent", "Otp", newOtp(phone));
    }

    private Object register(Map<String, String> p) {
        String[] required = {"captainIdentifynumber", "phoneNumber", "password", "captainName", "vehicleSequencenumber", "carType", "city"};
        for (String k : required) {
            if (v(p, k).isEmpty()) {
                return err("2", "Please fill all details");
            }
        }
        if (registered(v(p, "captainIdentifynumber"), v(p, "phoneNumber"), v(p, "vehicleSequencenumber"))) {
            return err("2", "This captain, mobile number or vehicle is already registered");
        }
        CarType car = carType(v(p, "carType"));
        JSONObject city = city(v(p, "city"));
        if (car == null || city == null) {
            return err("2", "Unknown car type or city");
        }
        Driver d = new Driver();
        d.id = String.valueOf(nextDriverId++);
        d.name = v(p, "captainName");
        d.phone = v(p, "phoneNumber");
        d.password = v(p, "password");
        d.captainNum = v(p, "captainIdentifynumber");
        d.captainRef = v(p, "captainRefnumber");
        d.email = v(p, "email");
        d.dob = v(p, "dateOfBirth");
        d.vehicleNo = v(p, "vehicleSequencenumber");
        d.vehicleRef = v(p, "vehicleRefnum");
        d.plateLeft = v(p, "plateLeft");
        d.plateMiddle = v(p, "plateMiddle");
        d.plateRight = v(p, "plateRight");
        d.plateNumber = v(p, "plateNumber");
        d.plateType = v(p, "plateType");
        d.carType = car.english;
        d.city = city.optString("english");
        d.fid = franchiseId;
        d.photo = "";
        try {
            if (!v(p, "captainImage").isEmpty()) {
                d.image = Base64.getMimeDecoder().decode(v(p, "captainImage"));
                d.photo = "img/driver/" + d.id;
            }
        } catch (IllegalArgumentException e) {
            System.out.println(TAG + " register: captainImage is not base64");
        }
        drivers.put(d.id, d);
        return err("0", "Registration successful, you can log in now");
    }

    private Object updatePlayerId(Map<String, String> p) {
        Driver d = drivers.get(v(p, "driverId"));
        if (d == null) {
            return err("2", "Unknown driver");
        }
        d.playerId = v(p, "playerId");
        return err("0", "Player id updated");
    }

    private Object errorLog(Map<String, String> p) {
        Map<String, String> report = new LinkedHashMap<>();
        for (String k : new String[]{"errorMessage", "application", "modelName", "versionCode", "sdkVersion"}) {
            report.put(k, v(p, k));
        }
        errorReports.add(report);
        return err("0", "Error report saved");
    }

    private Object updateDriverStatus(Map<String, String> p) {
        Driver d = drivers.get(v(p, "driverId"));
        if (d == null) {
            return err("2", "Unknown driver");
        }
        if (d.blocked) {
            return err("222", "Your account is blocked");
        }
        if (tooOld(v(p, "versionCode"))) {
            return err("9", "Please update the app to the latest version");
        }
        d.status = v(p, "driverStatus");
        d.lat = v(p, "latitude");
        d.lng = v(p, "longitude");
        String bookingId = v(p, "bookingId");
        Booking b = bookings.get(bookingId);
        if (b != null && b.cancelled && d.id.equals(b.driverId)) {
            return err("6", b.byAdmin ? "Trip Cancelled by Admin" : "Trip Cancelled");
        }
        if (bookingId.isEmpty() && runningTrip(d.id) != null) {
            return err("7", "You have a trip running");
        }
        return err("0", "Status updated");
    }

    private Object currentTrip(Map<String, String> p) {
        if (tooOld(v(p, "versionCode"))) {
            return err("3", "Please update the app to the latest version");
        }
        Booking b = runningTrip(v(p, "driverId"));
        if (b == null) {
            return err("2", "No current trip");
        }
        String distance = b.progress.containsKey("currentDistance") ? b.progress.get("currentDistance") : "0";
        return json("errorCode", "0", "Message", "Current trip", "results", json(
                "customerId", b.customerId, "customerName", b.name, "customerMobile", b.phone,
                "pickupLocation", b.pickup, "dropoffLocation", b.drop,
                "pickLatitude", String.valueOf(b.pickLat), "pickLongitude", String.valueOf(b.pickLng),
                "dropLatitude", String.valueOf(b.dropLat), "dropLongitude", String.valueOf(b.dropLng),
                "pickDate", b.date, "pickTime", b.time, "bstatus", b.status,
                "tracking", b.status.equals("5") ? "1" : "0", "bookingId", b.id, "bookingType", "0",
                "cardType", "", "payType", b.payType, "arrivedSound", "0",
                "driverPick", b.status.equals("5") ? b.pickup : "", "driverDrop", "",
                "currentDistance", number(distance) == null ? "0" : distance,
                "currentWaiting", progress(b, "currentWaitingtime", "00:00"),
                "currentDuration", progress(b, "currentDuration", "00:00:00"), "notes", b.notes));
    }

    private Object onTheWay(Map<String, String> p) {
        Booking b = bookings.get(v(p, "bookingId"));
        if (b == null || b.cancelled || !(b.status.equals("1") || b.status.equals("3"))) {
            return err("1", "This booking is not waiting for a driver on the way");
        }
        b.status = "3";
        return err("0", "Driver on the way");
    }

    private Object bookingAccept(Map<String, String> p) {
        Booking b = bookings.get(v(p, "bookingId"));
        Driver d = drivers.get(v(p, "driverId"));
        if (b == null || d == null || b.cancelled) {
            return err("2", "This booking is no longer available");
        }
        if (b.driverId != null && !b.driverId.equals(d.id)) {
            return err("2", "Booking accepted by another driver");
        }
        assign(b, d, "3");
        return json("errorCode", "0", "Message", "Booking accepted", "results", json(
                "pickuplat", String.valueOf(b.pickLat), "pickuplong", String.valueOf(b.pickLng),
                "droplat", String.valueOf(b.dropLat), "droplng", String.valueOf(b.dropLng),
                "pickloc", b.pickup, "droploc", b.drop, "pickdate", b.date, "picktime", b.time,
                "bookingid", b.id, "cusname", b.name, "cusmob", b.phone, "paytype", b.payType, "notes", b.notes));
    }

    private Object driverDecline(Map<String, String> p) {
        Booking b = bookings.get(v(p, "bookingId"));
        String driverId = v(p, "driverId");
        if (b == null) {
            return err("2", "This booking is no longer available");
        }
        if (b.driverId != null && !b.driverId.equals(driverId)) {
            return err("2", "Booking accepted by another driver");
        }
        b.declined.add(driverId);
        return err("0", "Booking declined");
    }

    private Object arrived(Map<String, String> p) {
        Booking b = bookings.get(v(p, "bookingId"));
        if (b == null || b.cancelled || !v(p, "driverId").equals(b.driverId) || !in(b.status, "1", "3", "4")) {
            return err("2", "This booking is not yours");
        }
        b.status = "4";
        return err("0", "Arrived at the pickup location");
    }

    private Object startRide(Map<String, String> p) {
        Booking b = bookings.get(v(p, "bookingId"));
        if (b == null || b.cancelled || !(b.status.equals("4") || b.status.equals("5"))) {
            return err("2", "This ride cannot be started");
        }
        b.status = "5";
        keepProgress(b, p);
        return err("0", "Ride started");
    }

    private Object rideStatusUpdate(Map<String, String> p) {
        Booking b = bookings.get(v(p, "bookingId"));
        if (b == null || b.cancelled || !b.status.equals("5")) {
            return err("2", "No ride running for this booking");
        }
        keepProgress(b, p);
        return err("0", "Ride status updated");
    }

    private Object emergencyRide(Map<String, String> p) {
        Booking b = bookings.get(v(p, "bookingId"));
        if (b == null || b.cancelled || !b.status.equals("5")) {
            return err("2", "No ride running for this booking");
        }
        Double km = number(progress(b, "currentDistance", "0"));
        return json("errorCode", "0", "Message", "Ride details", "results", json(
                "cur_distance", progress(b, "currentDistance", "0"), "cur_speed", progress(b, "currentSpeed", "0"),
                "cur_fare", fare(b.carType, km == null ? 0 : km, minutes(progress(b, "currentDuration", "0:00:00"))),
                "cur_duration", progress(b, "currentDuration", "00:00:00"),
                "cur_waitingtime", progress(b, "currentWaitingtime", "00:00"), "driverpickadd", b.pickup));
    }

    private Object endRide(Map<String, String> p) {
        Booking b = bookings.get(v(p, "bookingId"));
        if (b == null || b.cancelled || !b.status.equals("5")) {
            return err("1", "No ride running for this booking");
        }
        Double km = number(v(p, "totalDistance"));
        if (km == null) {
            return err("1", "Total distance is not a number");
        }
        CarType car = carType(b.carType);
        Driver d = drivers.get(b.driverId);
        String currency = city(d.city).optString("currency");
        b.fare = fare(b.carType, km, minutes(v(p, "totalDuration")));
        double fare = Double.parseDouble(b.fare);
        b.status = "ended";
        rides.add(json("driverId", d.id, "referanceid", b.id, "picklocation", b.pickup, "droplocation", b.drop,
                "pickdate", b.date, "picktime", b.time, "fare", b.fare,
                "drivercomm", money(fare - fare * car.companyShare / 100), "ccode", currency));
        // the fare includes the city's VAT; the report shows the ride fare and the VAT apart
        double vat = city(d.city).optDouble("vat", 0);
        String rideFare = money(fare * 100 / (100 + vat));
        return json("errorCode", "0", "Message", "Ride ended", "Fare", b.fare, "currencyCode", currency, "rideFare", rideFare,
                "vatAmount", money(fare - Double.parseDouble(rideFare)), "vatPercentage", vat == Math.rint(vat) ? String.valueOf((long) vat) : String.valueOf(vat));
    }

    private Object rideHistory(Map<String, String> p) {
        JSONArray results = new JSONArray();
        for (JSONObject r : rides) {
            if (r.optString("driverId").equals(v(p, "driverId"))) {
                results.put(json("referanceid", r.optString("referanceid"), "picklocation", r.optString("picklocation"),
                        "droplocation", r.optString("droplocation"), "pickdate", r.optString("pickdate"),
                        "picktime", r.optString("picktime"), "drivercomm", r.optString("drivercomm"), "ccode", r.optString("ccode")));
            }
        }
        if (results.length() == 0) {
            return err("1", "No rides yet");
        }
        return json("errorCode", "0", "Message", "Ride history", "results", results);
    }

    private Object driverLogout(Map<String, String> p) {
        Driver d = drivers.get(v(p, "driverId"));
        if (d == null) {
            return err("2", "Unknown driver");
        }
        if (runningTrip(d.id) != null) {
            return err("1", "Please finish your trip before logging out");
        }
        d.status = "0";
        return err("0", "Logged out");
    }

    // ---------------------------------------------------------------- api side

    private Object bookTest(Map<String, String> p) {
        Driver d = drivers.get(v(p, "driverid"));
        if (d != null && !d.blocked && d.status.equals("1") && d.fid.equals(v(p, "fid")) && d.fid.equals(franchiseId)) {
            for (Booking b : bookings.values()) {
                if (b.status.equals("0") && !b.cancelled && !b.declined.contains(d.id)) {
                    JSONArray product = new JSONArray();
                    product.put(json("referanceid", b.id, "customername", b.name, "phone", b.phone,
                            "pidate", b.date, "pitime", b.time, "booking_type", "0",
                            "picklatitude", String.valueOf(b.pickLat), "picklongtitude", String.valueOf(b.pickLng),
                            "distance", b.distance, "picklocation", b.pickup, "droplocation", b.drop,
                            "randamno", b.customerId, "droplatitude", String.valueOf(b.dropLat),
                            "droplongtitude", String.valueOf(b.dropLng),
                            "far", fare(b.carType, Double.parseDouble(b.distance), 0), "cartype", b.carType,
                            "cardtype", "", "paytype", b.payType));
                    return json("success", "1", "message", "New booking", "product", product);
                }
            }
        }
        return fail("No booking");
    }

    private Object chkAccept(Map<String, String> p) {
        Booking b = bookings.get(v(p, "referanceid"));
        if (b == null || !b.customerId.equals(v(p, "userid"))) {
            return fail("Booking not found");
        }
        if (b.cancelled) {
            return fail(b.byAdmin ? "Trip Cancelled by Admin" : "Trip Cancelled");
        }
        if (b.driverId != null) {
            return json("success", "2", "message", "Booking accepted by another driver");
        }
        return json("success", "1", "message", "Booking available");
    }

    private Object accept(Map<String, String> p) {
        Booking b = bookings.get(v(p, "referanceid"));
        Driver d = drivers.get(v(p, "driverid"));
        if (b == null || d == null || !b.customerId.equals(v(p, "userid"))) {
            return fail("Booking not found");
        }
        if (b.cancelled) {
            return fail(b.byAdmin ? "Trip Cancelled by Admin" : "Trip Cancelled");
        }
        if (b.driverId != null && !b.driverId.equals(d.id)) {
            return fail("Booking accepted by another driver");
        }
        assign(b, d, "1");
        return json("success", "1", "message", "Booking accepted");
    }

    private Object smsData(Map<String, String> p) {
        Booking b = bookings.get(v(p, "referanceid"));
        Driver d = drivers.get(v(p, "driverid"));
        if (b == null || d == null || !d.id.equals(b.driverId) || !b.customerId.equals(v(p, "userid"))) {
            return fail("Booking not found");
        }
        JSONArray product = new JSONArray();
        product.put(json("fname", b.name, "cusphone", b.phone, "referanceid", b.id, "drivername", d.name,
                "driverphone", d.phone, "plateno", (d.plateNumber + " " + d.plateLeft + d.plateMiddle + d.plateRight).trim()));
        return json("success", "1", "message", "Booking details", "product", product);
    }

    private Object decline(Map<String, String> p) {
        Booking b = bookings.get(v(p, "referanceid"));
        if (b == null) {
            return fail("Booking not found");
        }
        b.declined.add(v(p, "driverid"));
        return json("success", "1", "message", "Booking declined");
    }

    private Object encodeSms(Map<String, String> p) {
        try {
            JSONArray product = new JSONArray();
            product.put(json("result", URLEncoder.encode(v(p, "input"), "UTF-8")));
            return json("success", "1", "message", "Encoded", "product", product);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SMS gateway: "1" and the message kept; 4 no number, 5 no text (codes the app lists as failures). */
    private Object smsGateway(Map<String, String> p) {
        if (v(p, "numbers").isEmpty()) {
            return "4";
        }
        if (v(p, "msg").isEmpty()) {
            return "5";
        }
        // Unlike a real SMS gateway, which delivers the text to the given numbers, this one sends
        // nothing. It only records the message, with the raw untrimmed "msg", where smsMessages()
        // hands it back, and answers "1".
        Map<String, String> sms = new LinkedHashMap<>();
        sms.put("numbers", v(p, "numbers"));
        sms.put("msg", p.get("msg"));
        sms.put("sender", v(p, "sender"));
        smsMessages.add(sms);
        return "1";
    }

    // ---------------------------------------------------------------- customer side and accessors

    /** Makes a booking as a customer would; it is offered to online drivers until one accepts. Returns its id. */
    public synchronized String createBooking(String name, String phone, String pickup, double pickLat, double pickLng,
                                             String drop, double dropLat, double dropLng, String date, String time,
                                             String carType, String payType, String notes, double distance) {
        CarType car = carType(carType);
        if (car == null) {
            throw new IllegalArgumentException("unknown car type " + carType);
        }
        Booking b = new Booking();
        b.id = String.valueOf(nextBookingId++);
        if (!customers.containsKey(phone)) {
            customers.put(phone, String.valueOf(nextCustomerId++));
        }
        b.customerId = customers.get(phone);
        b.name = name;
        b.phone = phone;
        b.pickup = pickup;
        b.pickLat = pickLat;
        b.pickLng = pickLng;
        b.drop = drop;
        b.dropLat = dropLat;
        b.dropLng = dropLng;
        b.date = date;
        b.time = time;
        b.carType = car.english;
        b.payType = payType;
        b.notes = notes == null ? "" : notes;
        b.distance = String.valueOf(distance);
        bookings.put(b.id, b);
        return b.id;
    }

    /** Cancels a booking, by the customer or by an admin; its driver hears of it on the next status post. */
    public synchronized void cancelBooking(String bookingId, boolean byAdmin) {
        Booking b = booking(bookingId);
        b.cancelled = true;
        b.byAdmin = byAdmin;
    }

    public synchronized void blockDriver(String driverId) {
        Driver d = driver(driverId);
        d.blocked = true;
        d.status = "0";
    }

    /** The paths of the requests served so far, e.g. "/api/booktest". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Raises (or lowers) the minimum app version code; status posts from older versions get 9. */
    public synchronized void setMinimumVersion(int versionCode) {
        minVersion = versionCode;
    }

    /** The messages the SMS gateway got, each with "numbers", "msg" and "sender". */
    public synchronized List<Map<String, String>> smsMessages() {
        return new ArrayList<>(smsMessages);
    }

    /** Error reports posted to errorlog, each with errorMessage, application, modelName, versionCode, sdkVersion. */
    public synchronized List<Map<String, String>> errorReports() {
        return new ArrayList<>(errorReports);
    }

    /** "0", "1", "3", "4", "5", "ended" or "cancelled". */
    public synchronized String bookingStatus(String bookingId) {
        Booking b = booking(bookingId);
        return b.cancelled ? "cancelled" : b.status;
    }

    /** The id of the driver the booking went to, or null. */
    public synchronized String bookingDriver(String bookingId) {
        return booking(bookingId).driverId;
    }

    /** True when this driver declined the booking (it is not offered to them again). */
    public synchronized boolean declinedBy(String bookingId, String driverId) {
        return booking(bookingId).declined.contains(driverId);
    }

    /** The fare the ride ended with, e.g. "23.75", or "" before the end. */
    public synchronized String bookingFare(String bookingId) {
        return booking(bookingId).fare;
    }

    /** What the ride last posted (start and status updates): currentDistance, currentSpeed, currentDuration, currentWaitingtime. */
    public synchronized Map<String, String> bookingProgress(String bookingId) {
        return new HashMap<>(booking(bookingId).progress);
    }

    /** The car type's tariff: base + perKm * km + perMinute * minutes, at least the minimum, with two decimals. */
    public synchronized String fare(String carType, double km, double minutes) {
        CarType c = carType(carType);
        return money(Math.max(c.minimum, c.base + c.perKm * km + c.perMinute * minutes));
    }

    /** The status the driver last posted: "0" offline, "1" online, "2" busy. */
    public synchronized String driverStatus(String driverId) {
        return driver(driverId).status;
    }

    /** {latitude, longitude} as the driver last posted them. */
    public synchronized String[] driverPosition(String driverId) {
        Driver d = driver(driverId);
        return new String[]{d.lat, d.lng};
    }

    public synchronized String playerId(String driverId) {
        return driver(driverId).playerId;
    }

    /** True when a driver with this phone (country code + number) has this password. */
    public synchronized boolean checkPassword(String phone, String password) {
        Driver d = byPhone(phone);
        return d != null && d.password.equals(password);
    }

    /** The last OTP given out for this phone (country code + number), or null. */
    public synchronized String otp(String phone) {
        return otps.get(phone);
    }

    // ---------------------------------------------------------------- helpers

    private Booking booking(String id) {
        Booking b = bookings.get(id);
        if (b == null) {
            throw new IllegalArgumentException("no booking " + id);
        }
        return b;
    }

    private Driver driver(String id) {
        Driver d = drivers.get(id);
        if (d == null) {
            throw new IllegalArgumentException("no driver " + id);
        }
        return d;
    }

    private Driver byPhone(String phone) {
        for (Driver d : drivers.values()) {
            if (d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    /** True when any given value (null = not checked) belongs to a driver already. */
    private boolean registered(String captainNum, String phone, String vehicleNo) {
        for (Driver d : drivers.values()) {
            if (d.captainNum.equals(captainNum) || d.phone.equals(phone) || d.vehicleNo.equals(vehicleNo)) {
                return true;
            }
        }
        return false;
    }

    private Booking runningTrip(String driverId) {
        for (Booking b : bookings.values()) {
            if (driverId.equals(b.driverId) && !b.cancelled && in(b.status, "1", "3", "4", "5")) {
                return b;
            }
        }
        return null;
    }

    private void assign(Booking b, Driver d, String status) {
        b.driverId = d.id;
        if (b.status.equals("0")) {
            b.status = status;
        }
        d.status = "2";
    }

    private void keepProgress(Booking b, Map<String, String> p) {
        for (String k : new String[]{"currentDistance", "currentSpeed", "currentFare", "currentDuration", "currentWaitingtime"}) {
            if (!v(p, k).isEmpty()) {
                b.progress.put(k, v(p, k));
            }
        }
    }

    private static boolean in(String s, String... values) {
        return Arrays.asList(values).contains(s);
    }

    private static String progress(Booking b, String key, String none) {
        return b.progress.containsKey(key) ? b.progress.get(key) : none;
    }

    private CarType carType(String name) {
        for (CarType c : carTypes) {
            if (c.english.equalsIgnoreCase(name) || c.arabic.equals(name)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject city(String name) {
        for (JSONObject c : cities) {
            if (c.optString("english").equalsIgnoreCase(name) || c.optString("arabic").equals(name)) {
                return c;
            }
        }
        return null;
    }

    private boolean tooOld(String versionCode) {
        try {
            return Integer.parseInt(versionCode) < minVersion;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String newOtp(String phone) {
        String otp = String.format(Locale.US, "%04d", random.nextInt(10000));
        otps.put(phone, otp);
        return otp;
    }

    /** Minutes in an "h:mm:ss" (or "mm:ss") text; 0 when it is not one. */
    private static double minutes(String hms) {
        double seconds = 0;
        try {
            for (String part : hms.split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds / 60;
    }

    private static Double number(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(double x) {
        return String.format(Locale.US, "%.2f", x);
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    private static JSONObject err(String code, String message) {
        return json("errorCode", code, "Message", message);
    }

    private static JSONObject fail(String message) {
        return json("success", "0", "message", message);
    }

    private static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
