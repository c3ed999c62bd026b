/*
 * Process-wide cache of custom field definitions for tickets, users and user groups, plus a keyed
 * store of TicketFields lists. init creates the containers and asks ConfigService for each kind
 * not yet loaded. The asynchronous callback appends the fields and sets that kind's loaded flag.
 * Getters hand out deep copies made by serialisation, so changes to a result do not reach the
 * cache. clearCache empties everything and resets the flags so the next init fetches again, and
 * because all state is static the singleton instance only routes calls.
 */
package com.valnerio.helpdesk.cache;

import android.text.TextUtils;

import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.CustomFieldResult;
import com.valnerio.helpdesk.entity.TicketFields;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFieldCache {
    private static final String TAG = CustomFieldCache.class.getSimpleName();
    private static final CustomFieldCache OUR_INSTANCE;
    static {
        OUR_INSTANCE = new CustomFieldCache();
    }

    /**
     * Null until init runs; a getter called before then copies null and returns null.
     */
    private static List<CustomField> ticketCustomFields;
    private static List<CustomField> userCustomFields;
    private static List<CustomField> groupCustomFields;
    /**
     * Held by SoftReference, so the garbage collector may drop a list under memory pressure while
     * its key stays in the map.
     */
    private static Map<String, SoftReference<List<TicketFields>>> ticketCaches;
    /**
     * Set only by a successful callback, so a failed request leaves the flag false and the next
     * init asks again. A success with no fields still sets it, and the empty result stands until
     * clearCache.
     */
    private static boolean isGetTicketField;
    private static boolean isGetUserField;
    private static boolean isGetGroupField;

    private CustomFieldCache() {
    }

    public static CustomFieldCache getInstance() {
        return OUR_INSTANCE;
    }

    public static void init() {
        getInstance().initCustomFields();
    }



    /*************************************************
     * method
     **************************************************/
    private void initCustomFields() {
        if (ticketCustomFields == null) {
            ticketCustomFields = new ArrayList<>();
        }

        if (userCustomFields == null) {
            userCustomFields = new ArrayList<>();
        }

        if (groupCustomFields == null) {
            groupCustomFields = new ArrayList<>();
        }

        if (ticketCaches == null) {
            ticketCaches = new HashMap<>();
        }

        if(!isGetTicketField){
            getTicketCustomField();
        }

        if(!isGetUserField){
            getUserCustomField();
        }

        if(!isGetGroupField){
            getGroupCustomField();
        }
    }

    private void getGroupCustomField() {
        ConfigService.getInstance().requestCustomField("user_group", 1,
                0, "", new EweiCallBack.RequestListener<CustomFieldResult>() {

                    @Override
                    public void requestInfo(CustomFieldResult t, boolean isSuccess,
                                            boolean isNet) {
                        if (isSuccess && !isGetGroupField) {
                            isGetGroupField = true;
                            if ((t != null && t.customFields.size() > 0)) {
                                // Results are appended only by the first successful request, so a
                                // second one without clearCache in between adds nothing.
                                groupCustomFields.addAll(t.customFields);
                            }
                        }
                    }
                });
    }

    private void getUserCustomField() {
        ConfigService.getInstance().requestCustomField("user", 1, 0, "",
                new EweiCallBack.RequestListener<CustomFieldResult>() {
                    @Override
                    public void requestInfo(CustomFieldResult t, boolean isSuccess,
                                            boolean isNet) {
                        if (isSuccess && !isGetUserField) {
                            isGetUserField = true;
                            if ((t != null && t.customFields.size() > 0)) {
                                userCustomFields.addAll(t.customFields);
                            }
                        }
                    }
                });
    }

    private void getTicketCustomField() {
        ConfigService.getInstance().requestCustomField("ticket",
                1, 0, "",
                new EweiCallBack.RequestListener<CustomFieldResult>() {
                    @Override
                    public void requestInfo(CustomFieldResult t, boolean isSuccess,
                                            boolean isNet) {
                        if (isSuccess && !isGetTicketField) {
                            isGetTicketField = true;
                            if ((t != null && t.customFields.size() > 0)) {
                                ticketCustomFields.addAll(t.customFields);
                            }
                        }
                    }
                });
    }

    public static List<TicketFields> getTicketFields(String key) {
        if (ticketCaches == null) {
            ticketCaches = new HashMap<String, SoftReference<List<TicketFields>>>();
        }
        if (ticketCaches.containsKey(key)) {
            // A key whose list was reclaimed still passes containsKey, so null comes back both for
            // unknown keys and for cleared references. Callers must then rebuild the list and put
            // it again.
            List<TicketFields> t = ticketCaches.get(key).get();
            return t;
        } else {
            return null;
        }
    }

    public static void putTicketField(String key,
                                      List<TicketFields> datas) {
        // Empty keys and null or empty lists are not stored. The caller's list object itself is
        // referenced, not copied, so later changes to it show in the cache.
        if (TextUtils.isEmpty(key) || datas == null || datas.size() == 0) {
            return;
        }
        if (ticketCaches == null) {
            ticketCaches = new HashMap<String, SoftReference<List<TicketFields>>>();
        }
        SoftReference<List<TicketFields>> soft = new SoftReference<>(datas);
        ticketCaches.put(key, soft);
    }

    /**
     * Each call serialises and deserialises the whole list, so every call pays for a full copy.
     */
    public List<CustomField> getTicketFields() {
        return depCopy(ticketCustomFields);
    }

    public boolean isGetTicketField() {
        return isGetTicketField;
    }

    public List<CustomField> getUserFields() {
        return depCopy(userCustomFields);
    }

    public List<CustomField> getGroupFields() {
        return depCopy(groupCustomFields);
    }


    public boolean isGetUserField() {
        return isGetUserField;
    }

    public boolean isGetGroupField() {
        return isGetGroupField;
    }


    public static void clearCache(){
        // The lists are emptied, not set to null, so getters afterwards return empty copies until
        // init reloads them.
        if (ticketCustomFields != null) {
            ticketCustomFields.clear();
            isGetTicketField = false;
        }
        if (userCustomFields != null) {
            userCustomFields.clear();
            isGetUserField = false;
        }

        if (groupCustomFields != null) {
            groupCustomFields.clear();
            isGetGroupField = false;
        }

        if(ticketCaches != null){
            ticketCaches.clear();
            // getTicketFields, putTicketField and initCustomFields each recreate the map when it
            // is null.
            ticketCaches = null;
        }
    }
    /**
     * Makes a deep copy by round-tripping through Java serialisation, so every element must be
     * Serializable. Any failure is only logged and yields null, and a null input also returns
     * null.
     */
    public static <T> List<T> depCopy(List<T> datas) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<T> result = null;
        try {
            ObjectOutputStream o = new ObjectOutputStream(out);
            o.writeObject(datas);
            ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(in);
            result = (List<T>) oi.readObject();

        } catch (Exception ex) {
            LogUtils.i(TAG, "depCopy: " + ex.toString());
        }
        return result;
    }
}
