// Stand-in portal: the part of the legacy portlet container that hands a JSP page its portlet
// request and response. Wraps every request and response of the webapp.
package standin;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portlet.PortletWindow;

public class PortletFilter extends HttpFilter
{
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
        throws IOException, ServletException
    {
        String windowId = PortalData.get().getWindow().toString();
        chain.doFilter(new Request(request), new Response(response, request.getRequestURI(),
            "ns_" + windowId.replaceAll("[^A-Za-z0-9_]", "_") + "_"));
    }

    /** The portlet request: mode and window state from the parameters mode and windowState. */
    static class Request extends HttpServletRequestWrapper implements PortletRequest
    {
        Request(HttpServletRequest request)
        {
            super(request);
        }

        public String getMode()
        {
            String mode = getParameter("mode");
            return mode != null ? mode : "view";
        }

        public PortletWindow getWindow()
        {
            String state = getParameter("windowState");
            return new PortletWindow(PortalData.get().getWindow(), state != null ? state : "normal");
        }

        public Client getClient()
        {
            String agent = getHeader("User-Agent");
            boolean microsoft = agent != null && (agent.contains("MSIE") || agent.contains("Trident"));
            return new Client(microsoft ? "Microsoft" : null);
        }
    }

    /** The portlet response: action URLs of the current page, names in the window's namespace. */
    static class Response extends HttpServletResponseWrapper implements PortletResponse
    {
        private final String pageUrl;
        private final String namespace;

        Response(HttpServletResponse response, String pageUrl, String namespace)
        {
            super(response);
            this.pageUrl = pageUrl;
            this.namespace = namespace;
        }

        public PortletURI createURI()
        {
            return new PortletURI(pageUrl);
        }

        public String encodeNamespace(String name)
        {
            return namespace + name;
        }
    }
}
