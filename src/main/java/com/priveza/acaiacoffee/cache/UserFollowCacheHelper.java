/*
 * Keeps a local set of followed user ids as UserFollowCache rows: look up a row by id, add one
 * only when absent, and delete every row for an id.
 */
package com.priveza.acaiacoffee.cache;

import android.util.Log;

import com.priveza.acaiacoffee.entities.UserFollowCache;

import java.util.List;

public class UserFollowCacheHelper {

	public final static String tag = "UserFollowCacheHelper";
	
	
	public static UserFollowCache getUserFollowCacheById(String target_user_id){
		
		List<UserFollowCache> caches = UserFollowCache.findWithQuery(UserFollowCache.class, "select * from " + UserFollowCache.getTableName(UserFollowCache.class) + " where targetuserid=?",target_user_id);

		
		if (caches.size() >= 1) {		
			return caches.get(0);
		}

		return null;
		
	}
	
	
	public static void addUserFollowCache(String targetuserid){
		Log.i(tag, "add follow cache " + targetuserid);
		
		// Adding an id that already has a row does nothing and saves nothing.
		if(getUserFollowCacheById(targetuserid) == null){	
			UserFollowCache uf = new UserFollowCache();
			uf.targetuserid = targetuserid;
			uf.save();
			
		}
		
	}
	
	public static void deleteUserFollowCache(String targetuserid){
		
		Log.i(tag, "delete follow cache " + targetuserid);
		UserFollowCache ufc = getUserFollowCacheById(targetuserid);
		if(ufc != null){
			// Re-queries all matches rather than deleting only the row found above, so duplicate
			// rows for the same id are all removed in one call.
			List<UserFollowCache> caches = UserFollowCache.findWithQuery(UserFollowCache.class, "select * from " + UserFollowCache.getTableName(UserFollowCache.class) + " where targetuserid=?",targetuserid);
			
			for(int i=0; i!= caches.size(); i++){
				
				caches.get(i).delete();
				
			}
			
		}
		
	}
	
	
}
