/*
 * Holder for one ride booking's details, all kept as strings: the constructor fills the fields and
 * the getters only read them. No value is validated or parsed, so coordinates, fare and distance
 * stay text for callers to convert.
 */
package com.ralrafen.swayed.Support;

public class MyserviceValue {

   /**
    * Each field starts as an empty string; a constructor argument replaces it, and passing null
    * stores null.
    */
   String str_ranmon="";
    String str_estFare="";
    String pay_type="";
    String card_type="";
    String str_cartype="";
    String booking_type="";
    String str_refId="";
    String str_picklocation="";
    String str_picLat="";
    String str_picLng="";
    String str_droplocation="";
    String str_pickdate="";
    String str_picktime="";
    String response="";

    String cusname="";
    String cus_mobi="";

    String picklatitude ="";

    String piclongitude ="";

    String droplatitude ="";

    String droplongitude ="";

    String dis="";


    /**
     * Arguments are positional and all are strings, so a swapped pair still compiles. The pickup
     * coordinates are the 7th and 8th arguments, distance the 9th, the drop coordinates the 13th
     * and 14th, and fare, car type, card type and payment type the last four.
     */
    public MyserviceValue(String str_refId, String cusname, String cus_mobi, String str_pickdate, String str_picktime, String booking_type, String str_picLat, String str_picLng, String dis, String str_picklocation, String str_droplocation, String str_ranmon, String droplatitude, String droplongitude, String str_estFare, String str_cartype, String card_type, String pay_type) {

        this.str_refId = str_refId;
        this.cusname = cusname;
        this.cus_mobi= cus_mobi;
        this.str_pickdate=str_pickdate;
        this.str_picktime=str_picktime;
        this.booking_type=booking_type;
        this.str_picLat=str_picLat;
        this.str_picLng=str_picLng;
        this.dis=dis;
        this.str_picklocation=str_picklocation;
        this.str_droplocation=str_droplocation;
        this.str_ranmon = str_ranmon;
        this.droplatitude=droplatitude;
        this.droplongitude=droplongitude;
        this.str_estFare = str_estFare;
        this.str_cartype = str_cartype;
        this.card_type = card_type;
         this.pay_type = pay_type;

    }

    public String getStr_ranmon() {
        return str_ranmon;
    }

    public String getStr_estFare() {
        return str_estFare;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getStr_cartype() {
        return str_cartype;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public String getStr_refId() {
        return str_refId;
    }

    public String getStr_picklocation() {
        return str_picklocation;
    }

    /**
     * Returns the 7th constructor argument; the pickup latitude passed in ends up here, not in
     * getPicklatitude, and the pickup longitude in getStr_picLng.
     */
    public String getStr_picLat() {
        return str_picLat;
    }

    public String getStr_picLng() {
        return str_picLng;
    }

    public String getStr_droplocation() {
        return str_droplocation;
    }

    public String getStr_pickdate() {
        return str_pickdate;
    }

    public String getStr_picktime() {

        return str_picktime;
    }

    public String getCusname() {
        return cusname;
    }

    public String getCus_mobi() {
        return cus_mobi;
    }

    public String getPicklatitude() {
        return picklatitude;
    }

    public String getPiclongitude() {
        return piclongitude;
    }

    /**
     * Returns the 13th constructor argument; getDroplongitude returns the 14th.
     */
    public String getDroplatitude() {
        return droplatitude;
    }

    public String getDroplongitude() {
        return droplongitude;
    }

    /**
     * Distance exactly as passed in the 9th argument, with no unit conversion.
     */
    public String getDis() {
        return dis;
    }
}
