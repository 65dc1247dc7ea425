/*
 * Runnable that uploads the local file at DriveActivity.slotPath into the "FreeDS" folder of the
 * Drive root, then ends the activity with a result code. It lists root folders named "FreeDS" and
 * creates one when none is listed. It then asks activity.findFile for a file of the same name
 * under that folder. A match has its content replaced by update; otherwise a new octet-stream file
 * is inserted with that folder as parent. Success shows a status and sets 4111; every other
 * outcome leaves 4109.
 */
package com.selnoto.emu.freends.ui;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.util.Arrays;

class UploadTask implements Runnable
{
	final DriveActivity activity;
	
	UploadTask(DriveActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
    {
		int resultCode = 4109;
		try
		{
            if(DriveActivity.slotPath != null)
            {
                File file = new File(DriveActivity.slotPath);
                
                AbstractInputStreamContent mediaContent = new FileContent("application/octet-stream", file);
                // validParent and parentObjectId stay null unless a folder is created or found,
                // and the upload is attempted only when both are set.
                Boolean validParent = null;
    			String parentObjectId = null;    			

    			// get drivefile for save directory
                FileList list = DriveActivity.driveService.files()
                		.list()
                		.setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and title='FreeDS' and 'root' in parents")
                		.execute();
    			if(list.getItems() == null || list.getItems().size() == 0)
    			{
    				// save directory doesn't exist. create directory.
    				com.google.api.services.drive.model.File directory = new com.google.api.services.drive.model.File();
    				directory.setTitle("FreeDS");
    				directory.setId("FreeDS");
    				directory.setMimeType("application/vnd.google-apps.folder");
    				directory = DriveActivity.driveService.files().insert(directory).execute();
    				
    				if(directory != null)
    				{
    					parentObjectId = directory.getId();
    					validParent = true;
    				}
    			}
    			else
    			{    				
    				// If none of the listed folders is titled exactly "FreeDS", no parent is
    				// chosen and the task finishes with 4109 and no status message.
    				for(com.google.api.services.drive.model.File f : list.getItems())
    				{
    					if(f.getTitle().equals("FreeDS"))
    					{
    						parentObjectId = f.getId();
    						validParent = true;
    						break;
    					}
    				}
    			}

    			if(validParent != null && parentObjectId != null)
    			{
        			com.google.api.services.drive.model.File toUpdate = activity.findFile(file.getName(), parentObjectId);
        			com.google.api.services.drive.model.File newFile = null;
        			if(toUpdate != null)
        			{
        				// The update sends the found metadata back unchanged, so only the content,
        				// read from the local file, is replaced.
        				newFile = DriveActivity.driveService
            					.files()
            					.update(toUpdate.getId(), toUpdate, mediaContent)
            					.execute();
        			}
        			else
        			{
        				newFile = new com.google.api.services.drive.model.File();
        				newFile.setMimeType("application/octet-stream");
        				newFile.setTitle(file.getName());
        				// The parent reference places the new file in the save folder, where later
        				// "in parents" list queries and findFile look for it.
        				newFile.setParents(Arrays.asList(new ParentReference().setId(parentObjectId)));
        				
        				newFile = DriveActivity.driveService.files().insert(newFile, mediaContent).execute();
        			}
        			
        			if(newFile != null)
        			{
        	            activity.showStatus(newFile.getTitle() + " successfully uploaded");
        	            resultCode = 4111;
        			}
        			else
        				activity.showStatus("Upload failed");
    			}
            }
            
            try
            {
            	activity.setResult(resultCode, activity.getIntent());
            	activity.finish();
            }
            catch(Exception ex)
            {
            	activity.setResult(resultCode, activity.getIntent());
            	activity.finish();
            }
		}
		catch(Exception ex)
		{
			// Any exception from the Drive calls or file access ends the activity with 4109 and no
			// status message.
			activity.setResult(4109, activity.getIntent());
			activity.finish();
		}
    }
}
