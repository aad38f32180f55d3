/*
 * Immutable value object for one past ride. The constructor stores six strings and each getter
 * returns its field unchanged. There are no setters, so a row's values stay exactly as built.
 */
package com.ralrafen.swayed.Activity;

/**
 * One past ride in the ride history list.
 */
public class GetUpCompsrides {

    private String bookidd;
    private String drivercom;
    private String pickdate;
    private String picktime;
    private String pickloc;
    private String droploc;

    /**
     * Arguments are stored as given, with no null or format check, so the date and time stay
     * whatever text the caller passed in.
     */
    public GetUpCompsrides(String bookidd, String drivercom, String pickdate, String picktime, String pickloc, String droploc) {
        this.bookidd = bookidd;
        this.drivercom = drivercom;
        this.pickdate = pickdate;
        this.picktime = picktime;
        this.pickloc = pickloc;
        this.droploc = droploc;
    }

    public String getBookidd() {
        return bookidd;
    }

    public String getDrivercom() {
        return drivercom;
    }

    public String getPickdate() {
        return pickdate;
    }

    public String getPicktime() {
        return picktime;
    }

    public String getPickloc() {
        return pickloc;
    }

    public String getDroploc() {
        return droploc;
    }
}
