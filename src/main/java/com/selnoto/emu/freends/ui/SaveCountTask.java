/*
 * Runnable that counts the Drive saves for the current game and records which of slots 0 to 9 have
 * one. It finds the "FreeDS" root folder and lists the octet-stream files in it whose title
 * contains the game name without its extension. It parses a slot number from each matching title
 * and stores a ten-element boolean array in the activity intent as "AVAILSLOTS" before finishing
 * with result 4108.
 */
package com.selnoto.emu.freends.ui;

import com.google.api.services.drive.model.FileList;

class SaveCountTask implements Runnable
{
	final DriveActivity activity;
	
	SaveCountTask(DriveActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
    {
        int slots = 0;        
            
        boolean[] availSlots = new boolean[10];
        for(int i = 0; i < availSlots.length; i++)
        	availSlots[i] = false;
        
        // The array is stored before any Drive call, so the intent carries an all-false array even
        // when a later exception ends the task; that catch calls finish without setResult.
        activity.getIntent().putExtra("AVAILSLOTS", availSlots);
        
        try
        {
            if(DriveActivity.gameName != null)
            {
    			String fileId = null;
    			
                // get drivefile for save directory
                FileList list = DriveActivity.driveService.files()
                		.list()
                		.setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and title='FreeDS' and 'root' in parents")
                		.execute();
                
    			if(list.getItems() != null && list.getItems().size() > 0)
    			{
    				for(com.google.api.services.drive.model.File f : list.getItems())
    				{
    					if(f.getTitle().equals("FreeDS"))
    					{
    						fileId = f.getId();
    						break;
    					}
    				}
    			}
    			
    			if(fileId != null)
    			{
        			// This cuts at the last dot, so "abc.nds" gives "abc"; a name with no dot
        			// makes substring throw, and the outer catch handles it.
        			String gameTitle = DriveActivity.gameName.substring(0, DriveActivity.gameName.lastIndexOf("."));
        			if(gameTitle != null && gameTitle.length() > 1)
        			{        				
        	            list = DriveActivity.driveService.files()
        	            		.list()
        	            		.setQ("mimeType='application/octet-stream' and trashed=false and title contains \"" + gameTitle.replace("\\", "\\\\").replace("\"", "\\\"") + "\" and '" + fileId + "' in parents")
        	            		.execute();
        	            
        	            if(list.getItems() != null && list.getItems().size() > 0)
        	            {
            	            for(com.google.api.services.drive.model.File f : list.getItems())
            	            {
                                // Only titles "<gameTitle>_<slot>.dss" count.
                                if(f.getTitle().startsWith(gameTitle) && f.getTitle().lastIndexOf("_") == gameTitle.length())
                                {
                                	int slot = 0;
                                	try
                                	{
                                		// For the title "abc_3.dss", the underscore sits at index
                                		// 3, the game title length, and the text between it and
                                		// ".dss" parses to slot 3. "abc_x.dss", "abc_12.dss" and a
                                		// title without ".dss" all throw here; each is caught and
                                		// leaves the count unchanged.
                                		slot = Integer.parseInt(f.getTitle().substring(f.getTitle().lastIndexOf("_") + 1, f.getTitle().lastIndexOf(".dss")));
                                		availSlots[slot] = true;
                                        slots++;
                                	}
                                	catch(NumberFormatException ex)
                                	{
                                	}
                                	catch(IndexOutOfBoundsException ex)
                                	{
                                	}
                                }
            	            }
        	            }
        			}
    			}
    			
				// save available slots to intent
    			activity.getIntent().putExtra("AVAILSLOTS", availSlots);
    			
                // show message
                activity.showStatus(slots + " save" + (slots == 1 ? "" : "s") + " found");
            }
            
            activity.setResult(4108, activity.getIntent());
    		activity.finish();
        }
        catch(Exception ex)
        {
    		activity.finish();
        }
    }
}
