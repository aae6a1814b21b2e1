package com.ibm.websphere.personalization;

import javax.servlet.http.HttpServletRequest;

/**
 * The personalization context of one request: whose request it is.
 */
public class RequestContext
{
    private final String userId;

    public RequestContext(HttpServletRequest request)
    {
        // The user is read once here and stays fixed for the life of this context, even if the
        // request later changes.
        this.userId = request.getRemoteUser();
    }

    /**
     * @return the user the request runs for, or null when nobody is logged in
     */
    public String getUserId()
    {
        return userId;
    }
}
