/*
 * Pairs a stored Parse record for a coffee shot with its photo URL.
 */
package com.garravio.profile.coffeeshot;

import com.parse.ParseObject;

public class CoffeeShotObject {
    public ParseObject coffeeshot;
    public String url_photo;
    public CoffeeShotObject(ParseObject obj, String url) {
        coffeeshot = obj;
        url_photo = url;
    }
}
