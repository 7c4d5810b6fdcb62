/*
 * Response that keeps data as a raw Gson JsonObject instead of a typed class.
 */
package com.briteto.roamtool.rt.entity;

import com.google.gson.JsonObject;

public class stopGameEntity extends baseEntity {
    public JsonObject data;
}
