/*
 * Static helpers over the local FeedCache table: look up a row by idkey, delete all rows, or
 * insert a new row with counts.
 */
package com.priveza.acaiacoffee.cache;

import com.priveza.acaiacoffee.entities.FeedCache;

import java.util.List;

public class FeedCacheHelper {

	public static FeedCache getFeedCacheById(String idkey) {
		
		
		List<FeedCache> fcs = FeedCache.findWithQuery(FeedCache.class, "select * from " + FeedCache.getTableName(FeedCache.class) + " where idkey=?",idkey);

		
		if (fcs.size() >= 1) {		
			return fcs.get(0);
		}

		return null;
		
		
		
	}

	
	
	
	public static void clearAllFeedCaches() {

		FeedCache.deleteAll(FeedCache.class);

	}
	
	

	/**
	 * Saves without checking for an existing idkey, so a second call adds another row, and
	 * getFeedCacheById then returns whichever comes first.
	 */
	public static FeedCache addFeedCache(String idkey, int likecount, int commentcount) {

		FeedCache fc = new FeedCache();
		fc.idkey = idkey;
		fc.likecount = likecount;
		fc.commentcount = commentcount;
		fc.if_like = false;
		fc.save();

		return fc;

	}
	

	
}
