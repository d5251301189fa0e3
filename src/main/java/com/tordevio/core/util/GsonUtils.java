/*
 * Wraps one shared Gson instance so the app converts between JSON text, Gson trees and objects
 * with the same settings.
 */
package com.tordevio.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import org.json.JSONObject;

@SuppressWarnings("all")
public class GsonUtils {

  /**
   * Lets NaN and infinite float or double values be written instead of making serialization throw.
   */
  public static Gson mGson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

  /**
   * 将json String转化成具体对象
   */
  public static <T> T fromJson(String json, Class<T> clazz) {
    return mGson.fromJson(json, clazz);
  }

  public static <T> T fromJson(JsonElement jsonElement, Class<T> clazz) {

    return mGson.fromJson(jsonElement, clazz);

  }

  public static <T> T fromJson(String str, Type type) {
    return mGson.fromJson(str, type);
  }

  /**
   * 获取JsonObject对象
   */
  public static JsonObject getJsonFromObject(Object object) {
    // Throws IllegalStateException if the object serializes to anything but a JSON object, such as
    // an array or null.
    return mGson.toJsonTree(object).getAsJsonObject();
  }

  public static String toJson(Object object) {
    String gsonString = "";
    // org.json objects use their own toString and not Gson reflection.
    if (object instanceof JSONObject) {
      gsonString = object.toString();
    } else {
      gsonString = mGson.toJson(object);
    }
    return gsonString;
  }

  public static JsonElement toJsonTree(Object object) {
    return mGson.toJsonTree(object);
  }
}
