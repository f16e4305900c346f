/*
 * A Realm model like Album, read through getters; getName returns singer_name, and the empty
 * constructor lets Realm create instances.
 */
package com.dalnolia.model;

import io.realm.RealmObject;

/**
 * A catalogue singer. Field names are the JSON keys of the catalogue.
 */
public class Artist extends RealmObject {

    private String id;
    private String singer_name;
    private String image;
    private String isNew;
    private String status;

    public Artist() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return singer_name;
    }

    public String getImage() {
        return image;
    }
}
