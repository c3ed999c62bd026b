package com.valnerio.helpdesk.utility;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson exclusion strategy that skips any field, in any class, whose name matches one of the given
 * keys; no class is ever skipped as a whole.
 */
public class ExclusionField implements ExclusionStrategy {

    private String[] keys;

    public ExclusionField(String[] keys) {
        this.keys = keys;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        // Compares exactly and case-sensitively against the declared Java field name; keys must
        // not be null.
        for(String key: keys) {
            if(key.equals(field.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
