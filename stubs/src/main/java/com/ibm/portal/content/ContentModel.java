// Stand-in for the portal API, which no registry serves: the portal's pages, found by their ids.
package com.ibm.portal.content;

import com.ibm.portal.ModelException;
import com.ibm.portal.ObjectID;

import java.util.HashMap;
import java.util.Map;

public class ContentModel
{
    private final Map<ObjectID, ContentPage> pages = new HashMap<ObjectID, ContentPage>();

    public void addPage(ContentPage page)
    {
        pages.put(page.getObjectID(), page);
    }

    /** The stand-in model is its own locator. */
    public ContentModel getLocator()
    {
        return this;
    }

    /**
     * @return the page with that id, or null when there is none
     * @throws ModelException when no id is given
     */
    public ContentPage findByID(ObjectID id) throws ModelException
    {
        if (id == null)
        {
            throw new ModelException("No page id given");
        }
        return pages.get(id);
    }

    /**
     * @throws ModelException when no page is given
     */
    public ContentPage getLayoutModel(ContentPage page) throws ModelException
    {
        if (page == null)
        {
            throw new ModelException("No page given");
        }
        return page;
    }
}
