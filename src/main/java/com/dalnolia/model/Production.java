/*
 * A Realm model like Album, read through getters; getName returns production_name, and the empty
 * constructor lets Realm create instances.
 */
package com.dalnolia.model;

import io.realm.RealmObject;

/**
 * A catalogue production company. Field names are the JSON keys of the catalogue.
 */
public class Production extends RealmObject {

    private String id;
    private String production_name;
    private String image;
    private String status;

    public Production() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return production_name;
    }

    public String getImage() {
        return image;
    }
}
