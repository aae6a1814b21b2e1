// Stand-in for the portal API, which no registry serves: the data of the request being served.
package com.ibm.wps.engine;

import javax.servlet.http.HttpServletRequest;

public class RunData
{
    private final HttpServletRequest request;

    private RunData(HttpServletRequest request)
    {
        this.request = request;
    }

    public static RunData from(HttpServletRequest request)
    {
        return new RunData(request);
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }
}
