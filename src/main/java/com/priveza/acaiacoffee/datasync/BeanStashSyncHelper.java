/*
 * Pulls the signed-in user's beanStash records from Parse into local BeanStashEntity rows. All
 * remote objects are fetched in pages of 1000, then each is handled in turn: it is skipped when a
 * delete record exists for its uuid, copied into a new local row when no row has that uuid, and
 * left alone otherwise. Each conversion fills missing fields with defaults, posts an
 * UpdateListEvent and queues a photo download job.
 */
package com.priveza.acaiacoffee.datasync;

import android.content.Context;
import android.util.Log;

import com.priveza.acaiacoffee.dataadapter.ImageAdapter;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.DeleteRecordHelper;
import com.priveza.acaiacoffee.events.UpdateListEvent;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BeanStashSyncHelper {
	
	public static final String tag = "BeanstashSyncHelper";

	/**
	 * Takes the user id from the first part of the account pair. Queries and saves block the
	 * calling thread, and any exception propagates to the caller.
	 */
	public static void syncDownBeanStash(Context ctx) throws Exception {
		
		List<ParseObject> parseObjects = getAllBeanStashObjects(GlobalSettings.getAccount(ctx).first);
		
		Log.i(tag, "Getting user's remote beanstash parse objects..." + String.valueOf(parseObjects.size()));
		
		downloadBeanstashs(parseObjects, ctx);
		
	}
	

	
	private static void downloadBeanstashs(List<ParseObject> parseObjects, Context ctx)
			throws Exception {

		// A failing item stops the loop; items converted before it stay saved.
		for (int i = 0; i != parseObjects.size(); i++) {
			downloadBeanstash(parseObjects.get(i), ctx);		
			Log.i(tag, "Downloaded beanstash!!");
		}
		
	}

	
	

	private static void downloadBeanstash(ParseObject beanstashobj, Context ctx)
			throws Exception {
		
		BeanStashEntity bs = BeanStashEntityDBHelper.getBeanStashEntityByUUID(beanstashobj.getString("uuid"));
		
		// A uuid with a local delete record is never restored from the server.
		if(DeleteRecordHelper.getDeleteEntityByUUID(beanstashobj.getString("uuid"))==null){
			
			if(bs == null){
				saveBeanstashParseObjectToSugar(beanstashobj, true, ctx);	
			}else{
				saveBeanstashParseObjectToSugar(beanstashobj, false, ctx);
			}
	
			}
	
	}
	
	
	
	private static void saveBeanstashParseObjectToSugar(ParseObject beanstashobj, Boolean isNew, Context ctx) throws Exception {

		// When isNew is false nothing happens, so an existing local row keeps its values and
		// remote edits are not merged.
		if(isNew){
			
			Log.i(tag, "Creating a new beanstash for remote...");
			convertParseObjectToSugar(beanstashobj, ctx);
			
		}
	}

	
	
	
	private static void convertParseObjectToSugar(ParseObject beanstashobj, Context ctx) throws Exception {
		
		beanstashobj.getString("uuid");
		
		final BeanStashEntity bs = new BeanStashEntity();
		Log.i(tag, "Converting... " + beanstashobj.getObjectId());		
		
		
		bs.beanname = "";
		if(beanstashobj.containsKey("beanName")){bs.beanname = beanstashobj.getString("beanName");}
	
		bs.country = "";
		if(beanstashobj.containsKey("country")){bs.country = beanstashobj.getString("country");}
		
		bs.operation = "DOWNLOAD";
		
		bs.farmName = "";
		if(beanstashobj.containsKey("farmName")){bs.farmName = beanstashobj.getString("farmName");}
		
		bs.flavor = "";
		if(beanstashobj.containsKey("flavor")){bs.flavor = beanstashobj.getString("flavor");}
		
		// flavorColor here and useWeight below are always reset, whatever the server holds.
		bs.flavorColor = "";
		
		bs.greenNote = "";
		if(beanstashobj.containsKey("greenNote")){bs.greenNote = beanstashobj.getString("greenNote");}
		

		
		bs.greenPrice = 0.0;
		if(beanstashobj.containsKey("greenPrice")){bs.greenPrice = beanstashobj.getDouble("greenPrice");}
		
		bs.greenWeight = 0.0;
		if(beanstashobj.containsKey("greenWeight")){bs.greenWeight = beanstashobj.getDouble("greenWeight");}
		
		
		bs.lastlocalupdated = new Date();
		
		bs.note = "";
		if(beanstashobj.containsKey("note")){bs.note = beanstashobj.getString("note");}

		
		bs.price = 0.0;
		if(beanstashobj.containsKey("price")){bs.price = beanstashobj.getDouble("price");}
		
		// Read without a containsKey check; Parse returns 0 for a missing key.
		bs.rate = beanstashobj.getInt("rate");
		
		bs.region = "";
		if(beanstashobj.containsKey("region")){bs.region = beanstashobj.getString("region");}
		
		
		// A missing date falls back to the placeholder date from DateDatHelper; shareTime below
		// does the same.
		bs.roastDate = DateDatHelper.getDummyDate();
		if(beanstashobj.containsKey("roastDate")){bs.roastDate = beanstashobj.getDate("roastDate");}
		

		// Unlike the other strings, roastery gets no default and keeps the entity's initial value
		// when the key is absent.
		if(beanstashobj.containsKey("roastery")){bs.roastery = beanstashobj.getString("roastery");}
		
		bs.roasting = "";
		if(beanstashobj.containsKey("roasting")){bs.roasting = beanstashobj.getString("roasting");}
		
		bs.roastName = "";
		if(beanstashobj.containsKey("roastName")){bs.roastName = beanstashobj.getString("roastName");}
		
		bs.roastOrigin = "";
		if(beanstashobj.containsKey("roastOrigin")){bs.roastOrigin = beanstashobj.getString("roastOrigin");}
		
		if(beanstashobj.containsKey("shareTime")){bs.shareTime = beanstashobj.getDate("shareTime");}else{	
			bs.shareTime = DateDatHelper.getDummyDate();
		}
		
		bs.useWeight = 0.0;
		
		
		bs.uuid = beanstashobj.getString("uuid");
		bs.userid = beanstashobj.getString("userId");
		// time falls back to the moment of conversion.
		bs.time = new Date();
		if(beanstashobj.containsKey("time")){bs.time = beanstashobj.getDate("time");}
		
		bs.variety = "";
		if(beanstashobj.containsKey("variety")){bs.variety = beanstashobj.getString("variety");}
		
		bs.status = beanstashobj.getString("status");
		
		bs.weight = 0.0;
		if(beanstashobj.containsKey("weight")){bs.weight = beanstashobj.getDouble("weight");}
		
		
		ParseFile beanPhotoFile = beanstashobj.getParseFile("photo");
		bs.photo = "";
		bs.smallPhoto = "";
		String beanPhotoUrl = "";
		String beanSmallPhotoUrl = "";
		
		// The stored photo gets the ImageAdapter remote header prefix, while the raw URL is kept
		// for the download job; an absent file leaves both empty.
		if (beanPhotoFile != null) {

			   beanPhotoUrl = beanPhotoFile.getUrl();
			   bs.photo = ImageAdapter.add_remote_header() + beanPhotoFile.getUrl();

		}
		
		
		ParseFile beanSmallPhotoFile = beanstashobj.getParseFile("smallPhoto");
		if (beanSmallPhotoFile != null) {			
			
			   beanSmallPhotoUrl = beanSmallPhotoFile.getUrl();			   
			   bs.smallPhoto = ImageAdapter.add_remote_header() + beanSmallPhotoFile.getUrl();

		}
		
		
		// Checks the uuid again right before saving. If a row already exists, bs is not saved, but
		// the event and the photo job below still run with this unsaved copy.
		BeanStashEntity remote_bs = BeanStashEntityDBHelper.getBeanStashEntityByUUID(beanstashobj.getString("uuid"));
		
		if(remote_bs == null){
			bs.save();
		}
		
		// The list refresh is posted after the save above.
		EventBus.getDefault().post(new UpdateListEvent());
		
		
		Log.i(tag, "Converted beanstash parse to sugar");

		// Queues the photo fetch by local id and uuid with the raw URLs; empty strings are passed
		// when a file is absent.
		PhotoDownloadHelper.addPhotoJob(privezaDatatype.beanstash, bs.getId(), bs.uuid, beanPhotoUrl, beanSmallPhotoUrl);
		
	}
	
	
	/**
	 * Pages with setSkip until a page returns fewer than 1000 rows. For example 2300 objects take
	 * pages of 1000, 1000 and 300; exactly 2000 take a third, empty query before stopping.
	 */
	private static List<ParseObject> getAllBeanStashObjects(String userid) throws ParseException{
		
		int offset = 0;
		final int limit = 1000;
		List<ParseObject> resList = new ArrayList<ParseObject>();
		
		while(true){
			ParseQuery<ParseObject> query = ParseQuery.getQuery("beanStash");
			query.setLimit(limit);
			query.setSkip(offset);
			query.whereEqualTo("userId", userid);
			List<ParseObject> beanstashobjs = query.find();
			
			resList.addAll(beanstashobjs);
			
			if(beanstashobjs.size() != limit){
				break;
			}
			
			offset = offset + limit;			
			
		}
		
		
		return resList;
		
	}

	
	
	
}
