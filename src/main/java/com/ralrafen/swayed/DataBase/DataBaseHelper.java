/*
 * Opens or creates the private SQLite database "swayed.db" when constructed and stores the handle
 * in a static field, so every instance and every caller shares the most recent handle. CreateTable
 * then creates one of two tables, picked by number, each only if it does not yet exist.
 */
package com.ralrafen.swayed.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseHelper {

	public String MY_DATABASE_NAME="swayed.db";
	Context cont;
	/**
	 * Each new DataBaseHelper replaces this shared handle with the database it just opened.
	 */
	public static SQLiteDatabase swayed_db;
	public static final String DriverDetails="Driver_Credentials";
	public static final String Driver_Credentials=DriverDetails;
	public static final String Api_Details="Driver_api_details";
	public DataBaseHelper(Context con)
	{
		swayed_db=con.openOrCreateDatabase(MY_DATABASE_NAME, Context.MODE_PRIVATE, null);
		this.cont=con;
	}
	
	/**
	 * Only 1 (credentials table) and 3 (API details table) create anything; any other number does
	 * nothing, and SQL errors are printed rather than thrown.
	 */
	public void CreateTable(int table_no)
	{
		switch(table_no)
		{
		case 1:
			
			try{
				swayed_db.execSQL("create table if not exists "+DriverDetails+" (drivername varchar(50),vehicleno varchar2(50),cartype varchar(50),driverid varcahr(50),deviceid varchar(50),userid varchar(50),password varchar2(50),mobile varchar2(50), url varchar2(500),drstatus varchar2(1),status integer(3) default '0', captainno varchar2(50), city varchar2(50), franchise varchar2(10), logstatus varchar2(10), plateno varchar2(20))");
				}catch (Exception e) {
					e.printStackTrace();
				}
			
					break;
					
		case 3:
			
			try{
				swayed_db.execSQL("create table if not exists "+Api_Details+"(checknotify varchar(50),displaynotify varchar(50),checkbooking varchar(50),acceptbooking varchar(50))");
				}catch(Exception e){
					e.printStackTrace();
				}
			break;		
		default:
			break;
		}
		
	}
	
	
}
