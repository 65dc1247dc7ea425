/*
 * Runnable that downloads the save named by DriveActivity.slotPath from the "FreeDS" folder in the
 * Drive root and writes it over the local file. It finds the folder id with a list query and
 * passes the local file name and that id to activity.findFile. It then re-fetches the match by id
 * and streams its download URL into the file. Results are reported through activity.showStatus,
 * and every path, including any exception, ends with setResult and finish on the activity.
 */
package com.selnoto.emu.freends.ui;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;

class DownloadTask implements Runnable
{
	final DriveActivity activity;
	
	DownloadTask(DriveActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		try
		{
			// Stays 4109 unless a matching Drive file is found and written, then becomes 4110.
			int resultCode = 4109;
			// With no slot path, no Drive call is made and the activity finishes with 4109 and no
			// status message.
			if(DriveActivity.slotPath != null)
			{
                File file = new File(DriveActivity.slotPath);
                
                // get drivefile for save directory
                FileList list = DriveActivity.driveService.files()
                		.list()
                		.setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and title='FreeDS' and 'root' in parents")
                		.execute();
                
    			String fileId = null;
    			if(list.getItems() != null && list.getItems().size() > 0)
    			{
    				// The query already filters by title; the loop checks it again and keeps the
    				// first folder whose title matches exactly.
    				for(com.google.api.services.drive.model.File f : list.getItems())
    				{
    					if(f.getTitle().equals("FreeDS"))
    					{
    						fileId = f.getId();
    						break;
    					}
    				}
    			}

    			com.google.api.services.drive.model.File driveFile = null;
    			boolean written = false;
    			if(fileId != null)
    			{
        			driveFile = activity.findFile(file.getName(), fileId);
        			if(driveFile != null)
        			{
        				driveFile = DriveActivity.driveService
        						.files()
        						.get(driveFile.getId())
        						.execute();
        				
        				if(driveFile.getDownloadUrl() != null && driveFile.getDownloadUrl().length() > 0)
        				{
        					HttpResponse resp = DriveActivity.driveService
        							.getRequestFactory()
        							.buildGetRequest(new GenericUrl(driveFile.getDownloadUrl()))
        							.execute();
        					
        					// FileOutputStream truncates the file, so any local save is replaced;
        					// try-with-resources closes it before written is set.
        					try(FileOutputStream out = new FileOutputStream(file))
        					{
        						resp.download(out);
        					}
        					written = true;
        				}
        			}
    			}
    			
    			if(!written)
    				activity.showStatus("Download failed");
    			else
    			{
    	            activity.showStatus(driveFile.getTitle() + " successfully downloaded");
    	            resultCode = 4110;
    			}
			}
			
			activity.setResult(resultCode, activity.getIntent());
			activity.finish();
		}
		catch(Exception ex)
		{
			activity.setResult(4109, activity.getIntent());
			activity.finish();
		}
	}
}
