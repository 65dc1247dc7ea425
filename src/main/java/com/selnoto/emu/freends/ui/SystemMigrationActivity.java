/*
 * Shows a migration screen and, when external storage is mounted, asks whether to copy the folder
 * at EmulatorSettings.systemPath to a FreeDS folder under the external storage directory;
 * MigrateConfirmAllListener and MigrateConfirmListener handle the two answers. transferFiles
 * starts a SystemMigrationTask on a new thread, and that task reaches this activity's private
 * helpers through the static accessors. Copy and delete post per-file progress to msgHandler, and
 * their percentages depend on sourceSize being set first while completedSize accumulates across
 * calls.
 */
package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

import java.io.File;

public class SystemMigrationActivity
extends Activity {
    private TextView infoDisplay;
    private ProgressBar currentProgress;
    private Handler msgHandler;
    /**
     * Total bytes expected, set through setTotalSize and used as the divisor for every progress
     * percentage.
     */
    private long sourceSize;
    /**
     * Bytes handled so far; copy and delete both add to it and never reset it themselves.
     */
    private long completedSize;

    // Accessors for SystemMigrationTask and the progress tasks, which run beside this class.
    static long calculateSize(SystemMigrationActivity activity, File dir) { return activity.calculateDirSize(dir); }
    static void setTotalSize(SystemMigrationActivity activity, long size) { activity.sourceSize = size; }
    static void setCopiedSize(SystemMigrationActivity activity, long size) { activity.completedSize = size; }
    static boolean copyFiles(SystemMigrationActivity activity, File source, File target) { return activity.copyDirectory(source, target); }
    static boolean deleteFolder(SystemMigrationActivity activity, File dir) { return activity.deleteDirectory(dir); }
    static Handler getHandler(SystemMigrationActivity activity) { return activity.msgHandler; }
    static TextView getMessageView(SystemMigrationActivity activity) { return activity.infoDisplay; }
    static ProgressBar getProgressBar(SystemMigrationActivity activity) { return activity.currentProgress; }
    static void startMigration(SystemMigrationActivity activity, String sourcePath, String targetPath, boolean deleteOriginal) { activity.transferFiles(sourcePath, targetPath, deleteOriginal); }

    /**
     * Sums file lengths recursively, counting a directory only by its contents. A folder with
     * a.bin of 100 bytes and sub/b.bin of 50 bytes gives 150.
     */
    private final long calculateDirSize(File dir) {
        File[] entries = dir.listFiles();
        int count = entries.length;
        long total = 0L;
        for (int i = 0; i < count; ++i) {
            File entry = entries[i];
            if (entry.isDirectory()) {
                total += this.calculateDirSize(entry);
                continue;
            }
            total += entry.length();
        }
        return total;
    }

    /**
     * The dialog cannot be cancelled, so the user must press one of its two buttons.
     */
    private void offerToCopy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String sourcePath = EmulatorSettings.systemPath;
        String targetPath = Environment.getExternalStorageDirectory() + "/FreeDS";
        builder.setMessage(this.getResources().getString(R.string.str_menu_delsysfolder)).setCancelable(false).setPositiveButton("Yes", new MigrateConfirmAllListener(this, sourcePath, targetPath)).setNegativeButton("No", new MigrateConfirmListener(this, sourcePath, targetPath));
        builder.create().show();
    }

    /**
     * Success and failure texts are resolved here and handed to the task, which runs on its own
     * new thread.
     */
    private void transferFiles(String sourcePath, String targetPath, boolean deleteOriginal) {
        new Thread(new SystemMigrationTask(this, sourcePath, targetPath, this.getResources().getString(R.string.str_cpy_success), deleteOriginal, this.getResources().getString(R.string.str_cpy_fail))).start();
    }

    // Copies the directory recursively, posting progress; stops at the first failure.
    private final boolean copyDirectory(File source, File target) {
        File[] entries = source.listFiles();
        int count = entries.length;
        boolean success = true;
        for (int i = 0; i < count; ++i) {
            File entry = entries[i];
            if (entry.isDirectory()) {
                // Each subdirectory is copied into a same-named folder under target; results are
                // AND-ed, so one failure anywhere makes the whole result false.
                success &= this.copyDirectory(entry, new File(target.getAbsolutePath() + "/" + entry.getName()));
            } else {
                // target is created only when a file is copied into it, so empty source folders
                // yield no folder.
                if (!target.exists()) {
                    target.mkdirs();
                }
                String fileName = entry.getName();
                // The percent uses bytes done before this file: 300 of 1200 gives 25, and 100L
                // keeps the product in long.
                int percent = (int)(this.completedSize * 100L / this.sourceSize);
                this.msgHandler.post(new MigrationProgressTask(this, fileName, percent));
                success &= EmuUtils.copyFile(entry, new File(target.getAbsolutePath() + "/" + entry.getName()));
                // Added even when this file's copy failed; the loop then stops.
                this.completedSize += entry.length();
            }
            if (!success) {
                break;
            }
        }
        return success;
    }

    /**
     * Unlike copyDirectory, it keeps going after failures; the non-short-circuit & makes every
     * delete run. Each subtree is emptied before its folder is deleted, and the directory passed
     * in is not deleted itself.
     */
    private boolean deleteDirectory(File dir) {
        File[] entries = dir.listFiles();
        int count = entries.length;
        boolean success = true;
        for (int i = 0; i < count; ++i) {
            File entry = entries[i];
            if (entry.isDirectory()) {
                // The recursion runs before entry.delete(), so the folder is already empty when
                // the delete is tried.
                success = this.deleteDirectory(entry) & success & entry.delete();
                continue;
            }
            String fileName = entry.getName();
            int percent = (int)(this.completedSize * 100L / this.sourceSize);
            this.msgHandler.post(new MigrationStatusTask(this, fileName, percent));
            this.completedSize += entry.length();
            success = success & entry.delete();
        }
        return success;
    }

    /**
     * Callable from the worker thread, because the toast task is run on the UI thread.
     */
    public void showMessage(String message) {
        this.runOnUiThread(new MigrationToastTask(this, message));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.migrationactivity);
        ((TextView)this.findViewById(R.id.tw_migratemsg)).setTypeface(TypefaceHelper.getTypeface(this.getApplicationContext()));
        ((TextView)this.findViewById(R.id.tw_migratemsg)).setText(this.getResources().getString(R.string.str_sys_copyingsysfolder));
        this.infoDisplay = (TextView)this.findViewById(R.id.tw_migratestatus);
        this.infoDisplay.setTypeface(TypefaceHelper.getTypeface(this.getApplicationContext()));
        this.currentProgress = (ProgressBar)this.findViewById(R.id.progressBar);
        this.currentProgress.setProgress(0);
        this.msgHandler = new Handler();
        // Storage is only checked and the dialog only offered on a fresh start; when the activity
        // is recreated with saved state, neither happens again.
        if (bundle == null) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // Without mounted storage the activity shows the error and closes.
                this.showMessage(this.getResources().getString(R.string.str_sys_copyerror));
                this.finish();
            } else {
                this.offerToCopy();
            }
        }
    }

}
