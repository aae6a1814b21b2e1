package com.ibm.websphere.personalization.util;

/**
 * Shortens and escapes text for output in pages.
 */
public class PathUtil
{
    private static final String ELLIPSIS = "...";

    private PathUtil() {}

    /**
     * Cuts text longer than max characters to max characters, the last of them an ellipsis.
     */
    public static String shortenPath(String text, int max)
    {
        // Null and text that already fits come back as they are.
        if (text == null || text.length() <= max)
        {
            return text;
        }
        // With max 10, a 20-character text becomes its first 7 characters plus the ellipsis. A max
        // below 3 still yields the full ellipsis, which is longer than max.
        return text.substring(0, Math.max(0, max - ELLIPSIS.length())) + ELLIPSIS;
    }

    /**
     * Escapes text to stand inside a quoted JavaScript string in a script block.
     */
    public static String javascriptEscape(String text)
    {
        // Text must not be null. Every character is copied or mapped exactly once.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '\\' : sb.append("\\\\"); break;
                case '\'' : sb.append("\\'"); break;
                case '"' : sb.append("\\\""); break;
                case '\n' : sb.append("\\n"); break;
                case '\r' : sb.append("\\r"); break;
                // Escaping < keeps a closing script tag inside the text from ending the
                // surrounding script block.
                case '<' : sb.append("\\u003c"); break;
                default : sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes text to stand in HTML text and quoted attributes.
     */
    public static String htmlEscape(String text)
    {
        // Text must not be null. Each character is mapped once, so one call never re-escapes its
        // own output; escaping already escaped text turns &amp; into &amp;amp;.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&' : sb.append("&amp;"); break;
                case '<' : sb.append("&lt;"); break;
                case '>' : sb.append("&gt;"); break;
                case '"' : sb.append("&quot;"); break;
                case '\'' : sb.append("&#39;"); break;
                default : sb.append(c);
            }
        }
        return sb.toString();
    }
}
