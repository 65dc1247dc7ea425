/*
 * Runs one Google Drive action chosen by the DRIVEACTION extra: 9 uploads, 10 downloads, 11 checks
 * for savegames, and any other value closes the screen. An OAuth2 credential with Drive scope is
 * built either from the stored account or from the account picker, and the resulting Drive client
 * is kept in a static field. The action runs on a new thread as an upload, download or count task.
 * Those tasks read slotPath, gameName and the client through the static getters, take retry
 * numbers from nextRetry and report through showStatus. onActivityResult continues the flow after
 * the picker or a Play Services prompt returns.
 */
package com.selnoto.emu.freends.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

public class DriveActivity extends Activity {

    /**
     * Static so the background tasks can reach it through getDriveService; it is rebuilt whenever
     * an account name is set.
     */
    static Drive driveService;
    private GoogleAccountCredential credential;

    static String slotPath;

    /**
     * Copied from the intent in onCreate and read again by runDriveAction after the picker
     * returns.
     */
    private static int driveAction;
    /**
     * Reset to 0 in each onCreate; nextRetry pre-increments, so its first call returns 1.
     */
    private static int retryCount;

    /**
     * Only set for action 11. It is cleared in onCreate because the static value would otherwise
     * outlive the previous screen.
     */
    static String gameName = null;

    /**
     * Each call builds a new transport and JSON factory, then a client authorised by the given
     * credential.
     */
    private Drive buildDrive(GoogleAccountCredential credential) {
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = new GsonFactory();
        // The "drive.rootUrl" property points the client at another Drive server.
        return new Drive.Builder(transport, jsonFactory, credential)
                .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                .build();
    }

    static File findFileFor(DriveActivity activity, String fileName, String parentId) {
        return activity.findFile(fileName, parentId);
    }

    /**
     * Returns the first listed file whose title equals fileName exactly, in the folder parentId, with
     * binary mime type and not trashed. Any failure returns null, the same as not found.
     */
    File findFile(String fileName, String parentId) {
        try {
            // Backslashes are escaped before quotes. A title x"y becomes x\"y, whereas escaping
            // quotes first would then double the added backslash and give x\\"y. The loop below
            // keeps only an exact title match.
            FileList flist = driveService.files().list().setQ("mimeType='application/octet-stream' and trashed=false and title=\""
                    + fileName.replace("\\", "\\\\").replace("\"", "\\\"") + "\" and '" + parentId + "' in parents").execute();
            if (flist!=null) {
                if (flist.getItems()!=null) {
                    if (flist.getItems().size()>0) {
                        for (File f: flist.getItems()) {

                            if (f.getTitle().equals(fileName)) {
                                return f;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { }
        return null;
    }

    static String getSlotPath() { return slotPath; }

    static Drive getDriveService() { return driveService; }

    /**
     * Shared across all tasks of the current screen, so each call returns the next number: 1, 2, 3
     * and so on.
     */
    static int nextRetry() { return ++retryCount; }

    static String getGameName() { return gameName; }

    /**
     * The status text is set on the UI thread before the task thread starts; unknown actions close
     * the screen without any Drive call.
     */
    private void runDriveAction() {
        switch (driveAction) {
            case 9: { // save to Google Drive
                ((TextView)findViewById(R.id.tw_drivemsg)).setText(getResources().getString(R.string.str_sm_savedrive_msg));
                startSave();
            } break;
            case 10: { // load from Google Drive
                ((TextView)findViewById(R.id.tw_drivemsg)).setText(getResources().getString(R.string.str_sm_loaddrive_msg));
                startLoad();
            } break;
            case 11: { // check for savegames
                ((TextView)findViewById(R.id.tw_drivemsg)).setText(getResources().getString(R.string.str_sm_checkdrive_msg));
                startCheck();
            } break;
            default: {
                finish();
            } break;
        }
    }

    /**
     * Each start creates a new untracked thread, so calling it twice runs two downloads at once.
     */
    private void startLoad() {
        Thread th = new Thread(new DownloadTask(this));
        th.start();
    }

    private void startSave() {
        Thread th = new Thread(new UploadTask(this));
        th.start();
    }

    private void startCheck() {
        Thread th = new Thread(new SaveCountTask(this));
        th.start();
    }

    /**
     * The toast is posted to the UI thread, so the background tasks can call this directly.
     */
    public void showStatus(String text) {
        runOnUiThread(new ToastMessage(this, text));
    }

    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        // A picker result without an account name closes the activity. A chosen account is
        // stored in settings so later launches skip the picker.
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        credential.setSelectedAccountName(accountName);

                        // The client is rebuilt with the chosen account before the action runs,
                        // and the name is saved so the next launch skips the picker.
                        driveService = buildDrive(credential);

                        EmulatorSettings.lastGoogleDriveAccount = accountName;
                        EmulatorSettings.saveSettings(getApplicationContext());
                        runDriveAction();
                        break;
                    }
                }
                // Reached when the picker was cancelled or returned no account name.
                finish();
                break;
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                    runDriveAction();
                } else {
                    // If Play Services did not return OK, the account picker is shown again
                    // instead of running the action.
                    startActivityForResult(
                            credential.newChooseAccountIntent(),
                            REQUEST_ACCOUNT_PICKER);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The extras are read outside the try, so a launch without extras throws here rather than
        // finishing quietly.
        slotPath = getIntent().getExtras().getString("SLOTPATH");
        driveAction = getIntent().getExtras().getInt("DRIVEACTION");
        gameName = null;
        if (driveAction==11) {
            gameName = getIntent().getExtras().getString("GAMENAME");
        }
        setContentView(R.layout.driveactivity);
        ((TextView)findViewById(R.id.tw_drivemsg)).setTypeface(TypefaceHelper.getTypeface(getApplicationContext()));
        // Retry numbering starts again for each launch of this screen.
        retryCount = 0;
        // Any exception while creating the credential or starting the action closes the screen.
        try {
            credential = GoogleAccountCredential.usingOAuth2(
                    this, DriveScopes.DRIVE);
            if (EmulatorSettings.lastGoogleDriveAccount!=null) {
                credential.setSelectedAccountName(EmulatorSettings.lastGoogleDriveAccount);
                driveService = buildDrive(credential);
                runDriveAction();
            } else
                startActivityForResult(
                        credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        } catch (Exception ex) { finish(); }
    }

    /**
     * Req. Code for the GooglePlayServices.
     */
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 2;

    /**
     * Req. Code for the GetAccountsPicker.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1;
}
