package com.ibm.websphere.personalization.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells the writing direction of a locale.
 */
public class BidiUtil
{
    /** right-to-left languages; iw and ji are the old codes of he and yi */
    private static final List<String> RTL_LANGUAGES = Arrays.asList("ar", "he", "iw", "fa", "ur", "yi", "ji");

    private BidiUtil() {}

    /**
     * @return true when the locale's language is written right to left
     */
    public static boolean isBidi(Locale locale)
    {
        // A null locale counts as left to right. Only the language code is compared, so ar_EG and
        // ar_SA are both bidi.
        return locale != null && RTL_LANGUAGES.contains(locale.getLanguage());
    }
}
