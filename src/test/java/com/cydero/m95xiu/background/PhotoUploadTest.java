/*
 * Tests PhotoUploadService against StandInServers. setUp registers and logs in a new user. Each
 * test writes small JPEG files, queues them as rows in the upload_photo table, and starts the
 * service. The service uploads queued rows in turn and broadcasts each result with the RESULT
 * action. The tests read those broadcasts from the application's shadow and count the rows left. A
 * success carries state "0" and the server path; refused uploads leave the queue, and a failure
 * with state "1" is broadcast.
 */
package com.cydero.m95xiu.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.db.DatabaseManager;
import com.cydero.m95xiu.server.PhotoUploadService;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** PhotoUploadService uploads the queued album photos and broadcasts each result. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    /**
     * Action of the result broadcasts; results() keeps only intents that carry it.
     */
    private static final String RESULT = "com.cydero.m95xiu.photo.SeePhotoActivity";
    private StandInServers servers;
    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        Background.freshPreferences();
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
        // Opened on this test's application; tearDown closes it.
        db = new DatabaseManager(app);
        JSONObject me = servers.post("/user/registerv4.php", "username", "album60", "password", "secret1", "register_type", "1");
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, me);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
    }

    @After
    public void tearDown() {
        db.close();
        servers.stop();
    }

    /** A photo in the upload queue, as the screen that picks it leaves it. */
    private String queue(String albumId, String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 60 by 40 bitmap written as JPEG at quality 90 gives the service a real image file
            // to send.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put("phAlbtmId", albumId);
        row.put("photoUrl", file.getAbsolutePath());
        row.put("uploadState", "1");
        // The row holds the album id, the file's absolute path and upload state "1". The returned
        // path lets tests match the broadcast's photoUrl.
        db.getDatabase().insert("upload_photo", null, row);
        return file.getAbsolutePath();
    }

    private List<Intent> results() {
        List<Intent> list = new ArrayList<Intent>();
        // getBroadcastIntents holds every broadcast sent so far, so other actions are filtered
        // out.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (RESULT.equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    private int queued() {
        // The count comes from the first and only row of a count(*) query.
        Cursor c = db.getDatabase().rawQuery("select count(*) from upload_photo", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private void uploadQueued() {
        // The service is created and started by hand with start id 1, because Robolectric does not
        // run it on its own.
        Robolectric.buildService(PhotoUploadService.class, new Intent(app, PhotoUploadService.class)).create().startCommand(0, 1);
    }

    @Test
    public void queuedPhotosAreUploadedInTurnAndEachSuccessIsBroadcast() throws Exception {
        String first = queue("7", "beach.jpg");
        String second = queue("7", "party.jpg");

        uploadQueued();
        StandInServers.waitFor(() -> results().size() == 2);
        Intent r = results().get(0);
        assertEquals("0", r.getStringExtra("state"));
        assertEquals("7", r.getStringExtra("phAlbumId"));
        assertEquals(first, r.getStringExtra("photoUrl"));
        // The server path ends in the album id, then the photo's number and file name. The first
        // upload to album 7 matches /photo/<digits>/7/1_beach.jpg, and the second ends
        // /7/2_party.jpg.
        assertTrue(r.getStringExtra("uploadSuccessUrl").matches("/photo/\\d+/7/1_beach\\.jpg"));
        assertEquals(second, results().get(1).getStringExtra("photoUrl"));
        assertTrue(results().get(1).getStringExtra("uploadSuccessUrl").endsWith("/7/2_party.jpg"));
        // After success both rows are gone from the queue.
        assertEquals(0, queued());
    }

    @Test
    public void refusedUploadsLeaveTheQueueAndTheThirdRefusalIsBroadcastAsAFailure() throws Exception {
        // the stand-in refuses a session it does not know
        AppPreferences.getInstance().getUser().setuSessionId("not-a-session");
        AppPreferences.getInstance().saveUser();
        queue("3", "a.jpg");
        String last = queue("3", "b.jpg");
        uploadQueued();
        // Both rows leave the queue, and exactly one result arrives: state "1" for b.jpg, the last
        // photo queued, in album 3.
        StandInServers.waitFor(() -> queued() == 0 && results().size() == 1);
        assertEquals("1", results().get(0).getStringExtra("state"));
        assertEquals(last, results().get(0).getStringExtra("photoUrl"));
        assertEquals("3", results().get(0).getStringExtra("phAlbumId"));
    }
}
