/*
 * A plain holder that Gson fills by field name. It has getters but no setters, so keys missing
 * from the answer leave false or null.
 */
package com.jalvoto.activity;

/**
 * The update server's answer, read from its JSON keys success, update and url.
 */
public class UpdateDao {
    boolean success;
    boolean update;
    String url;

    public boolean isSuccess() {
        return success;
    }

    public boolean isUpdate() {
        return update;
    }

    public String getUrl() {
        return url;
    }
}
