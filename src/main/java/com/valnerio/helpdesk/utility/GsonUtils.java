/*
 * Wraps one lazily created Gson instance, configured for "yyyy-MM-dd HH:mm:ss" dates, and uses it
 * to parse response bodies into objects, into lists built from arrays, or into a status-plus-list
 * envelope. A JsonSyntaxException is logged and turned into null rather than thrown. The class
 * also joins string lists with commas and splits such text back into a list.
 */
package com.valnerio.helpdesk.utility;

import android.text.TextUtils;

import com.valnerio.helpdesk.entity.ResultObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@NBSInstrumented
public class GsonUtils {
    private static final String TAG = GsonUtils.class.getSimpleName();

    /**
     * Shared by every method here and by LogUtils; getGsonUtils builds it on first use.
     */
    private static Gson gsonUtils;

    public static Gson getGsonUtils() {
        if (gsonUtils == null) {
            gsonUtils = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        }
        return gsonUtils;
    }

    public static <T> T parsingHttpToT(String body, Class<T> classOfT) {
        T data = null;
        try {
            data = (T) NBSGsonInstrumentation.fromJson(getGsonUtils(), body, classOfT);
        } catch (JsonSyntaxException e) {
            LogUtils.i(TAG, "parsingHttpToT: " + e.toString());
        }
        return data;
    }

    /**
     * Returns a mutable ArrayList copy of the parsed array, or null when parsing failed or
     * produced no array.
     */
    public static <T> List<T> parsingToListT(String body, Class<T[]> typeClass) {
        T[] data = null;
        try {
            data = (T[]) NBSGsonInstrumentation.fromJson(getGsonUtils(), body, typeClass);
        } catch (JsonSyntaxException e) {
            LogUtils.i(TAG, "parsingHttpToT: " + e.toString());
        }
        if (data != null) {
            List<T> temp = new ArrayList<T>(Arrays.asList(data));
            return temp;
        } else {
            return null;
        }
    }

    /**
     * Parses in two passes. The first reads the envelope with result as an untyped Object; the
     * second serializes result back to JSON and parses that as typeClass. Example:
     * {"status":"0","result":[...]} yields status "0" and the list. Null is returned when the
     * status is null, when result is missing, or when either pass fails.
     */
    public static <T> ResultObject<List<T>> parsingHttpResultToList(String body, Class<T[]> typeClass) {
        T[] data = null;
        ResultObject<List<T>> re = null;
        String status = "";
        TypeToken<ResultObject<Object>> type = new TypeToken<ResultObject<Object>>() {
        };
        try {
            ResultObject<Object> temp = (ResultObject<Object>) NBSGsonInstrumentation.fromJson(getGsonUtils(), body, type.getType());
            if (temp != null && temp.status!= null) {
                if(!TextUtils.isEmpty(temp.status)){
                    status = temp.status;
                }
                if (temp.result != null) {
                    String jsonString = GsonUtils.toJson(temp.result);
                    data = (T[]) NBSGsonInstrumentation.fromJson(GsonUtils.getGsonUtils(), jsonString, typeClass);
                }
            }
        } catch (JsonSyntaxException e) {
            LogUtils.i(TAG, e.toString());
            return null;
        }
        if (data != null) {
            List<T> temp = new ArrayList<T>(Arrays.asList(data));
            re = new ResultObject<>();
            re.status = status;
            re.result = temp;
            return re;
        } else {
            return null;
        }
    }

    /**
     * Joins with commas and no spaces, e.g. ["a","b"] gives "a,b", while a null or empty list
     * gives "". An element that itself contains a comma comes back from getDataList as separate
     * items.
     */
    public static String setDataList(List<String> data){

        if(data != null && data.size() > 0){
            StringBuilder stringBuilder = new StringBuilder();
            boolean isFirst = true;
            for(String string : data){
                if(isFirst){
                    isFirst = false;
                }else{
                    stringBuilder.append(",");
                }
                stringBuilder.append(string);
            }
            return stringBuilder.toString();
        }else{
            return "";
        }
    }

    public static List<String> getDataList(String data){

        if(TextUtils.isEmpty(data)){
            return new ArrayList<>();
        }else{
            // split drops trailing empty strings; "" is handled above, so setDataList's ""
            // round-trips to an empty list.
            String[] dataArray = data.split(",");
            List<String> stringList = new ArrayList<>();
            for(String item : dataArray){
                stringList.add(item);
            }
            return stringList;
        }
    }

    public static String toJson(Object src) {
        return NBSGsonInstrumentation.toJson(getGsonUtils(), src);
    }
}
