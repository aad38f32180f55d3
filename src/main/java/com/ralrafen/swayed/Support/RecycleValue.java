/*
 * Value object for one row of RecycleAdapter, holding a ride's booking number, pickup and drop
 * locations, pickup date and time, driver commission and currency code as strings.
 */
package com.ralrafen.swayed.Support;

public class RecycleValue {
    String picklocation="";
    String droplocation ="";
    String pickdate="";
    String picktime="";
    String drivercomm="";
    String randamno="";
    String curencycode = "";

    /**
     * Arguments are positional: the first, randamno, is the booking number that getBookidd returns
     * and the adapter shows as the booking id.
     */
    public RecycleValue(String randamno,String pickloc,String droploc,String picdate,String pictime,String drivrcmsn,String curencycode){
        this.randamno=   randamno;
        this.picklocation=  pickloc;
        this.droplocation = droploc;
        this.pickdate =picdate;
        this.picktime = pictime;
        this.drivercomm = drivrcmsn;
        this.curencycode = curencycode;
    }

    public String getBookidd(){
        return randamno;
    }

    public String getPickloc(){
        return picklocation;
    }

    public String getDrivercom(){
        return drivercomm;
    }

    public String getPickdate(){
        return pickdate;
    }

    public String getPicktime(){
        return picktime;
    }

    public String getDroploc(){
        return droplocation;
    }

    public String getCurencycode() { return curencycode; }
}
