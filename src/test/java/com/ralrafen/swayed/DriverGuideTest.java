/*
 * Opens the driver guide from each registration screen and checks what it does. The WebView loads
 * the PDF through the Google Docs viewer URL, and the download button queues exactly one
 * DownloadManager request for the PDF and shows the legal notice. Both the notice's neutral button
 * and the close button lead on to LoginActivity.
 */
package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.webkit.WebView;

import com.ralrafen.swayed.Activity.DriverGudieActivity;
import com.ralrafen.swayed.Activity.LoginActivity;
import com.ralrafen.swayed.Activity.RegCaptainActivity;
import com.ralrafen.swayed.Activity.RegVehicleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DriverGuideTest extends AppTestBase {

    /**
     * The PDF the guide is expected to show and download; both the viewer URL and the queued
     * download are compared with it.
     */
    private static final String GUIDE = "http://files.example/guide/Legal/legal.pdf";

    @Test
    public void guideShowsDownloadsAndCloses() throws Exception {
        click(Robolectric.buildActivity(RegCaptainActivity.class).setup().get(), R.id.btn_guide);
        DriverGudieActivity guide = next(DriverGudieActivity.class);
        WebView web = guide.findViewById(R.id.webView);
        // The WebView shadow records the last URL loaded, which is the PDF address appended to the
        // viewer prefix.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + GUIDE, shadowOf(web).getLastLoadedUrl());

        click(guide, R.id.btn_download);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Robolectric's DownloadManager answers the query with the requests enqueued so far, so
        // the first row is the one just added.
        Cursor queued = downloads.query(new DownloadManager.Query());
        queued.moveToFirst();
        assertEquals(GUIDE, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.legal), shadowOf(notice).getMessage().toString());
        // Pressing the notice's neutral button is what leads on to the login screen.
        notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        next(LoginActivity.class);

        // The same guide reached from the vehicle registration screen; this time close, not
        // download, must lead to login.
        click(Robolectric.buildActivity(RegVehicleActivity.class).setup().get(), R.id.btn_guide);
        click(next(DriverGudieActivity.class), R.id.btn_close);
        next(LoginActivity.class);
    }
}
