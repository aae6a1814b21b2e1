package com.ibm.websphere.personalization.util;

import javax.servlet.http.HttpSession;

/**
 * Keeps values in the user's HTTP session under their plain names, so that every portlet of the
 * same user can read them.
 */
public class GlobalSessionAttributeManager
{
    private GlobalSessionAttributeManager() {}

    /**
     * The name is used unchanged, so it replaces any earlier value of that name. A null value
     * removes the attribute.
     */
    public static void setAttribute(HttpSession session, String name, Object value)
    {
        session.setAttribute(name, value);
    }
}
