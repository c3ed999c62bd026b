package com.valnerio.helpdesk.utility;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.entity.Tag;

import java.util.List;
import java.util.Map;

/**
 * Turns custom field options and tags into the texts of the property rows.
 */
public class PropertyUtils {
    private static final String TAG = "PropertyUtils";

    /** Tag names joined by ", ". */
    public static String extractTagContent(List<Tag> tags) {
        StringBuilder sb = new StringBuilder();
        if (tags != null) {
            for (Tag tag : tags) {
                if (!TextUtils.isEmpty(tag.name)) {
                    sb.append(sb.length() == 0 ? "" : ", ").append(tag.name);
                }
            }
        }
        return sb.toString();
    }

    /** Field types the user types in; the others are picked from a dialog. */
    public static boolean isTextProperty(String type) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case "text":
            case "textarea":
            case "number":
            case "decimal":
            case "currency":
            case "email":
            case "ip":
            case "mobile_phone":
            case "phone":
            case "regexp":
            case "url":
                return true;
            default:
                return false;
        }
    }

    /** The options (name, value) of a select field; null when the JSON does not parse. */
    public static List<NameValue> parsingPriority(String json) {
        return GsonUtils.parsingToListT(json, NameValue[].class);
    }

    /** The options of a multi-select field as raw maps, so flags beside name and value are kept. */
    public static List<Map<String, Object>> parsingCustomMultiOption(String json) {
        try {
            return GsonUtils.getGsonUtils().fromJson(json, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            return null;
        }
    }

    /** The default value of a multi-select field: the values of the options marked "default", joined by ",". */
    public static String replaceCustomMultiOption(List<Map<String, Object>> options) {
        StringBuilder sb = new StringBuilder();
        if (options != null) {
            for (Map<String, Object> option : options) {
                if (Boolean.TRUE.equals(option.get("default")) && option.get("value") != null) {
                    sb.append(sb.length() == 0 ? "" : ",").append(option.get("value"));
                }
            }
        }
        return sb.toString();
    }
}
