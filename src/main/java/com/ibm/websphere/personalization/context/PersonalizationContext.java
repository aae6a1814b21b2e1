package com.ibm.websphere.personalization.context;

import com.ibm.websphere.personalization.RequestContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the personalization context of the current request.
 */
public class PersonalizationContext
{
    private static final String ATTRIBUTE = RequestContext.class.getName();
    private static final ThreadLocal<RequestContext> current = new ThreadLocal<RequestContext>();

    private PersonalizationContext() {}

    /**
     * Gets the request's context, made on first use, and binds it to the current thread.
     */
    public static RequestContext getRequestContext(HttpServletRequest request)
    {
        // The context is cached in the request under the class name, so every caller within one
        // request shares the same instance.
        RequestContext context = (RequestContext)request.getAttribute(ATTRIBUTE);
        if (context == null)
        {
            context = new RequestContext(request);
            request.setAttribute(ATTRIBUTE, context);
        }
        // The context is bound on every call, including reuse of a cached one, so the no-argument
        // lookup on this thread returns it.
        current.set(context);
        return context;
    }

    /**
     * @return the context bound to the current thread, or null when none is
     */
    public static RequestContext getRequestContext()
    {
        return current.get();
    }
}
