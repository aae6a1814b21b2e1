package com.ibm.websphere.personalization.ui.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInPortal;

/**
 * Starts the stand-in portal once, with the shipped data file, and fetches JSP pages that the
 * tests write into its webapp folder.
 */
final class PortalPages
{
    /**
     * The window id's hashCode as decimal text. The editor tag uses it as xmlId and in its session
     * key.
     */
    static final String WINDOW_HASH = Integer.toString("Z7_CURRENT_WINDOW".hashCode());

    private static File webapp;
    private static int port;
    private static int pages;

    private PortalPages() {}

    /** @return the page's output, which must be served with status 200 */
    static String page(String jsp, String... headers) throws Exception
    {
        return fetch(200, jsp, headers);
    }

    /** @return the error report of a page that must fail, its quotes unescaped */
    static String failure(String jsp) throws Exception
    {
        return fetch(500, jsp).replace("&#39;", "'");
    }

    /**
     * Synchronized because the portal start, the webapp folder and the page counter are shared by
     * all tests.
     */
    private static synchronized String fetch(int status, String jsp, String... headers) throws Exception
    {
        // Started on the first fetch and kept for the whole run. The actual port is read back from
        // the connector after start.
        if (webapp == null)
        {
            webapp = Files.createTempDirectory("pzn-pages").toFile();
            port = StandInPortal.start(webapp.getPath(), "stubs/portal.properties", 0).getConnector().getLocalPort();
        }
        // Each page gets a new file name, so a page compiled earlier is never served in its place.
        String name = "page" + (++pages) + ".jsp";
        // Every page starts with the pzn taglib declaration, so tests write only the tags.
        Files.write(new File(webapp, name).toPath(),
            ("<%@ taglib uri=\"urn:pzn-authoring-tags\" prefix=\"pzn\" %>" + jsp).getBytes(StandardCharsets.UTF_8));
        HttpURLConnection con = (HttpURLConnection)new URL("http://localhost:" + port + "/wps/" + name).openConnection();
        for (int i = 0; i < headers.length; i += 2)
        {
            con.setRequestProperty(headers[i], headers[i + 1]);
        }
        // The status is checked first, because a failing page has its body on the error stream,
        // not the input stream.
        assertEquals(status, con.getResponseCode());
        try (InputStream in = status == 200 ? con.getInputStream() : con.getErrorStream())
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;)
            {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** @return the decoded query parameters of a URL, in their order */
    static Map<String, String> query(String url) throws Exception
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Everything after the first ? is parsed. With no ?, the whole URL is split into pairs.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&"))
        {
            String[] nameValue = pair.split("=", 2);
            // Every pair must contain =. Splitting at most once keeps any further = inside the
            // value.
            params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        return params;
    }
}
