/*
 * Builds the JSONObject in doInBackground from the text given to the constructor, ignoring the
 * execute parameters; the result arrives as a plain Object that receivers cast back after checking
 * for null.
 */
package com.dalnolia.helper;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a server answer into a JSONObject off the main thread. The result handed to
 * onPostExecute is null when the text is not a JSON object.
 */
public class JsonParseTask extends AsyncTask<Object, Object, Object> {

    private final String text;

    public JsonParseTask(String text) {
        this.text = text;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
