/*
 * Loads the logged-in driver's profile from the local database once, in the constructor, and
 * serves it through getters. It reads the first Driver_Credentials row with drstatus '1' into
 * eleven string fields, so later changes to the table are not seen by an existing instance. When
 * no such row exists, or any step throws, the fields not yet read stay null, so every getter can
 * return null.
 */
package com.ralrafen.swayed.Support;

import android.content.Context;
import android.database.Cursor;

import com.ralrafen.swayed.DataBase.DataBaseHelper;

public class getDb {

    String str_driverid;
    String str_DName;
    String str_vehicleNo;
    String str_carType;
    String str_url;
    String str_phone;
    String str_capnum;
    String str_city;
    String str_fid;
    String str_logstatus;
    String str_plateno;

    DataBaseHelper db;

    /**
     * Builds a new DataBaseHelper for each instance and runs the query on the calling thread.
     */
    public getDb(Context c)
    {
        try {
            db = new DataBaseHelper(c);

            db.CreateTable(1);
            Cursor c1 = db.swayed_db.rawQuery("select * from " + "Driver_Credentials" + " where drstatus ='1' ", null);

                // With several matching rows only the first is used; moveToFirst is needed because
                // a new cursor starts before the first row.
                if(c1.getCount()>0) {
                    c1.moveToFirst();

                    str_DName=c1.getString(c1.getColumnIndex("drivername"));
                    str_driverid=c1.getString(c1.getColumnIndex("driverid"));
                    str_vehicleNo =c1.getString(c1.getColumnIndex("vehicleno"));
                    str_carType= c1.getString(c1.getColumnIndex("cartype"));
                    str_url = c1.getString(c1.getColumnIndex("url"));
                    str_phone = c1.getString(c1.getColumnIndex("mobile"));
                    str_capnum = c1.getString(c1.getColumnIndex("captainno"));
                    str_city = c1.getString(c1.getColumnIndex("city"));
                    str_fid = c1.getString(c1.getColumnIndex("franchise"));
                    str_logstatus = c1.getString(c1.getColumnIndex("logstatus"));
                    str_plateno = c1.getString(c1.getColumnIndex("plateno"));
                    System.out.println("Gdb"+str_DName+str_driverid+str_vehicleNo+str_carType+str_url+str_phone+str_capnum+str_city+str_fid+str_logstatus+str_plateno);

                }


            c1.close();
        } catch (Exception e) {
            // Exceptions are only logged, so these steps never make the constructor throw; a null
            // getdriverid() shows that no driver was loaded.
            System.out.println("Getting details"+e.getMessage());
        }

    }

    public String getdrivername(){
        return str_DName;
    }

    public String getdriverid(){
        return str_driverid;
    }

    public String getvehicleno(){
        return str_vehicleNo;
    }

    public String getdriverPhoto(){
        return str_url;
    }

    public String getdriverphone(){
        return str_phone;
    }

    public String getcaptainnum(){
        return str_capnum;
    }

    public String getcity(){
        return str_city;
    }

    public String getFid(){
        return str_fid;
    }

    public String getLogStatus(){
        return str_logstatus;
    }

    public String getStr_plateno() {
        return str_plateno;
    }

    public  String getStr_cartype(){
        return str_carType;
    }

}
