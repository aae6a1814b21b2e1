package com.ibm.websphere.personalization.ui.tag;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Adds its body as a named property to the enclosing picker URL tag.
 */
public class PickerPropertyTag extends BodyTagSupport
{

	private static final Logger log = LogFactory.getLog(PickerPropertyTag.class);
	private String _name = null;

    public PickerPropertyTag()
    {
        super();
    }

    /**
     * The name of the property to set
     * 
     * @pzn-attribute 
     */
	public String getName() 
	{
		return _name;
	}
	public void setName(String name)
	{
		_name = name;
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
		if (getName() == null)
		{
			throw new JspException("The property must have a valid name");
		}

		// The body is buffered so doEndTag can read it as this property's value.
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * @see javax.servlet.jsp.tagext.BodyTag#doAfterBody()
	 */
	public int doAfterBody()
	{
		// The body is evaluated only once.
		return SKIP_BODY;
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException
	{
		// no body content is set when the tag body is empty
		String bodyValue = getBodyContent() != null ? getBodyContent().getString() : null;
		// An empty body leaves no body content, so no property is added at all, not even an empty
		// one.
		if (bodyValue != null)
		{
			PersonalizationPickerUrlTag uriTag = findParentPickerTag();
			if (log.isDebugEnabled())
			{
				log.debug("doEndTag", "adding property to picker tag", 
					new String[] {getName(), bodyValue});
			}
			uriTag.addProperty(getName(), bodyValue);
		}
		return EVAL_PAGE;
	}

	/**
	 * @return the enclosing picker URL tag, or null if there is none
	 */
	protected PersonalizationPickerUrlTag findParentPickerTag()
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PickerPropertyTag.class.getName(), "findParentPickerTag");
		}
		// Searches up through the enclosing tags, not only the direct parent, so this tag may sit
		// inside other tags within the picker tag.
		PersonalizationPickerUrlTag parentTag = (PersonalizationPickerUrlTag)findAncestorWithClass(
			this, PersonalizationPickerUrlTag.class);
		
		if (log.isEntryExitEnabled())
		{
			log.exiting(PickerPropertyTag.class.getName(), "findParentPickerTag", parentTag);
		}
		return parentTag;

	}

}
