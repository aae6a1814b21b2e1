// Stand-in for the legacy portlet API, which no registry serves: an action URL of the current page, with the
// action and parameters URL-encoded.
package org.apache.jetspeed.portlet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PortletURI
{
    private final StringBuffer url;
    private char separator = '?';

    public PortletURI(String pageUrl)
    {
        url = new StringBuffer(pageUrl);
    }

    public void addAction(String name)
    {
        addParameter("action", name);
    }

    public void addParameter(String name, String value)
    {
        url.append(separator).append(encode(name)).append('=').append(encode(value));
        separator = '&';
    }

    public String toString()
    {
        return url.toString();
    }

    /** @return the text URL-encoded in UTF-8; null gives an empty text */
    public static String encode(String text)
    {
        try
        {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
