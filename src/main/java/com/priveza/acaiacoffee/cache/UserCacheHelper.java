/*
 * Read-through cache of user profiles. getUserData returns a local UserCache row when one exists
 * and starts a background thread that refetches the profile and overwrites its name and icon;
 * otherwise it fetches the profile synchronously and stores a new row. The fetch posts the target
 * user id and the account token as a UTF-8 form to the profile endpoint and parses the reply as
 * JSON into a ProfileObject.
 */
package com.priveza.acaiacoffee.cache;

import android.content.Context;
import android.util.Log;

import com.priveza.acaiacoffee.entities.UserCache;
import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.GlobalSettings;
import com.priveza.utility.ServerAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserCacheHelper {

	public static final String tag = "usercachehelper";

	
	/**
	 * Returns null only when no row exists and the remote fetch or save throws. On a cache hit the
	 * caller gets the current row, so a name or icon change shows only after the background
	 * refresh has saved it.
	 */
	public static UserCache getUserData(String userid, Context ctx){
		
		UserCache uc = getUserCacheById(userid);
		
		
		if(uc != null){
			Log.i(tag, "User cache got from local");
			updateProfileCacheInBackground(userid, GlobalSettings.getAccount(ctx).second);
			return uc;
		}	
	
		
		try {
			Log.i(tag, "User cache got from remote");
			// The request runs on the calling thread and blocks until the reply arrives.
			ProfileObject pfo = getUserProfileBlocking(userid, GlobalSettings.getAccount(ctx).second);
			
			uc = new UserCache();
			uc.userid = pfo.userid;
			uc.username = pfo.name;
			uc.usericon = pfo.icon;
			uc.save();
			 
			return uc;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		

	
	}
	
	
	
	
	/**
	 * Reloads the row by id inside the thread; any failure there, including a failed fetch, is
	 * printed and dropped, leaving the old row unchanged.
	 */
	private static void updateProfileCacheInBackground(final String target_userid, final String usrtoken){
		
		new Thread(){
			
			public void run(){
				
				try {
					
					UserCache uc = getUserCacheById(target_userid);
					
					ProfileObject pfo = getUserProfileBlocking(target_userid, usrtoken);
					
					uc.username = pfo.name;
					uc.usericon = pfo.icon;
					
					uc.save();
					
				} catch(Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}.start();
		
	}
	
	
	
	
	
	
	private static ProfileObject getUserProfileBlocking(String target_userid, String usrtoken) throws Exception {


		HttpClient client = new DefaultHttpClient();		
		String url = Constants.url + ServerAPI.CMD_GET_PROFILE;
 		HttpPost post = new HttpPost(url);
 		HttpResponse response;
 		HttpEntity resEntity;
 		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
 		String responseMsg = null;
 		
	
		nameValuePairs.add(new BasicNameValuePair("target_userid", target_userid));
 		nameValuePairs.add(new BasicNameValuePair("usrtoken", usrtoken));

 		
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			response = client.execute(post);
			resEntity = response.getEntity(); 

			// With no entity, responseMsg stays null and the JSON parse below throws.
			if (resEntity != null) {

				InputStream instream = resEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				responseMsg = sb.toString();
				


			}


		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (ParseException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (IllegalStateException e){
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on success and on each rethrown error, so the client is shut down before the
			// body is parsed.
			client.getConnectionManager().shutdown();
		}


		JSONObject resobj = new JSONObject(responseMsg);

		ProfileObject pfo = new ProfileObject(resobj);

		return pfo;
		
	}
	
	
	/**
	 * Returns the first matching row, or null when none matches.
	 */
	private static UserCache getUserCacheById(String userid){
		
		// The id is passed as a bound argument, not spliced into the SQL.
		List<UserCache> caches = UserCache.findWithQuery(UserCache.class, "select * from " + UserCache.getTableName(UserCache.class) + " where userid=?",userid);

		
		if (caches.size() > 0) {		
			return caches.get(0);
		}

		return null;
	}
	
}
