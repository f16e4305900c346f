/*
 * A Realm model read through getters; getName and getUrl return the name and url fields as stored,
 * and the empty constructor lets Realm create instances.
 */
package com.dalnolia.model;

import io.realm.RealmObject;

/**
 * A radio station. Field names are the JSON keys of the catalogue.
 */
public class Radio extends RealmObject {

    private String id;
    private String name;
    private String image;
    private String url;
    private String status;

    public Radio() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
