/*
 * Builds the URL that opens a personalization editor for a rule or content spot, in create, edit
 * or view mode. The tag setters fill the type, mode, default name, parent uuid and embedded flag,
 * and createUrl then runs. createUrl first moves any rule XML held in the loadFromXML property
 * into the session. It then has generateEvent turn the tag state into a semicolon-separated event
 * string. That event goes either into a portlet action URI (internal) or into the query data of a
 * portal URL aimed at the picker page's portlet control (external). writeContent prints the
 * result, or "#" when no URL came back.
 */
package com.ibm.websphere.personalization.ui.tag;

import com.ibm.portal.ObjectID;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cm.RepositoryProperties;
import com.ibm.websphere.personalization.util.GlobalSessionAttributeManager;
import com.ibm.wps.command.CommandException;
import com.ibm.wps.engine.RunData;
import com.ibm.wps.util.CreateUrlCommand;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;

public class PersonalizationEditorUrlTag extends PersonalizationAuthoringUrlTag {

    public static final String COPYRIGHT = 
    "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
    "(C) Copyright Example Corp. 2001, 2004 - " +
    "All Rights reserved. US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Example Corp.";
	
	private static final Logger log = LogFactory.getLog(PersonalizationEditorUrlTag.class);
	
	/**
	 * Null selects the generic node type in getPznType and is rejected in create mode.
	 */
	private String editorType = null;
	/**
	 * Any value other than "create" or "edit", including the default, takes the view branch of
	 * generateEvent.
	 */
	private String mode = "view";
	private String defaultName = null;
	private String parentUuid = null;
	/**
	 * When true, generateEvent switches the picker type to "embed" and uses the embedded resource
	 * ids.
	 */
	private boolean isEmbedded = false;
	
	/**
	 * The editor always works on a single item.
	 */
	protected boolean isMultiSelect() {
		return false;
	}

	/**
	 * No selection is demanded at this level; generateEvent checks for a selected item itself,
	 * mode by mode.
	 */
	protected boolean isSelectionRequired() {
		return false;
	}

	/**
	 * The item uuid is held as the base class's selected item, so every getSelectedItem check in
	 * generateEvent sees it.
	 */
	public String getItemUuid() {
		return getSelectedItem();
	}

	public void setItemUuid(String itemUuid) {
		setSelectedItem(itemUuid);
		
	}
	
	public void addProperty(String aName, String aValue) {
	    super.addProperty(aName, aValue);
	}
	
	/**
	 * Maps a short editor type to a node type, e.g. "rule" gives
	 * "jcr/node#ibmpersonalization:rule" and null gives "jcr/node". Any other string is passed
	 * through unchanged.
	 */
	protected String getPznType(String editorType) {
	    String deliveryType = null;
        if ("rule".equals(editorType)) {
            deliveryType = "jcr/node#ibmpersonalization:rule";
        } else if ("contentSpot".equals(editorType)) {
            deliveryType = "jcr/node#ibmpersonalization:contentSpot";
        } else if (editorType == null) {
            deliveryType = "jcr/node";
        } else {
            deliveryType = editorType;
        }
        return deliveryType;
	}
	
	/**
	 * Joins the fields with backslash-escaped semicolons, unlike the plain ";" that ends each
	 * event entry. For type "jcr/node", a null workspace and path "abc" it yields
	 * jcr/node\;\;\;\;abc\; and for a null path it yields jcr/node\;\;\;/\;\; with "/" as the
	 * location.
	 */
	protected String generateCmReference(String type, String workspace, String path) {
	    StringBuffer ref = new StringBuffer();
	    ref.append(type).append("\\;");    // type
	    ref.append((workspace != null ? workspace : "")).append("\\;");
	    ref.append("\\;");
	    if (path != null) {
	        ref.append("\\;").append(path);
	    } else {
	        ref.append("/\\;");
	    }
	    ref.append("\\;");
	    return ref.toString();
	}
	
	/**
	 * Builds "key=value;" entries. For example, create mode with type "rule", not embedded, and
	 * null workspace and parent gives
	 * rsbr/id=newResource;rsbr/pth=jcr/node\;\;\;/\;\;;rsbr/typ=jcr/node#ibmpersonalization:rule;rmtInvk=true;
	 * and then any descriptor entries.
	 */
	protected String generateEvent() throws JspException {
		StringBuffer eventBuffer = new StringBuffer();
	    
	    String resourceType = null;
	    
	    if ("create".equals(mode)) {
	        // Create needs a type, because rsbr/typ is built from it below.
	        if (editorType == null) {
	            throw new JspException("When creating an item, the type attribute must be specified as 'rule' or 'contentSpot'");
	        }
	        if (isEmbedded()) {
	            // This changes the tag's own picker type as a side effect, which later URL
	            // building sees.
	            setPickerType("embed");
	            resourceType = "newEmbeddedResource";
	            eventBuffer.append("rsbr/id=").append(resourceType).append(";");
	            if ("rule".equals(editorType)) {
	                resourceType = getPznType(null);
	                eventBuffer.append("rsbr/pth=").append(generateCmReference(resourceType, getWorkspace(), null)).append(";");
	            } else {
	                // An embedded create accepts only "rule"; for any other type the exception
	                // ends the call before the buffer is used.
	                throw new JspException("When creating an embedded item, the type attribute must be specified as 'rule'");
	            }
	        } else {
	            resourceType = "newResource";
	            eventBuffer.append("rsbr/id=").append(resourceType).append(";");
	            resourceType = getPznType(null);
	            // The path is always given the generic node type, with parentUuid as the place to
	            // create in, or the root if it is null; the item's real type goes into rsbr/typ.
	            eventBuffer.append("rsbr/pth=").append(generateCmReference(resourceType, getWorkspace(), parentUuid)).append(";");
	        }
	        resourceType = getPznType(editorType);
	        eventBuffer.append("rsbr/typ=").append(resourceType).append(";");
	        if (this.defaultName != null) {
	            // The default name is added as given, without encoding.
	            eventBuffer.append("defaultName=").append(this.defaultName).append(";");
	        }
	    } else if ("edit".equals(mode)) {
	        if (isEmbedded()) {
	            setPickerType("embed");
	            resourceType = "editEmbeddedResource";
	            eventBuffer.append("rsbr/id=").append(resourceType).append(";");
	            // The XML marker is the value createUrl put in place of the raw XML. It takes
	            // precedence over a selected uuid when both are present.
	            String xmlToLoad = getProperties().getProperty("loadFromXML");
	            if ((getSelectedItem() == null) && (xmlToLoad == null)) {
	                throw new JspException("When editing an embedded item, a uuid OR rule xml must be specified");
	            } else if (xmlToLoad != null) {
	                // The xmlId property carries the window hash under which createUrl stored the
	                // XML in the session.
	                eventBuffer.append("loadFromXML=pzn.loadFromXML.session;xmlId=").append(getProperties().getProperty("xmlId")).append(";");
	                resourceType = getPznType(editorType);
	                eventBuffer.append("rsbr/typ=").append(resourceType).append(";");
	                resourceType = getPznType(null);
	                eventBuffer.append("rsbr/pth=").append(generateCmReference(resourceType, getWorkspace(), null)).append(";");
	            } else {
	                resourceType = getPznType(editorType);
	                eventBuffer.append("rsbr/pth=").append(generateCmReference(resourceType, getWorkspace(), getSelectedItem())).append(";");
	            }
	        } else {
	            resourceType = "editResource"; 
	            eventBuffer.append("rsbr/id=").append(resourceType).append(";");
	            if (getSelectedItem() == null) {
	                throw new JspException("When editing an item, a uuid of an item must be specified");
	            } else {
	                resourceType = getPznType(editorType);
	                eventBuffer.append("rsbr/pth=").append(generateCmReference(resourceType, getWorkspace(), getSelectedItem())).append(";");
	            }
	        }
	    } else {
	        // View is the fallback for every unrecognised mode and needs a selected item.
	        resourceType = "viewResource";
	        if (getSelectedItem() == null) {
	            throw new JspException("When viewing an item, a uuid of an item must be specified");
	        }
	        eventBuffer.append("rsbr/id=").append(resourceType).append(";");
	        resourceType = getPznType(editorType);
	        eventBuffer.append("rsbr/pth=").append(generateCmReference(resourceType, getWorkspace(), getSelectedItem())).append(";");
	    }
	    
	    if (getPickerRoot() != null) {
	        eventBuffer.append("visibleRoot=").append(getPickerRoot()).append(";");
	    }
	    
	    if (getVocabularyContext() != null) {
	        // Only the vocabulary context is run through StringEncoder; the picker root is
	        // appended raw.
	        eventBuffer.append("pzn.vocabularyContext=").append(new StringEncoder().encode(getVocabularyContext())).append(";");
	    }
	    
	    // This flag is added in every mode.
	    eventBuffer.append("rmtInvk=true;");
	    
	    if (getDescriptor() != null) {
	        // The descriptor can add its own entries to the same buffer, after all fixed entries.
	        getDescriptor().apply(new EventStringBufferContextWrapper(eventBuffer));
	    }
		
		return eventBuffer.toString();
	}
	
    /**
     * "#" is written when createUrl returns null, which happens when the external URL command
     * fails or yields a blank URL.
     */
    protected void writeContent(PageContext ctx, String bodyContent) throws JspException, IOException {
        String url = createUrl(getPortletRequest(ctx), getPortletResponse(ctx));
        if (url != null) {
            ctx.getOut().write(url);
        } else {
            ctx.getOut().write("#");
        }
    }
    
    /**
     * With no response, only the external path works; an internal tag would make
     * generateInternalUrl throw IllegalArgumentException.
     */
    public String createUrl(PortletRequest aRequest) throws JspException {
        return createUrl(aRequest, null);
    }
	
    public String createUrl(PortletRequest aRequest, PortletResponse aResponse) throws JspException {
        String theUrl = "";
        
        //rule xml handed over through the loadFromXML property
        String controllerData = getProperties().getProperty("loadFromXML");
        // This must run before generateEvent, which reads the replaced loadFromXML property. The
        // session key is the class name plus the portlet window's hash code, and the same hash is
        // sent as xmlId so the editor can find the stored XML.
        if (controllerData != null) {
            //save it in the session
            GlobalSessionAttributeManager.setAttribute(aRequest.getSession(),
                    PersonalizationEditorUrlTag.class.getName() + aRequest.getWindow().hashCode(), controllerData);
            addProperty("loadFromXML", "pzn.loadFromXML.session");
            addProperty("xmlId", Integer.toString(aRequest.getWindow().hashCode()));
        }
        
        String event = generateEvent();
        // The callback check runs after the event is built, so mode and type errors are reported
        // first. A blank but non-null name passes here and is caught in generateExternalUrl.
        if (!isInline() && (getFunctionName() == null)) {
        	throw new JspException("Javascript callback function must be specified");
        }
        
        if (isInternal()) {
            theUrl = generateInternalUrl(aResponse, event);
        } else {
            theUrl = generateExternalUrl(aRequest, event, this.getDescriptor());
        }
        return theUrl;
    }
    
    
    /**
     * The event travels as parameter "eb" on a portlet action "raEvent" in the current portlet.
     */
    protected String generateInternalUrl(PortletResponse aResponse, String event) {
        if (log.isEntryExitEnabled())
            log.entering(PersonalizationEditorUrlTag.class.getName(), "generateInternalUrl", new Object[]{event});
        String theUrl = null;
        if (aResponse != null) {
            PortletURI theURI = aResponse.createURI();
            theURI.addAction("raEvent");
            theURI.addParameter("eb", event);
            theUrl = theURI.toString();
        } else {
            throw new IllegalArgumentException("Response cannot be null for an internal inline picker");
        }
        if (log.isEntryExitEnabled()) 
            log.exiting(PersonalizationEditorUrlTag.class.getName(), "generateInternalUrl", theUrl);
        return theUrl;
    }
        
    /**
     * Errors are logged and give a null URL rather than an exception. The picker page and portlet
     * ids come from repository properties for the request locale, and the control id is looked up
     * on that page.
     */
    protected String generateExternalUrl(PortletRequest aRequest, String event, IPickerDescriptor descriptor) {
        if (log.isEntryExitEnabled())
            log.entering(PersonalizationEditorUrlTag.class.getName(), "generateExternalUrl", new Object[]{event});
        
        // create url
        String theUrl = null;
        try {
            RunData theRunData = RunData.from(aRequest);
            CreateUrlCommand theCommand = new CreateUrlCommand();
            RepositoryProperties theProps = new RepositoryProperties(aRequest.getLocale());
            ObjectID thePickerPageOid = convertToObjectID(theProps.getString("pickerPageOid"));
            theCommand.setRunData(theRunData);
            //point the url at the picker page and the picker portlet's control on it
            theCommand.setContentNode(thePickerPageOid);
            ObjectID thePickerPortletOid = convertToObjectID(theProps.getString("pickerPortletOid"));
            ObjectID thePickerControlOid = getControlOidFromPage(aRequest, thePickerPageOid, thePickerPortletOid);
            theCommand.setLayoutNode(thePickerControlOid);
            // Opens the picker portlet with the access check turned off and in solo window state.
            theCommand.setPacCheck("NoCheck");
            theCommand.setPortletWindowState("Solo");
            //if this is an inline request, set to inline
            theCommand.setNewWindow(!isInline());
            
            // Every tag property becomes query data, including the loadFromXML marker and xmlId
            // set in createUrl.
            for (Iterator propertiesIter = getProperties().keySet().iterator(); propertiesIter.hasNext();) {
                String propName = (String)propertiesIter.next();
                String propValue = getProperties().getProperty(propName);
                theCommand.addQueryData(propName, propValue);
            }
            theCommand.addQueryData("urlAction", "editor");
            theCommand.addQueryData("eb", event);
            theCommand.addQueryData("p", convertToString(getControlOid(aRequest)));
            if (!isInline()) {
                // A blank name throws NullPointerException, which the RuntimeException handler
                // below logs, so the method returns null.
                if ((getFunctionName() == null) || (getFunctionName().trim().length() == 0)) {
                    throw new NullPointerException("The functionName attribute must be specified for picker requests opened in a new window");
                }
                theCommand.addQueryData("func", getFunctionName());
                // add a parm to indicate that this is opened in a new window
                theCommand.addQueryData("nw","1");
                // if the function name is specified then this IS NOT an in line request so ignore actId
            } else {
                // In inline mode actId is always added, even when it is null or blank; the missing
                // id is only reported in the debug log.
                if (((getActionId() == null) || (getActionId().trim().length() == 0))
                        && (log.isDebugEnabled())) {
                    log.debug("generateUrl", "warning, this is an inline request and no action id was specified, you will not be notified of the items new UUID");
                }
                theCommand.addQueryData("actId", getActionId());
            }

            // add originating and current task descriptions
            if (getOriginatingTaskDescription() != null) {
                theCommand.addQueryData("oTd",getOriginatingTaskDescription());
            }
            if (getCurrentTaskDescription() != null) {
                theCommand.addQueryData("cTd",getCurrentTaskDescription());
            }

            // add the mode to the params
            if (aRequest.getMode() != null) {
                theCommand.addQueryData("m", aRequest.getMode().toString());
            } 
            // The descriptor is applied to the command too, so it can add query parameters as well
            // as event entries.
            if (descriptor != null)
                descriptor.apply(new CommandParameterWrapper(theCommand));
            theCommand.execute();
            StringWriter theWriter = new StringWriter();
            theCommand.getURL().write(theWriter);
            theUrl = theWriter.toString();
            
            // A blank URL is treated as no URL, so writeContent falls back to "#".
            if (theUrl != null && theUrl.trim().length() == 0)
                theUrl = null;
            
        } catch (CommandException ce) {
            log.error(PersonalizationEditorUrlTag.class.getName(), "generateExternalUrl", "can't create url", ce);
        } catch (RuntimeException re) {
            log.error(PersonalizationEditorUrlTag.class.getName(), "generateExternalUrl", "can't create url", re);
        }
        if (log.isEntryExitEnabled())
            log.exiting(PersonalizationEditorUrlTag.class.getName(), "generateExternalUrl", theUrl);
        return theUrl;

    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }
    
    public void setMode(String mode) {
        this.mode = mode;
    }
    
    public void setType(String editorType) {
        this.editorType = editorType;
    }
    
    public void setParentUuid(String aParentUuid) {
        this.parentUuid = aParentUuid;
    }
    
    /**
     * Read by generateEvent to choose between the embedded and the normal resource ids.
     */
    public boolean isEmbedded() {
        return isEmbedded;
    }
    
    public void setEmbedded(boolean isEmbedded) {
        this.isEmbedded = isEmbedded;
    }    

}
