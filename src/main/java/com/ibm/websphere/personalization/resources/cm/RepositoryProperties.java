package com.ibm.websphere.personalization.resources.cm;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The repository's object ids and the display names of its nodes for one locale, from the
 * <code>RepositoryStrings</code> bundle beside this class.
 */
public class RepositoryProperties
{
    private static final String BUNDLE = "com.ibm.websphere.personalization.resources.cm.RepositoryStrings";
    private static final String NODE_NAME_PREFIX = "nodeName.";

    private final ResourceBundle bundle;

    public RepositoryProperties(Locale locale)
    {
        // Falls back through the locale chain to the base bundle. It throws
        // MissingResourceException when no bundle of this name exists.
        bundle = ResourceBundle.getBundle(BUNDLE, locale);
    }

    /**
     * @throws MissingResourceException when the bundle has no such key
     */
    public String getString(String key)
    {
        return bundle.getString(key);
    }

    /**
     * @return the display name of a node name for the locale, or the name itself when the bundle
     *         names none
     */
    public String getNodeName(String name)
    {
        // Display names sit under the prefix, e.g. nodeName.rules for rules. containsKey also
        // finds keys of parent bundles in the chain.
        return bundle.containsKey(NODE_NAME_PREFIX + name) ? bundle.getString(NODE_NAME_PREFIX + name) : name;
    }
}
