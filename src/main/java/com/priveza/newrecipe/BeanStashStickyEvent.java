package com.priveza.newrecipe;

import com.priveza.feed.BeanStashFeed;

/** Sticky: the feed bean stash that ViewBeanStashActivity shows. */
public class BeanStashStickyEvent {
    public BeanStashFeed beanStashFeed;

    public BeanStashStickyEvent(BeanStashFeed beanStashFeed) {
        this.beanStashFeed = beanStashFeed;
    }
}
