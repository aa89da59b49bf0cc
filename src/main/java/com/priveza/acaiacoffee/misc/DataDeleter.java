/*
 * Removes brewprints and bean stashes. Local photo files are deleted on a new background thread, a
 * DELETE log row is saved, and the remote delete is attempted through the DB helpers. The log row
 * is removed only when that call returns without throwing, so a remote delete that fails leaves
 * its log row behind. A brewprint's own record is deleted on the calling thread before the thread
 * starts, while a bean stash record is deleted at the end of its background thread.
 */
package com.priveza.acaiacoffee.misc;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBLog;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;

import java.io.File;

public class DataDeleter {
	public static void deleteBrewprintInBackground(final BrewprintEntity brewprintEntity){
		// The record is deleted at once, but the worker thread goes on reading the entity's fields
		// afterwards; the final parameter is what lets the anonymous thread capture it.
		brewprintEntity.delete();
		Thread thread = new Thread(){
	        public void run(){
	        	try{
	        		// An empty path means there is no photo. A null path throws, which skips the
	        		// remaining photo deletes, but the catch still lets the database steps below
	        		// run.
	        		if (!brewprintEntity.smallphoto.equals("")){
	        			File file = new File(brewprintEntity.smallphoto);
	        			file.delete();
	        		}
	        		if (!brewprintEntity.photo.equals("")){
	        			File file2 = new File(brewprintEntity.photo);
	        			file2.delete();
	        		}
	        		if (!brewprintEntity.graphphoto.equals("")){
	        			File file3 = new File(brewprintEntity.graphphoto);
	        			file3.delete();
	        		}
	        	}catch (Exception ex){
	        		ex.printStackTrace();
	        	}

	        	BrewprintEntityDBHelper.delete_finished_logs(brewprintEntity.uuid);
	        	
	            brewprintEntity.operation = "DELETE";
        		BrewprintEntityDBLog brewprintDBLog = BrewprintEntityDBHelper.generateLog(brewprintEntity);
        		// The log is saved before the remote call, so a record of the pending delete
        		// remains if that call throws.
        		brewprintDBLog.save();
        		
        		try{
        			BrewprintEntityDBHelper.deleteBrewprintParse(brewprintDBLog.uuid, brewprintDBLog.userid);
        			// This is reached only when the remote delete did not throw.
        			brewprintDBLog.delete();
        		}catch (Exception ex){
        			ex.printStackTrace();
        		}
	        }
	    };
	    thread.start();
	}
	
	public static void deleteBeanstashInBackground(final BeanStashEntity beanstashEntity){
		Thread thread = new Thread(){
	        public void run(){
	        	try{
	        		if (!beanstashEntity.smallPhoto.equals("")){
	        			File file = new File(beanstashEntity.smallPhoto);
	        			file.delete();
	        		}
	        		if (!beanstashEntity.photo.equals("")){
	        			File file2 = new File(beanstashEntity.photo); 	
	        			file2.delete();
	        		}
	        	}catch (Exception ex){
	        	}
	        	
	        	// Unlike the brewprint path, operation is set on the generated log rather than on
	        	// the entity.
	        	BeanStashEntityDBLog log = BeanStashEntityDBHelper.generateBeanstashLog(beanstashEntity);
         		log.operation = "DELETE";
         		log.save();
         		
         		try{
        			BeanStashEntityDBHelper.deleteBeanstashParse(beanstashEntity.uuid, beanstashEntity.userid);
        			log.delete();
        		}catch (Exception ex){
        			ex.printStackTrace();
        		}
         		
         		// The local record is removed last, even when the remote delete failed.
         		beanstashEntity.delete();
	        }
	    };
	    thread.start();
	}
}
