package com.priveza.newrecipe;

import com.priveza.feed.BrewprintFeed;

/** Sticky: the feed brewprint that RecipeNewActivity shows. */
public class BrewprintStickyEvent {
    public BrewprintFeed brewprintFeed;

    public BrewprintStickyEvent(BrewprintFeed brewprintFeed) {
        this.brewprintFeed = brewprintFeed;
    }
}
