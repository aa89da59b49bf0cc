// Stand-in for Simple-Facebook's Permission (old API): the permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {
    PUBLIC_PROFILE, USER_FRIENDS;

    public enum Type {
        READ, PUBLISH
    }
}
