/*
 * Runs Base64.decode with the DEFAULT flags in doInBackground and returns the byte array as a
 * plain Object, so receivers must cast it back to byte[].
 */
package com.dalnolia.helper;

import android.os.AsyncTask;
import android.util.Base64;

/**
 * Decodes one Base64 part of the sync answer off the main thread. onPostExecute receives the
 * decoded bytes, the text of a JSON array.
 */
public class ByteParseTask extends AsyncTask<Object, Object, Object> {

    private final String text;

    public ByteParseTask(String text) {
        this.text = text;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
