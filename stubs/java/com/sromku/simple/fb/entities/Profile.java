// Stand-in for Simple-Facebook's Profile entity: a Facebook user by id.
package com.sromku.simple.fb.entities;

public class Profile {
    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
