package com.priveza.acaiauseractivity;

/** Field and values of the Parse class "Activity". */
public class UserActivity {
    public static final class type {
        public static final String field_name = "type";
        public static final String field_val_like = "like";
        public static final String field_val_comment = "comment";
        public static final String field_val_follow = "follow";
    }
}
