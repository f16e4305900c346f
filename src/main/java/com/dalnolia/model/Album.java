/*
 * A Realm model read through getters only; getName returns title_album, and Realm needs the public
 * no-argument constructor to build instances.
 */
package com.dalnolia.model;

import io.realm.RealmObject;

/**
 * A catalogue album. Field names are the JSON keys of the catalogue.
 */
public class Album extends RealmObject {

    private String id;
    private String title_album;
    private String production_id;
    private String image;
    private String isNew;
    private String status;
    private String post_date;

    public Album() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return title_album;
    }

    public String getImage() {
        return image;
    }
}
