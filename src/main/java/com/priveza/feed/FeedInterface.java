package com.priveza.feed;

import java.util.Date;

/** One row of the feed; the merged feed is sorted on createdDate. */
public class FeedInterface {
    public Date createdDate;
}
