// Stand-in for the portal API, which no registry serves: gives the portal's models.
package com.ibm.wps.model;

import com.ibm.portal.content.ContentModel;

import org.apache.jetspeed.portlet.PortletRequest;

import standin.PortalData;

public class ModelUtil
{
    private final ContentModel contentModel;

    private ModelUtil(ContentModel contentModel)
    {
        this.contentModel = contentModel;
    }

    /** @return the models of the portal that serves the request */
    public static ModelUtil from(PortletRequest request)
    {
        return new ModelUtil(PortalData.get().getContentModel());
    }

    public ContentModel getContentModel()
    {
        return contentModel;
    }
}
