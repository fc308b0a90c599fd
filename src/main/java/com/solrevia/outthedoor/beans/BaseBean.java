/*
 * Gives every bean subclass a toJson that serializes the instance's declared fields with a fresh
 * Gson.
 */
package com.solrevia.outthedoor.beans;

import com.google.gson.Gson;

public class BaseBean {

    public String toJson() {
        return new Gson().toJson(this);
    }
}
