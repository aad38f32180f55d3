/*
 * Shows the signed-in driver's stored profile. onCreate reads the name, id, plate, phone, city,
 * car type and photo from getDb, fills the views and loads the photo with Glide. The toolbar's
 * navigation click and the back button run the same steps: set logstatus to '1' on the driver's
 * Driver_Credentials row, set two static CommonFunction flags to 1, start MainActivity and finish
 * this screen.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralrafen.swayed.DataBase.DataBaseHelper;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.getDb;

public class ProfileActivity extends AppCompatActivity {
TextView drive_name,drive_id,driver_vehicle,driver_phonenum,city,cartype;
    ImageView driverphoto;
    getDb gdb;
    DataBaseHelper db;
    CommonFunction cf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O (API 26); on newer versions the orientation is
        // left unchanged.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_profile);

        db = new DataBaseHelper(this);
        cf = new CommonFunction(this);
        gdb = new getDb(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Does the same work as onBackPressed, so a change to one should be made to the other.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFunction.driver_status = 1;
                CommonFunction.onoffbtnId=1;
                // The driver id is bound to the ? placeholder, not joined into the SQL text. The
                // update runs on the main thread before MainActivity starts.
                db.swayed_db.execSQL("UPDATE Driver_Credentials set logstatus='1' where driverid=?", new Object[]{gdb.getdriverid()});
                Intent i = new Intent(ProfileActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        drive_name=(TextView)findViewById(R.id.tv_name);
        drive_id=(TextView)findViewById(R.id.tv_techid);
        driver_vehicle=(TextView)findViewById(R.id.tv_vehicle);
        driver_phonenum=(TextView)findViewById(R.id.tv_mob);
        driverphoto=(ImageView) findViewById(R.id.photo);
        city=(TextView)findViewById(R.id.tv_city);
        cartype=(TextView)findViewById(R.id.tv_cartype);


        drive_name.setText(gdb.getdrivername());
        drive_id.setText(gdb.getdriverid());
        driver_vehicle.setText(gdb.getStr_plateno());
        driver_phonenum.setText(gdb.getdriverphone());
        city.setText(gdb.getcity());
        cartype.setText(gdb.getStr_cartype());
        // Only Resources.NotFoundException is caught here; any other exception leaves onCreate.
        // The launcher icon is shown until the photo loads, and a half-size thumbnail is requested
        // first.
        try {
            Glide.with(this)
                    .load(gdb.getdriverPhoto())
                    .thumbnail(0.5f)
                    .crossFade()
                    .placeholder(R.mipmap.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(driverphoto);


        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Same steps as the toolbar navigation click. Because this screen finishes and starts a
        // new MainActivity, back does not simply pop the stack.
        db.swayed_db.execSQL("UPDATE Driver_Credentials set logstatus='1' where driverid=?", new Object[]{gdb.getdriverid()});
        CommonFunction.driver_status = 1;
        CommonFunction.onoffbtnId=1;
        Intent i = new Intent(ProfileActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
