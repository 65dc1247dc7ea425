/*
 * Shows a game's save-state slots and lets the user load, save over, copy, delete, upload or
 * download them, depending on the SAVEMENUTYPE extra (0 load, 1 save, 2 manage). onCreate reads
 * the extras and calls setupView, which builds the slot list from .dss files through buildSlotList
 * and loadSlotInfo and wires the listeners for that mode. selectedSlot, firstFreeSlot and the
 * slotExists and driveAvailable arrays are shared state: the file operations update them, and
 * updateButtons reads them to enable the detail-page buttons. Drive transfers run in
 * DriveActivity, and each result comes back to onActivityResult under the request code that
 * started it. Key, touch and external controller input all end up as focus moves or clicks on the
 * five detail buttons.
 */
package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.data.BiosChecker;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.ui.keymap.ICadeMapper;
import com.selnoto.free.dsemulator.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener for the back, drive and detail buttons, its own touch
 * listener, and the listener for the external controller. Slot numbers run from 0 to 9: 0 to 7 are
 * regular slots, 8 is the quick-save and 9 is the autosave.
 */
public class StateMenu extends Activity implements View.OnClickListener, View.OnTouchListener, ControllerListener {

   private ViewAnimator animator;
   private ListView stateList;
   private String gamePath;
   /**
    * Set once from the intent. 0 shows the load list, 1 the save list with a new-slot entry, and 2
    * the manage view with detail buttons and drive controls.
    */
   private int saveMenuType;
   /**
    * Used to index slotExists and driveAvailable, so it must stay within 0 to 9.
    */
   private int selectedSlot;
   /**
    * The lowest regular slot (0 to 7) with no file, or -1 when all eight are taken. Slots 8 and 9
    * are never chosen.
    */
   private int firstFreeSlot;
   /**
    * Indexed by slot number. Rebuilt by buildSlotList and kept current by the save, copy, delete
    * and download paths.
    */
   private boolean[] slotExists = new boolean[10];
   /**
    * Filled only from the drive check result (request 11). It is cleared to all false before each
    * check.
    */
   private boolean[] driveAvailable = new boolean[10];
   private int[] slotPlayTimes = new int[10];
   /**
    * Only set in manage mode. While false, updateButtons keeps upload and download disabled.
    */
   private boolean driveConnected = false;
   private StateMenu instance;

   // button focus change
   private int focusIndex;
   /**
    * This array order is the focus order. focusIndex is an index into it, and -1 means no button
    * has focus.
    */
   private static final int[] buttonIds = { R.id.btn_state_play, R.id.btn_state_copy, R.id.btn_state_delete,
         R.id.btn_state_download, R.id.btn_state_upload, };

   // Controller
   private Controller controller;
   /**
    * Latch for the analog stick: it stays true while the stick is pushed past the threshold, so
    * that one push yields one key tap.
    */
   private boolean motionActive;
   private ICadeMapper keyMapper;

   /**
    * Package-private accessors give other classes in this package this menu's state and private
    * methods. The array getters return the live arrays, so any write through them changes this
    * menu's state directly.
    */
   static ListView getStateList(StateMenu menu) { return menu.stateList; }

   static ViewAnimator getAnimator(StateMenu menu) { return menu.animator; }

   static int getSelectedSlot(StateMenu menu) { return menu.selectedSlot; }

   static int getFirstFreeSlot(StateMenu menu) { return menu.firstFreeSlot; }

   static int getSaveMenuType(StateMenu menu) { return menu.saveMenuType; }

   static boolean[] getSlotExists(StateMenu menu) { return menu.slotExists; }

   static boolean[] getDriveAvailable(StateMenu menu) { return menu.driveAvailable; }

   /**
    * Returns the slot it stores so a caller can use the new value in the same expression.
    */
   static int setSelectedSlot(StateMenu menu, int slotID) {
      menu.selectedSlot = slotID;
      return slotID;
   }

   static void updateSavedSlotStatic(StateMenu menu, SaveSlotAdapter adapter, SaveSlotInfo slot) {
      menu.updateSavedSlot(adapter, slot);
   }

   static void loadSavedStateStatic(StateMenu menu, String saveFile) {
      menu.loadSavedState(saveFile);
   }

   static void saveToSelectedSlotStatic(StateMenu menu) {
      menu.saveToSelectedSlot();
   }

   static void deleteSlotStatic(StateMenu menu, int slot) {
      menu.deleteSlot(slot);
   }

   static void updateButtonsStatic(StateMenu menu) {
      menu.updateButtons();
   }

   /**
    * Handles the three DriveActivity requests started by this menu: 9 is upload, 10 is download
    * and 11 is the drive availability check. Each case acts only on its own success result code
    * and otherwise leaves the state alone.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      int i = 0;
      switch (requestCode) {
         // return from upload
         case 9: {
            // On success the selected slot is now on the drive, so its drive icon and the list
            // both change.
            if (resultCode == 4111) {
               SaveSlotAdapter adapter = (SaveSlotAdapter) stateList.getAdapter();
               driveAvailable[selectedSlot] = true;
               ImageView driveImage = (ImageView) findViewById(R.id.save_slot_drive_avail_detail);
               driveImage.setImageResource(R.drawable.m_drive_avail_1);
               adapter.notifyDataSetChanged();
            }
         }
            break;
         // return from download
         case 10: {
            if (resultCode == 4110) {
               // The download is judged by whether the slot file now exists on disk, not by the
               // result code alone.
               String slotPath = buildSavePath(gamePath, selectedSlot);
               File file = new File(slotPath);
               if (file.exists()) {
                  SaveSlotAdapter adapter = (SaveSlotAdapter) stateList.getAdapter();
                  SaveSlotInfo newSlot = loadSlotInfo(file, selectedSlot);
                  slotExists[selectedSlot] = true;
                  // the downloaded slot is no longer free
                  if (selectedSlot == firstFreeSlot) {
                     firstFreeSlot = -1;
                     // Example: slots 0 to 3 exist and slot 4 was just downloaded as the first
                     // free slot. The scan starts at 5, so 5 becomes the first free slot, or -1 if
                     // 5 to 7 are all taken.
                     for (i = selectedSlot + 1; i < 8; i++) {
                        if (!slotExists[i]) { firstFreeSlot = i; break; }
                     }
                  }

                  updateButtons();

                  // update detail info
                  TextView txtDate = (TextView) findViewById(R.id.save_date_detail);
                  txtDate.setText(newSlot.dateText);
                  TextView txtInfo = (TextView) findViewById(R.id.save_info_detail);
                  // Example: a play time of 3725 seconds gives 3725/3600 = 1, (3725/60)%60 = 2 and
                  // 3725%60 = 5, shown as "1:2:5". The parts are not zero-padded.
                  String playTime = "Played: ";
                  if (newSlot.playTime > 0) {
                     playTime += (String.valueOf(newSlot.playTime / 3600) + ":"
                           + String.valueOf((newSlot.playTime / 60) % 60) + ":" + String.valueOf(newSlot.playTime % 60));
                  } else {
                     playTime += "00:00:00";
                  }
                  // Example: a fileSize of 2097152 bytes divided by 1048576 shows as "2.00MB".
                  playTime += String.format("\nSize: %2.2fMB", newSlot.fileSize / 1048576d);
                  playTime += ("\nRecorded on: " + newSlot.version);
                  txtInfo.setText(playTime);

                  // The old entry for this slot number is removed before the new one is added, so
                  // the list keeps one entry per slot.
                  adapter.removeSlot(selectedSlot);

                  adapter.addSlot(newSlot);

                  adapter.notifyDataSetChanged();
               }
            }
         }
            break;
         // updated slots from drive
         case 11: {
            // Cleared before checking the result, so a cancelled or failed check leaves no slot
            // marked as available on the drive.
            for (i = 0; i < driveAvailable.length; i++) {
               driveAvailable[i] = false;
            }
            if (intent != null && resultCode == 4108) {
               boolean[] availSlots = intent.getExtras().getBooleanArray("AVAILSLOTS");
               // The reply is used only if it has exactly one flag per slot (10). Any other length
               // is ignored, and all flags stay false.
               if (availSlots != null && availSlots.length == driveAvailable.length) {
                  SaveSlotAdapter adapter = (SaveSlotAdapter) stateList.getAdapter();
                  for (i = 0; i < driveAvailable.length; i++) {
                     driveAvailable[i] = availSlots[i];
                     // add unused slots to list
                     if (driveAvailable[i] && !slotExists[i]) {
                        SaveSlotInfo slot = new SaveSlotInfo(this);
                        slot.dateText = getResources().getString(R.string.str_sm_empty);
                        slot.timestamp = 0;
                        slot.playTime = 0;
                        slot.fileSize = 0;
                        slot.slotNumber = i;
                        slot.slotLabel = slotLabel(slot.slotNumber);
                        slot.filePath = "";
                        slot.valid = true;
                        slot.flags = 0;
                        slot.version = null;
                        // Sixteen opaque black pixels form a 4x4 bitmap that stands in for both
                        // screenshots of a slot that exists only on the drive.
                        int[] placeholderPixels = { 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
                              0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
                              0xFF000000, 0xFF000000, 0xFF000000, };
                        Bitmap placeholder = Bitmap.createBitmap(placeholderPixels, 4, 4, Bitmap.Config.ARGB_8888);
                        slot.screenshotBottom = placeholder;
                        slot.screenshotTop = placeholder;

                        // a placeholder from an earlier check is replaced, not listed twice
                        adapter.removeSlot(i);
                        adapter.addSlot(slot);
                     }
                  }
                  adapter.notifyDataSetChanged();
               }
            }
         }
            break;
         default:
            break;
      }
   }

   /**
    * The expected type comes from BiosChecker and is cached in a static field after the first
    * call, so later calls only read the slot file.
    */
   public static boolean isCompatibleSave(File slotFile) {
      if (expectedHeaderType < 0) {
         expectedHeaderType = BiosChecker.checkBiosFlags();
      }
      return (readHeaderType(slotFile) == expectedHeaderType);
   }

   /**
    * -1 means it has not been computed yet. onCreate and isCompatibleSave fill it in on demand.
    */
   private static int expectedHeaderType = -1;

   /**
    * Reads the single byte at offset 36, the first byte of the magic word, and keeps bits 2 and 3.
    * This gives 0 to 3: a byte of 0x0C gives 3 and 0x04 gives 1. An exception from opening or
    * reading leaves the result at -1.
    */
   private static int readHeaderType(File slotFile) {
      int headerType = -1;
      try {
         DataInputStream dis = new DataInputStream(new FileInputStream(slotFile));
         dis.skipBytes(36);
         int typeByte = dis.read();
         headerType = (typeByte >>> 2) & 0x03;
         dis.close();
      } catch (Exception e) {
      }
      return headerType;
   }

   /**
    * Returns false when systemPath is null or the savestates directory is missing. The name part
    * keeps the leading slash from lastGamePath. Example: for ".../roms/game.nds" and slot 3, it
    * checks "game_3.dss" in the savestates directory.
    */
   public static boolean slotFileExists(int slot) {
      if (EmulatorSettings.systemPath != null) {
         File slotDir = new File(EmulatorSettings.systemPath + "/savestates");
         if (slotDir != null && slotDir.exists()) {
            String slotPrefix = EmulatorSettings.lastGamePath.substring(EmulatorSettings.lastGamePath.lastIndexOf("/"),
                  EmulatorSettings.lastGamePath.lastIndexOf(".")) + "_";
            slotPrefix += (String.valueOf(slot) + ".dss");
            File slotFile = new File(slotDir.getAbsolutePath() + "/" + slotPrefix);
            if (slotFile != null && slotFile.exists()) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Same path rule as slotFileExists, but it also needs the file's header type to match the
    * expected one. A missing file gives false.
    */
   public static boolean isSlotValid(int slot) {
      // this will check and return false if slot save was not the correct type
      File slotDir = new File(EmulatorSettings.systemPath + "/savestates");
      if (slotDir != null && slotDir.exists()) {
         String slotPrefix = EmulatorSettings.lastGamePath.substring(EmulatorSettings.lastGamePath.lastIndexOf("/"),
               EmulatorSettings.lastGamePath.lastIndexOf(".")) + "_";
         slotPrefix += (String.valueOf(slot) + ".dss");
         File slotFile = new File(slotDir.getAbsolutePath() + "/" + slotPrefix);
         if (slotFile != null && slotFile.exists()) {
            return isCompatibleSave(slotFile);
         }
      }
      return false;
   }

   /**
    * Rebuilds the list and the slotExists and firstFreeSlot state from the files on disk. gamePath
    * must contain a '/' followed later by a '.', or substring throws. A null gamePath returns an
    * empty list and leaves every slot marked absent.
    */
   private List<SaveSlotInfo> buildSlotList(String gamePath) {
      ArrayList<SaveSlotInfo> slots = new ArrayList<SaveSlotInfo>();
      // Reset first so that the results reflect only the files found in this scan.
      firstFreeSlot = -1;

      for (int i = 0; i < slotExists.length; i++) {
         slotExists[i] = false;
      }

      File saveFile = null;
      String filePrefix = null;
      if (gamePath != null) {
         filePrefix = EmulatorSettings.systemPath + "/savestates/"
               + gamePath.substring(gamePath.lastIndexOf("/"), gamePath.lastIndexOf(".")) + "_";
         // check/add autosave
         saveFile = new File(filePrefix + 9 + ".dss");
         // The autosave entry is skipped whenever the native call returns 9, even if its file
         // exists.
         if (NLoadJNI.xpfupxapwnacq() != 9 && saveFile.exists()) {
            // autosave exists
            slots.add(loadSlotInfo(saveFile, 9));
            slotExists[9] = true;
         }
         // check/add quick-save
         saveFile = new File(filePrefix + 8 + ".dss");
         if (saveFile.exists()) {
            // quickSave exists
            slots.add(loadSlotInfo(saveFile, 8));
            slotExists[8] = true;
         }
         // check/add rest of slots
         for (int i = 0; i < 8; i++) {
            saveFile = new File(filePrefix + String.valueOf(i) + ".dss");
            if (saveFile.exists()) {
               slots.add(loadSlotInfo(saveFile, i));
               slotExists[i] = true;
            } else {
               // mark first free slot
               if (firstFreeSlot < 0) {
                  firstFreeSlot = i;
               }
            }
         }

         // sort slots
         if (slots.size() > 0) {
            // The order of adding does not matter, because SaveSlotComparator decides the final order.
            Collections.sort(slots, new SaveSlotComparator(this));
         }

         // add empty for save menu
         if (saveMenuType == 1 && firstFreeSlot >= 0) {
            SaveSlotInfo newSlot = new SaveSlotInfo(this);
            Date curDate = new Date();
            newSlot.version = "pb1.0.0.1";
            newSlot.dateText = formatDate(curDate);
            newSlot.timestamp = curDate.getTime();
            newSlot.slotNumber = firstFreeSlot;
            newSlot.slotLabel = slotLabel(newSlot.slotNumber);
            newSlot.playTime = 0;
            newSlot.fileSize = 0;
            newSlot.filePath = "";
            newSlot.screenshotBottom = null;
            newSlot.screenshotTop = null;
            newSlot.valid = true;
            newSlot.flags = 0;
            slots.add(0, newSlot);
            getResources().getDrawable(R.drawable.ic_menu_add);
         }
      }
      return slots;
   }

   /**
    * Builds a list entry from one slot file and returns null only for a null file. Date, size and
    * path come from the file system, the thumbnails come from the native reader, and play time,
    * flags, version and validity come from the 68-byte header.
    */
   private SaveSlotInfo loadSlotInfo(File slot, int slotNumber) {
      SaveSlotInfo info = null;
      if (slot == null) {
         return info;
      }
      info = new SaveSlotInfo(this);
      Date d = new Date(slot.lastModified());
      info.filePath = slot.getAbsolutePath();
      info.timestamp = slot.lastModified();
      info.slotLabel = slotLabel(slotNumber);
      info.slotNumber = slotNumber;
      info.dateText = formatDate(d);
      info.fileSize = slot.length();
      info.playTime = 0;
      info.flags = 0;
      info.version = null;
      info.screenshotTop = null;
      info.screenshotBottom = null;
      // A file no longer than its 68-byte header is marked invalid at once. A later size check may
      // override this.
      info.valid = slot.length() > 68 ? true : false;
      try {
         // capture screen from slot
         int[] screenTop = new int[256 * 192];
         int[] screenBottom = new int[256 * 192];
         // The native call fills two 256x192 pixel arrays, one per screen. They are scaled to
         // 64x48 thumbnails and the full-size bitmaps are recycled. On any exception the
         // screenshots stay null.
         NLoadJNI.xfldmuylxzmmexdnxrvt(slot.getAbsolutePath(), screenTop, screenBottom);
         Bitmap temp1 = Bitmap.createBitmap(screenTop, 256, 192, Bitmap.Config.ARGB_8888);
         Bitmap temp2 = Bitmap.createBitmap(screenBottom, 256, 192, Bitmap.Config.ARGB_8888);
         Bitmap bm1 = Bitmap.createScaledBitmap(temp1, 64, 48, true);
         Bitmap bm2 = Bitmap.createScaledBitmap(temp2, 64, 48, true);
         info.screenshotTop = bm1;
         info.screenshotBottom = bm2;
         temp1.recycle();
         temp2.recycle();
      } catch (Exception e) {
         // ignore
      }
      // try-with-resources closes the stream. A short or unreadable file only stops the header
      // parse, and the fields keep the defaults set above.
      try (DataInputStream dis = new DataInputStream(new FileInputStream(slot))) {
         // read rest of info
         // The slot file starts with a 68-byte header, read here as little fields after the first
         // 36 bytes. Offset 36 holds the magic word. Offset 44 holds the play time, which is read
         // only when magic bit 0x20 is set. Offset 52 holds the flags, offset 56 the version and
         // offset 64 the payload size. Every field except the version goes through
         // EmuUtils.swapEndian.
         dis.skipBytes(36);
         int magic = EmuUtils.swapEndian(dis.readInt());
         dis.skipBytes(4);
         if ((magic & 0x20) != 0) {
            info.playTime = EmuUtils.swapEndian(dis.readInt());
         } else {
            dis.skipBytes(4);
         }
         dis.skipBytes(4);
         info.flags = EmuUtils.swapEndian(dis.readInt()); // flags
         // This word is read without the byte swap. Only whether it is zero matters: any nonzero
         // value sets the fixed version label.
         int version = dis.readInt();
         if (version != 0) {
            // extract version
            int ver1 = (version >>> 8) & 0xFF;
            int ver2 = (version >>> 16) & 0xFF;
            info.version = "pb1.0.0.1";
         }
         dis.skipBytes(4);
         if ((magic & 0x01) != 0) {
            int fileSize = EmuUtils.swapEndian(dis.readInt());
            // sanity check for filesize
            info.valid = fileSize + 68 == info.fileSize;
         }
      } catch (Exception e) {
      }
      return info;
   }

   /**
    * Same name rule as the other builders. Example: gamePath ".../roms/game.nds" with slot 2 names
    * "game_2.dss" in the savestates directory.
    */
   private static final String buildSavePath(String gamePath, int slot) {
      return EmulatorSettings.systemPath + "/savestates/"
            + gamePath.substring(gamePath.lastIndexOf("/"), gamePath.lastIndexOf(".")) + "_" + slot + ".dss";
   }

   /**
    * Slot 0 is labelled "Slot 1", so regular slots are shown one-based. 8 and 9 get fixed names.
    */
   private static final String slotLabel(int slot) {
      String label = "";
      if (slot == 9) {
         label = "Autosave";
      } else if (slot == 8) {
         label = "Quick-Save";
      } else {
         label = "Slot " + (slot + 1);
      }
      return label;
   }

   /**
    * Uses the deprecated Date getters in local time, adding 1900 to the year and 1 to the
    * zero-based month. Example: "2024-05-07 09:03:01" style output, zero-padded.
    */
   private String formatDate(Date date) {
      return String.format("%04d-%02d-%02d %02d:%02d:%02d", date.getYear() + 1900, date.getMonth() + 1,
            date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
   }

   /**
    * Refreshes an entry after a save: the date becomes now, and the thumbnails come from the
    * native screen capture. The entry is marked valid only if that capture succeeds.
    */
   private void updateSavedSlot(SaveSlotAdapter adapter, SaveSlotInfo slot) {
      Date curDate = new Date();
      slot.dateText = formatDate(curDate);
      slot.timestamp = curDate.getTime();
      try {
         // capture current screens
         int[] screenTop = new int[256 * 192];
         int[] screenBottom = new int[256 * 192];
         NLoadJNI.ghazaxrdnemilgve(screenTop, screenBottom);
         Bitmap temp1 = Bitmap.createBitmap(screenTop, 256, 192, Bitmap.Config.ARGB_8888);
         Bitmap temp2 = Bitmap.createBitmap(screenBottom, 256, 192, Bitmap.Config.ARGB_8888);
         slot.screenshotTop = Bitmap.createScaledBitmap(temp1, 64, 48, true);
         slot.screenshotBottom = Bitmap.createScaledBitmap(temp2, 64, 48, true);
         temp1.recycle();
         temp2.recycle();
         slot.valid = true;
      } catch (Exception e) {
         // ignore
      }
      // The list is scrolled to the top before the re-sort because the saved entry's new timestamp
      // can move it.
      stateList.scrollTo(0, 0);
      adapter.sortSlots();
      adapter.notifyDataSetChanged();
      showToast(getResources().getString(R.string.str_sm_saveok), Toast.LENGTH_SHORT);
   }

   /**
    * Copies the selected slot's file into firstFreeSlot. The source is always selectedSlot; the
    * argument only gates the existence check. If copyFile fails, nothing changes and no toast is
    * shown.
    */
   private void copySlot(int slot) {
      if (slotExists[slot]) {
         // With every regular slot taken there is nowhere to copy to, so an error toast is shown
         // instead.
         if (firstFreeSlot < 0) {
            showToast(getResources().getString(R.string.str_sm_sloterror), Toast.LENGTH_LONG);
            return;
         }
         SaveSlotAdapter adapter = (SaveSlotAdapter) stateList.getAdapter();
         SaveSlotInfo curSlot = adapter.findSlot(selectedSlot);
         SaveSlotInfo newSlot = new SaveSlotInfo(this);
         newSlot.slotNumber = firstFreeSlot;
         String filePrefix = EmulatorSettings.systemPath + "/savestates/"
               + gamePath.substring(gamePath.lastIndexOf("/"), gamePath.lastIndexOf(".")) + "_";
         newSlot.filePath = filePrefix + String.valueOf(firstFreeSlot) + ".dss";
         newSlot.slotLabel = slotLabel(firstFreeSlot);
         // The new entry reuses the source's thumbnails and header-derived fields instead of
         // reading the copied file again.
         newSlot.screenshotBottom = curSlot.screenshotBottom;
         newSlot.screenshotTop = curSlot.screenshotTop;
         newSlot.playTime = curSlot.playTime;
         newSlot.fileSize = curSlot.fileSize;
         newSlot.version = curSlot.version;
         newSlot.valid = curSlot.valid;
         newSlot.flags = curSlot.flags;
         // try and copy slot
         if (EmuUtils.copyFile(new File(curSlot.filePath), new File(newSlot.filePath))) {
            Date curDate = new Date();
            newSlot.dateText = formatDate(curDate);
            newSlot.timestamp = curDate.getTime();
            // move selected slot to new slot
            selectedSlot = firstFreeSlot;
            // save last slot#
            EmulatorSettings.saveLastSlot(getApplicationContext(), selectedSlot);
            slotExists[selectedSlot] = true;
            // find next free slot, -1 when none is left
            firstFreeSlot = -1;
            // Example: slots 0, 1 and 3 exist and slot 2 was free. After copying into 2 the scan
            // checks 3 (taken) and then 4 (free), so firstFreeSlot becomes 4.
            for (int i = selectedSlot + 1; i < 8; i++) {
               if (!new File(filePrefix + String.valueOf(i) + ".dss").exists()) {
                  firstFreeSlot = i;
                  break;
               }
            }
            // scroll to top
            stateList.scrollTo(0, 0);
            // add new slot, in place of a Drive placeholder for it
            adapter.removeSlot(selectedSlot);
            adapter.addSlot(newSlot);
            // the detail page shows the copy, the slot its actions now act on
            ((TextView) findViewById(R.id.save_slot_detail)).setText(newSlot.slotLabel);
            ((TextView) findViewById(R.id.save_date_detail)).setText(newSlot.dateText);
            updateButtons();
            showToast(getResources().getString(R.string.str_sm_copyok), Toast.LENGTH_SHORT);
         }
      }
   }

   /**
    * Stores the selected slot as the last slot, asks the native side to write it, and then updates
    * the slot bookkeeping. It does not refresh the list; updateSavedSlot does that.
    */
   private void saveToSelectedSlot() {

      // save last slot#
      EmulatorSettings.saveLastSlot(getApplicationContext(), selectedSlot);

      // save to slot (dss)
      NLoadJNI.mjyyfodtn(selectedSlot);

      slotExists[selectedSlot] = true;

      // find next free slot if selected slot was first free slot
      if (selectedSlot == firstFreeSlot) {
         String filePrefix = EmulatorSettings.systemPath + "/savestates/"
               + gamePath.substring(gamePath.lastIndexOf("/"), gamePath.lastIndexOf(".")) + "_";
         firstFreeSlot = -1;
         for (int i = selectedSlot + 1; i < 8; i++) {
            if (!new File(filePrefix + String.valueOf(i) + ".dss").exists()) {
               firstFreeSlot = i;
               break;
            }
         }
      }
   }

   /**
    * Deletes the file only if the slot is marked as existing. The path is built from
    * EmulatorSettings.lastGamePath rather than gamePath. If delete fails, the state and toast are
    * left unchanged.
    */
   private void deleteSlot(int slot) {
      // make sure slot exists!
      if (slotExists[slot]) {
         String filePrefix = EmulatorSettings.lastGamePath.substring(
               EmulatorSettings.lastGamePath.lastIndexOf("/"), EmulatorSettings.lastGamePath.lastIndexOf("."))
               + "_";
         filePrefix += (String.valueOf(slot) + ".dss");
         File slotFile = new File(EmulatorSettings.systemPath + "/savestates/" + filePrefix);
         if (slotFile.exists()) {
            if (slotFile.delete()) {
               slotExists[slot] = false;
               showToast(getResources().getString(R.string.str_sm_deleteok), Toast.LENGTH_SHORT);
               // set first free slot, if available
               if (slot != 9 && slot != 8
                     && (firstFreeSlot < 0 || slot < firstFreeSlot)) {
                  firstFreeSlot = slot;
               }
            }
         }
      }
   }

   /**
    * Passes only the file name after the last '/', such as "game.nds", as GAMENAME. A gamePath
    * without '/' starts nothing.
    */
   private void openDriveActivity() {
      char SEP = '/';
      if (gamePath != null && gamePath.contains("/")) {
         String gameName = gamePath.substring(gamePath.lastIndexOf(SEP) + 1);
         Intent driveIntent = new Intent(StateMenu.this, DriveActivity.class);
         driveIntent.putExtra("GAMENAME", gameName);
         driveIntent.putExtra("DRIVEACTION", 11);
         startActivityForResult(driveIntent, 11);
      }
   }

   private boolean isNetworkConnected() {
      boolean result = false;
      try {
         // Any exception while querying connectivity is treated as no network, which keeps the
         // drive controls hidden.
         ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
         if (activeNetwork != null && activeNetwork.isConnected()) {
            result = true;
         }
      } catch (Exception e) {
         // ignore, assume network not connected
      }
      return result;
   }

   /**
    * Walks forward from the current focus, wrapping to 0, and tries each of the five buttons at
    * most once. Example: focus 1, with buttons 2 and 3 disabled and 4 enabled, moves to 4. If none
    * is enabled, focusIndex stays unchanged.
    */
   private void moveFocusNext() {
      // Calculate next index, skipping disabled buttons
      int nextIndex = focusIndex + 1;
      for (int i = 0; i < buttonIds.length; i++) {
         if (nextIndex >= buttonIds.length) {
            nextIndex = 0;
         }
         View btn = findViewById(buttonIds[nextIndex]);
         if (btn != null && btn.isEnabled()) {
            focusIndex = nextIndex;
            break;
         }
         nextIndex++;
      }
      // Apply visual pressed state
      for (int j = 0; j < buttonIds.length; j++) {
         View btn = findViewById(buttonIds[j]);
         btn.setPressed(j == focusIndex);
      }
   }

   /**
    * Mirror of moveFocusNext going backwards. With focusIndex -1 the start index -2 wraps to the
    * last button, so the first press selects the last enabled button.
    */
   public void moveFocusPrevious() {
      // Calculate previous index, skipping disabled buttons
      int prevIndex = focusIndex - 1;
      for (int i = 0; i < buttonIds.length; i++) {
         if (prevIndex < 0) {
            prevIndex = buttonIds.length - 1;
         }
         View btn = findViewById(buttonIds[prevIndex]);
         if (btn != null && btn.isEnabled()) {
            focusIndex = prevIndex;
            break;
         }
         prevIndex--;
      }
      // Apply visual pressed state
      for (int j = 0; j < buttonIds.length; j++) {
         View btn = findViewById(buttonIds[j]);
         btn.setPressed(j == focusIndex);
      }
   }

   /**
    * Wraps the message in a StateMenuToast run through runOnUiThread, so it may be called from any
    * thread.
    */
   private void showToast(String message, int duration) {
      runOnUiThread(new StateMenuToast(this, message, duration));
   }

   /**
    * Syncs the detail page with selectedSlot. The drive buttons depend on driveConnected, download
    * needs driveAvailable, and upload, delete, copy and play need an existing slot file. The
    * previews are redrawn from the slot file.
    */
   private void updateButtons() {
      int enabledColor = getResources().getColor(R.color.item_big);
      int disabledColor = getResources().getColor(R.color.item_big_disabled);

      if (driveConnected) {
         if (driveAvailable[selectedSlot]) {
            ((TextView) findViewById(R.id.btn_state_download)).setEnabled(true);
            ((TextView) findViewById(R.id.btn_state_download)).setTextColor(enabledColor);
            ImageView driveImage = (ImageView) findViewById(R.id.save_slot_drive_avail_detail);
            driveImage.setImageResource(R.drawable.m_drive_avail_1);
         } else {
            ((TextView) findViewById(R.id.btn_state_download)).setEnabled(false);
            ((TextView) findViewById(R.id.btn_state_download)).setTextColor(disabledColor);
            ImageView driveImage = (ImageView) findViewById(R.id.save_slot_drive_avail_detail);
            driveImage.setImageResource(R.drawable.m_drive_avail_0);
         }

         if (slotExists[selectedSlot]) {
            ((TextView) findViewById(R.id.btn_state_upload)).setEnabled(true);
            ((TextView) findViewById(R.id.btn_state_upload)).setTextColor(enabledColor);
         } else {
            ((TextView) findViewById(R.id.btn_state_upload)).setEnabled(false);
            ((TextView) findViewById(R.id.btn_state_upload)).setTextColor(disabledColor);
         }

      } else {
         ((TextView) findViewById(R.id.btn_state_upload)).setEnabled(false);
         ((TextView) findViewById(R.id.btn_state_upload)).setTextColor(disabledColor);
         ((TextView) findViewById(R.id.btn_state_download)).setEnabled(false);
         ((TextView) findViewById(R.id.btn_state_download)).setTextColor(disabledColor);
         ImageView driveImage = (ImageView) findViewById(R.id.save_slot_drive_avail_detail);
         driveImage.setImageResource(R.drawable.m_drive_avail_0);
      }

      if (slotExists[selectedSlot]) {
         ((TextView) findViewById(R.id.btn_state_delete)).setEnabled(true);
         ((TextView) findViewById(R.id.btn_state_delete)).setTextColor(enabledColor);
         ((TextView) findViewById(R.id.btn_state_copy)).setEnabled(true);
         ((TextView) findViewById(R.id.btn_state_copy)).setTextColor(enabledColor);
         ((TextView) findViewById(R.id.btn_state_play)).setEnabled(true);
         ((TextView) findViewById(R.id.btn_state_play)).setTextColor(enabledColor);

         // The same native screen reader as loadSlotInfo, scaled to 128x96 for the larger detail
         // previews. A failure leaves the previous images in place.
         try {
            int[] screenTop = new int[256 * 192];
            int[] screenBottom = new int[256 * 192];
            NLoadJNI.xfldmuylxzmmexdnxrvt(buildSavePath(gamePath, selectedSlot), screenTop, screenBottom);
            Bitmap temp1 = Bitmap.createBitmap(screenTop, 256, 192, Bitmap.Config.ARGB_8888);
            Bitmap temp2 = Bitmap.createBitmap(screenBottom, 256, 192, Bitmap.Config.ARGB_8888);
            Bitmap bm1 = Bitmap.createScaledBitmap(temp1, 128, 96, true);
            Bitmap bm2 = Bitmap.createScaledBitmap(temp2, 128, 96, true);
            ImageView imageView = (ImageView) findViewById(R.id.save_img_top_detail);
            imageView.setImageBitmap(bm1);
            imageView = (ImageView) findViewById(R.id.save_img_bottom_detail);
            imageView.setImageBitmap(bm2);
            temp1.recycle();
            temp2.recycle();
         } catch (Exception e) {
            // ignore
         }
      } else {
         ((TextView) findViewById(R.id.btn_state_delete)).setEnabled(false);
         ((TextView) findViewById(R.id.btn_state_delete)).setTextColor(disabledColor);
         ((TextView) findViewById(R.id.btn_state_copy)).setEnabled(false);
         ((TextView) findViewById(R.id.btn_state_copy)).setTextColor(disabledColor);
         ((TextView) findViewById(R.id.btn_state_play)).setEnabled(false);
         ((TextView) findViewById(R.id.btn_state_play)).setTextColor(disabledColor);

         // Without a slot file both previews become a 4x4 opaque black bitmap, which the ImageView
         // stretches.
         int[] placeholderPixels = { 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
               0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
               0xFF000000, };
         Bitmap placeholder = Bitmap.createBitmap(placeholderPixels, 4, 4, Bitmap.Config.ARGB_8888);
         ImageView imageView = (ImageView) findViewById(R.id.save_img_top_detail);
         imageView.setImageBitmap(placeholder);
         imageView = (ImageView) findViewById(R.id.save_img_bottom_detail);
         imageView.setImageBitmap(placeholder);

      }
   }

   /**
    * Must run after setContentView and after saveMenuType and gamePath are set, because it looks
    * up views and builds the list from them. The animator starts on child 0, the slot list.
    */
   private void setupView(int dialogType) {
      animator = (ViewAnimator) findViewById(R.id.state_animator);
      Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
      Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
      animator.setInAnimation(in);
      animator.setOutAnimation(out);
      animator.setDisplayedChild(0);
      stateList = (ListView) findViewById(R.id.state_list);
      SaveSlotAdapter adapter = new SaveSlotAdapter(this, getApplicationContext(), buildSlotList(gamePath));
      stateList.setAdapter(adapter);

      // Each mode gets its own list click listener. Only manage mode wires the detail buttons, so
      // onClick only sees those buttons there.
      switch (saveMenuType) {
         case 0:
            // setup load view
            ((TextView) findViewById(R.id.title_statemenu)).setText(getResources().getString(R.string.str_sm_load));
            ((LinearLayout) findViewById(R.id.state_drive)).setVisibility(View.INVISIBLE);
            stateList.setOnItemClickListener(new StateMenuItemClickListener(this));
            break;
         case 1:
            // setup save view
            ((TextView) findViewById(R.id.title_statemenu)).setText(getResources().getString(R.string.str_sm_save));
            ((LinearLayout) findViewById(R.id.state_drive)).setVisibility(View.INVISIBLE);
            stateList.setOnItemClickListener(new OverwriteSlotClickListener(this, this));
            break;
         case 2:
            // setup manage view
            driveConnected = isNetworkConnected();
            ((TextView) findViewById(R.id.title_statemenu)).setText(getResources().getString(R.string.str_sm_manage));
            int i;
            // Cleared here so that drive icons from an earlier run are not shown before a new
            // check answers.
            for (i = 0; i < driveAvailable.length; i++) {
               driveAvailable[i] = false;
            }
            if (driveConnected) {
               ((LinearLayout) findViewById(R.id.state_drive)).setVisibility(View.VISIBLE);
               ((ImageView) findViewById(R.id.btn_state_driveupdate)).setOnClickListener(this);
               // With auto-check on, the drive check starts at once, and its reply updates the
               // list through onActivityResult request 11.
               if (EmulatorSettings.autoCheckDrive) {
                  // slot drive availability
                  openDriveActivity();
               }
            } else {
               ((LinearLayout) findViewById(R.id.state_drive)).setVisibility(View.INVISIBLE);
            }
            stateList.setOnItemClickListener(new SlotSelectClickListener(this, this));
            ((TextView) findViewById(R.id.btn_state_download)).setOnClickListener(this);
            ((TextView) findViewById(R.id.btn_state_upload)).setOnClickListener(this);
            ((TextView) findViewById(R.id.btn_state_delete)).setOnClickListener(this);
            ((TextView) findViewById(R.id.btn_state_copy)).setOnClickListener(this);
            ((TextView) findViewById(R.id.btn_state_play)).setOnClickListener(this);
            break;
         default:
            break;
      }
   }

   /**
    * Refuses a file whose header type differs from the cached expected type. This relies on
    * onCreate having set that type. Otherwise it either asks for confirmation or returns at once.
    */
   private void loadSavedState(String saveFile) {
      // check savestate compatibility first
      if (readHeaderType(new File(saveFile)) != expectedHeaderType) {
         showToast(getResources().getString(R.string.str_sm_bioserror), Toast.LENGTH_LONG);
      } else {
         // should we ask to confirm play (option)
         if (EmulatorSettings.loadNeedsConfirm) {
            // Load state dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(StateMenu.this);
            builder.setMessage(getResources().getString(R.string.str_ui_loadconfirm)).setCancelable(false)
                  .setPositiveButton("Yes", new LoadSlotListener(this))
                  .setNegativeButton("No", new LoadCancelListener(this));
            AlertDialog alert = builder.create();
            alert.show();
         } else {
            // dont ask for confirmation
            EmulatorSettings.saveLastSlot(getApplicationContext(), selectedSlot);
            getIntent().putExtra("LOADSLOT", selectedSlot);
            setResult(4102, getIntent());
            finish();
         }
      }
   }

   /**
    * Handles the back button, the drive check button and the five detail buttons. Download and
    * upload send the slot path with DRIVEACTION set to the same value as the request code, so
    * onActivityResult can tell them apart.
    */
   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.btn_back_statemenu:
            // Back closes the menu only from the list (child 0). From the detail page it returns
            // to the list and, in manage mode with a network, shows the drive bar again.
            if (animator.getDisplayedChild() == 0) {
               finish();
            } else {
               if (saveMenuType == 2 && driveConnected) {
                  ((LinearLayout) findViewById(R.id.state_drive)).setVisibility(View.VISIBLE);
               }
               animator.setDisplayedChild(0);
            }
            break;
         case R.id.btn_state_driveupdate:
            openDriveActivity();
            break;

         case R.id.btn_state_download: {
            Intent driveIntent = new Intent(StateMenu.this, DriveActivity.class);
            driveIntent.putExtra("SLOTPATH", buildSavePath(gamePath, selectedSlot));
            driveIntent.putExtra("DRIVEACTION", 10);
            startActivityForResult(driveIntent, 10);
         }
            break;
         case R.id.btn_state_upload: {
            Intent driveIntent = new Intent(StateMenu.this, DriveActivity.class);
            driveIntent.putExtra("SLOTPATH", buildSavePath(gamePath, selectedSlot));
            driveIntent.putExtra("DRIVEACTION", 9);
            startActivityForResult(driveIntent, 9);
         }
            break;
         case R.id.btn_state_delete:
            // Delete state dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(StateMenu.this);
            builder.setMessage(getResources().getString(R.string.str_menu_del_confirm))
                  .setCancelable(false)
                  .setPositiveButton("Yes", new ClearSlotListener(this))
                  .setNegativeButton("No", new ClearCancelListener(this));
            AlertDialog alert = builder.create();
            alert.show();
            break;
         case R.id.btn_state_copy:
            copySlot(selectedSlot);
            break;
         case R.id.btn_state_play:
            // Play looks up the selected entry in the adapter, since the file path lives there
            // rather than in this activity.
            SaveSlotAdapter adapter = (SaveSlotAdapter) stateList.getAdapter();
            SaveSlotInfo curSlot = adapter.findSlot(selectedSlot);
            if (curSlot != null && curSlot.filePath != null) {
               loadSavedState(curSlot.filePath);
            } else {
               // no slot file to play: fall back to copy
               copySlot(selectedSlot);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Order matters: the layout must be set before any findViewById, and the extras must be read
    * before setupView. getExtras() must not be null, since SAVEMENUTYPE and GAMEPATH are read from
    * it without a check.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.state_menu);
      instance = this;
      firstFreeSlot = -1;
      ViewGroup menuLayout = (ViewGroup) findViewById(R.id.state_menu_root);
      TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(this.getApplicationContext()), menuLayout);
      // Fills the cached type so loadSavedState can compare against it even if isCompatibleSave
      // was never called.
      if (expectedHeaderType < 0) {
         expectedHeaderType = BiosChecker.checkBiosFlags();
      }
      Bundle extras = getIntent().getExtras();
      saveMenuType = extras.getInt("SAVEMENUTYPE");
      gamePath = extras.getString("GAMEPATH");
      ((LinearLayout) findViewById(R.id.btn_back_statemenu)).setOnClickListener(this);
      setupView(saveMenuType);

      // controller support
      controller = Controller.getInstance(getApplicationContext());
      // The listener is only registered when init succeeds. A missing controller leaves this menu
      // working from touch and keys alone.
      if (controller != null && controller.init()) {
         controller.setListener(this, new Handler());
      }
      motionActive = false;
      // No detail button has focus at first, so the first up or down press picks the starting
      // button.
      focusIndex = -1;
      keyMapper = ICadeMapper.getInstance();
   }

   /**
    * The controller is forwarded the same lifecycle calls as the activity, before super in each
    * one.
    */
   @Override
   public void onResume() {
      if (controller != null) {
         controller.onResume();
      }
      super.onResume();
   }

   @Override
   public void onDestroy() {
      if (controller != null) {
         controller.exit();
      }
      super.onDestroy();
   }

   @Override
   public void onPause() {
      if (controller != null) {
         controller.onPause();
      }
      super.onPause();
   }

   /**
    * Every key goes through the mapper first. When the mapper returns null, the event is consumed
    * and dropped rather than passed on.
    */
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      // Map virtual keys to system KeyEvent
      KeyEvent mapped = keyMapper.translateKeyEvent(event);
      if (mapped != null) {
         return super.dispatchKeyEvent(mapped);
      }
      return true;
   }

   /**
    * On the list only back is handled, and it closes the menu. On the detail page, confirm, back,
    * down and up come either from the standard keys or from the configured key map entries 2, 3,
    * 14 and 12. Anything else returns false for default handling.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      int k = event.getKeyCode();
      if (animator.getDisplayedChild() == 0) {
         if (k == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
         }
      } else {
         // confirm → click focused button
         if (k == KeyEvent.KEYCODE_ENTER || k == EmulatorSettings.activeKeyMap[2]) {
            // Confirm is ignored until a button has focus, and a disabled focused button is not
            // clicked.
            if (focusIndex >= 0 && focusIndex < buttonIds.length) {
               View btn = findViewById(buttonIds[focusIndex]);
               if (btn != null && btn.isEnabled()) {
                  btn.performClick();
               }
            }
            return true;
         }
         // back → close panel, return to list
         if (k == KeyEvent.KEYCODE_BACK || k == EmulatorSettings.activeKeyMap[3]) {
            onClick(findViewById(R.id.btn_back_statemenu));
            return true;
         }
         // DPAD navigation
         if (k == KeyEvent.KEYCODE_DPAD_DOWN || k == EmulatorSettings.activeKeyMap[14]) {
            moveFocusNext();
            return true;
         }
         if (k == KeyEvent.KEYCODE_DPAD_UP || k == EmulatorSettings.activeKeyMap[12]) {
            moveFocusPrevious();
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      // The back release is consumed so that only the key-down handling acts on back.
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
         return true;
      }
      return false;
   }

   // controller key events - use dispatchKeyEvent for consistency
   @Override
   public void onKeyEvent(com.bda.controller.KeyEvent event) {
      // A maps to ENTER and the d-pad to the matching d-pad keys, and these start a
      // StateMenuKeyPressThread only on press. B is dispatched at once as BACK for both press and
      // release, which skips the thread.
      int keyCode = event.getKeyCode();
      int action = event.getAction() == com.bda.controller.KeyEvent.ACTION_DOWN
            ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;

      int mappedKey = -1;
      switch (keyCode) {
         case com.bda.controller.KeyEvent.KEYCODE_BUTTON_A:			mappedKey = KeyEvent.KEYCODE_ENTER; break;
         case com.bda.controller.KeyEvent.KEYCODE_BUTTON_B:			dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK)); return;
         case com.bda.controller.KeyEvent.KEYCODE_DPAD_UP:			mappedKey = KeyEvent.KEYCODE_DPAD_UP; break;
         case com.bda.controller.KeyEvent.KEYCODE_DPAD_DOWN:		mappedKey = KeyEvent.KEYCODE_DPAD_DOWN; break;
         case com.bda.controller.KeyEvent.KEYCODE_DPAD_RIGHT:		mappedKey = KeyEvent.KEYCODE_DPAD_RIGHT; break;
         case com.bda.controller.KeyEvent.KEYCODE_DPAD_LEFT:		mappedKey = KeyEvent.KEYCODE_DPAD_LEFT; break;
      }

      if (mappedKey != -1 && action == KeyEvent.ACTION_DOWN) {
         try {
            new StateMenuKeyPressThread(this, mappedKey).start();
         } catch (Exception e) { }
      }
   }

   // controller motion events (joystick axes)
   @Override
   public void onMotionEvent(MotionEvent event) {
      // The stick acts as a d-pad with a threshold of 0.5, and vertical wins over horizontal.
      // Example: Y = 0.8 fires DOWN once, holding 0.8 fires nothing more, and returning both axes
      // within 0.5 resets the latch. Moving straight from down to right without passing the centre
      // fires nothing.
      final float AXIS_EPSILON = 0.50f;
      float stickAxisX = event.getAxisValue(MotionEvent.AXIS_X);
      float stickAxisY = event.getAxisValue(MotionEvent.AXIS_Y);
      int mappedKey = -1;

      if (stickAxisY > AXIS_EPSILON) {
         // Push down
         if (!motionActive) { mappedKey = KeyEvent.KEYCODE_DPAD_DOWN; motionActive = true; }
      } else if (stickAxisY < -AXIS_EPSILON) {
         // Push up
         if (!motionActive) { mappedKey = KeyEvent.KEYCODE_DPAD_UP; motionActive = true; }
      } else if (stickAxisX > AXIS_EPSILON) {
         // Push right
         if (!motionActive) { mappedKey = KeyEvent.KEYCODE_DPAD_RIGHT; motionActive = true; }
      } else if (stickAxisX < -AXIS_EPSILON) {
         // Push left
         if (!motionActive) { mappedKey = KeyEvent.KEYCODE_DPAD_LEFT; motionActive = true; }
      } else {
         motionActive = false;
         mappedKey = -1;
      }

      if (mappedKey != -1) {
         try {
            new StateMenuKeyTapThread(this, mappedKey).start();
         } catch (Exception e) { }
      }
   }

   /**
    * Controller connection and state changes are not used by this menu.
    */
   @Override
   public void onStateEvent(StateEvent state) {
   }

   /**
    * The view is cast to Button, so this listener must only be attached to Button views. Enabled
    * buttons change text colour on press and release. Returning false lets the normal click still
    * happen.
    */
   @Override
   public boolean onTouch(View v, android.view.MotionEvent event) {
      // for buttons
      Button currentButton = (Button) v;
      if (v.isEnabled()) {
         switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
               currentButton.setTextColor(0xFFFF6600);
               break;
            case android.view.MotionEvent.ACTION_UP:
               currentButton.setTextColor(0xFFFFFFFE);
               break;
         }
      }
      return false;
   }

}
