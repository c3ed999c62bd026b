package com.valnerio.helpdesk.constants;

/**
 * Regular expressions of the input and link checks.
 */
public class PatternValue {
    /** The asset page link put in tickets and QR codes: .../#/outside_access/asset?providerId=..&uuid=.. */
    public static final String PATTERN_ASSET_URL = "^https?://[^\\s?#]+/#/outside_access/asset\\?providerId=[^&\\s]+&uuid=[^&\\s]+$";
    public static final String PATTERN_URL = "^(https?|ftp)://[^\\s/?#]+[^\\s]*$";
    /** A sub-domain prefix: letters and digits, inner hyphens. */
    public static final String PATTERN_DOMAIN = "^[a-zA-Z0-9]+(-[a-zA-Z0-9]+)*$";
    public static final String PATTERN_EMAIL = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
    /** A mainland mobile number. */
    public static final String PATTERN_MOBILE = "^1[3-9]\\d{9}$";
    /** A fixed-line number, with optional area code and extension. */
    public static final String PATTERN_TELEPHONE = "^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$";
    /** Printable ASCII without spaces. */
    public static final String PATTERN_PASSWORD = "^[\\x21-\\x7e]+$";
}
