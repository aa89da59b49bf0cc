package com.priveza.acaiacoffee.newfeed;

import com.priveza.feed.FeedInterface;

/** The load-more footer at the end of the feed. */
public class LoadMoreFeed extends FeedInterface {
}
