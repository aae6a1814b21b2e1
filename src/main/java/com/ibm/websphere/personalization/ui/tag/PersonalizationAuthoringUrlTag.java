package com.ibm.websphere.personalization.ui.tag;

import com.ibm.portal.ModelException;
import com.ibm.portal.ObjectID;
import com.ibm.portal.content.ContentModel;
import com.ibm.portal.content.ContentPage;
import com.ibm.portal.content.ControlLocator;
import com.ibm.portal.serialize.SerializationException;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.wps.composition.elements.Control;
import com.ibm.wps.model.ModelUtil;
import com.ibm.wps.pe.pc.legacy.core.PortletUtils;
import com.ibm.wps.services.serialize.SerializationMgr;
import com.ibm.wps.util.CreateUrlCommand;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/**
 * Provides the base functionality for all of the Personalization authoring pickers.
 * <br>
 * There are attributes common to all of the action tags, including an action id.  
 * All of the action tags write a string.
 */
public abstract class PersonalizationAuthoringUrlTag extends BodyTagSupport {

    /**
     * Constant text only; nothing in this class reads it.
     */
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final Logger log = LogFactory.getLog(PersonalizationAuthoringUrlTag.class);
    
    /**
     * Configured roots that trim to this name are treated as "no root", so the picker starts at
     * the top of the tree.
     */
    private static final String ROOT_NODE_NAME = "ROOT" ;
    
    /**
     * Cached by getDescriptor and replaced on every doStartTag, so attribute changes between tag
     * uses take effect.
     */
    private IPickerDescriptor _descriptor = null ;
    private String _pickerType = null ;
    private String _pickerRoot  = null ;
    private String _outputType = null ;
    private String _collectionType = null ;
    private String _selectedItem = null ;
    private String _workspace = null ;
    private String _vocabularyContext = null ;
    /**
     * Never null by default, so addProperty works without setProperties; setProperties(null) would
     * make addProperty throw.
     */
    private Properties _extraProperties = new Properties() ;
    private String _cancelActionId = null ;
    private String _actionId = null ;
    /**
     * Pickers are inline unless the page sets inline="false".
     */
    private boolean _inline = true ;
    private String _functionName = null ;
    private boolean _internal = false ;
    private String _originatingTask = null ;
    private String _currentTask = null ;
    private String availableLibraries = null;
    private String currentLibrary = null;
    
    protected abstract boolean isSelectionRequired() ;
    protected abstract boolean isMultiSelect();
    
    protected abstract void writeContent( PageContext context, String label )
        throws JspException, IOException ;

    /**
     * Provides a wrapper that allows commands to be populated from a tag's context
     *
     */
    protected static class CommandParameterWrapper implements IContext {

        /**
         * Write-only adapter: values put here become query parameters on this command.
         */
        private CreateUrlCommand _command = null ;
        
        public CommandParameterWrapper( CreateUrlCommand command ) {
            _command = command ;
        }
        
        public Object get(Object key) throws KeyTypeNotSupportedException {
            throw new UnsupportedOperationException( "Cannot read data from the query data" );
        }

        public void put(Object key, Object value) throws KeyTypeNotSupportedException {
            // Only String keys are accepted; null keys get a NullPointerException, other types a
            // KeyTypeNotSupportedException.
            if ( key instanceof String ) {
                if ( value instanceof String ) {
                    _command.addQueryData((String)key,(String)value);
                }
                else if ( value instanceof String [] ) {
                    // Arrays are joined with commas into one parameter, e.g. {"a","b","c"} becomes
                    // "a,b,c"; an empty array adds an empty value.
                    String values[] = (String[]) value;
                    StringBuffer buffer = new StringBuffer();
                    if ( values.length > 0 ) {
                        buffer.append(values[0]);
                    }
                    for ( int i=1; i<values.length; i++ ) {
                        buffer.append(",");
                        buffer.append(values[i]);
                    }
                    _command.addQueryData((String)key,buffer.toString());
                }
                else if ( value != null ) {
                    // A null value is silently ignored, unlike in the event wrapper, where it
                    // throws.
                    throw new UnsupportedOperationException( "The value must be a string or array of strings" );
                }
            }
            else if ( key == null ) {
                throw new NullPointerException( "Key must not be null" );
            } else {
                throw new KeyTypeNotSupportedException( key.getClass() );
            }
        }

        public void reset() {
            // do nothing
        }

        /**
         * Keys are never kept, so this is always empty.
         */
        public Iterator getKeys() {
            return Collections.EMPTY_LIST.iterator();
        }
    }
    
    /**
     * Provides a wrapper that writes a tag's context as encoded key=value pairs into an event buffer
     *
     */
    protected static class EventStringBufferContextWrapper implements IContext {

        private StringBuffer _event = null ;
        
        public EventStringBufferContextWrapper( StringBuffer buffer ) {
            _event = buffer ;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.websphere.personalization.ui.tag.IContext#get(java.lang.Object)
         */
        public Object get(Object key) throws KeyTypeNotSupportedException {
            throw new UnsupportedOperationException( "Cannot read data from the property map" );
        }

        /* (non-Javadoc)
         * @see com.ibm.websphere.personalization.ui.tag.IContext#put(java.lang.Object, java.lang.Object)
         */
        public void put(Object key, Object value) throws KeyTypeNotSupportedException {
            if ( key instanceof String ) {
                if ( value instanceof String ) {
                    // Each pair is written as encoded key=encoded value followed by ";", so the
                    // key and value text cannot break the separators.
                    _event.append(new StringEncoder().encode((String)key)).append("=").append(new StringEncoder().encode((String)value)).append(";");
                }
                else if ( value instanceof String [] ) {
                    String values[] = (String[]) value;
                    // Arrays repeat the key once per element, e.g. k={"a","b"} gives "k=a;k=b;";
                    // an empty array writes nothing.
                    for ( int i=0; i<values.length; i++ ) {
                        _event.append(new StringEncoder().encode((String)key)).append("=").append(new StringEncoder().encode(values[i])).append(";");
                    }
                }
                else {
                    // Unlike CommandParameterWrapper, a null value reaches this branch and throws.
                    throw new UnsupportedOperationException( "The value must be a string or array of strings" );
                }
            }
            else if ( key == null ) {
                throw new NullPointerException( "Key must not be null" );
            } else {
                throw new KeyTypeNotSupportedException( key.getClass() );
            }
        }

        /* (non-Javadoc)
         * @see com.ibm.websphere.personalization.ui.tag.IContext#reset()
         */
        public void reset() {
        }

        /* (non-Javadoc)
         * @see com.ibm.websphere.personalization.ui.tag.IContext#getKeys()
         */
        public Iterator getKeys() {
            return Collections.EMPTY_LIST.iterator();
        }
    }

    /**
     * @return Returns the availableLibraries.
     */
    public String getAvailableLibraries() {
        return this.availableLibraries;
    }
    /**
     * @param availableLibraries The availableLibraries to set.
     */
    public void setAvailableLibraries(String availableLibraries) {
        // Blank or whitespace-only values are stored as null, so callers only need to test for
        // null.
        if ( availableLibraries != null && availableLibraries.trim().length() == 0 )
            this.availableLibraries = null;
        else
            this.availableLibraries = availableLibraries;
    }
    /**
     * @return Returns the currentLibrary.
     */
    public String getCurrentLibrary() {
        return this.currentLibrary;
    }
    /**
     * @param currentLibrary The currentLibrary to set.
     */
    public void setCurrentLibrary(String currentLibrary) {
        // Same blank-to-null rule as setAvailableLibraries.
        if ( currentLibrary != null && currentLibrary.trim().length() == 0 )
            this.currentLibrary = null;
        else
            this.currentLibrary = currentLibrary;
    }
    /**
     * Gets the current descriptor to use
     */
    protected IPickerDescriptor getDescriptor() {
        // Built lazily when doStartTag has not set one yet.
        if ( _descriptor == null ) {
            _descriptor = findDescriptorFromType();
        }
        return _descriptor ;
    }    
    protected void setDescriptor( IPickerDescriptor descriptor ) {
        _descriptor = descriptor ;
    }
    
    public String getPickerType() {
        return _pickerType;
    }

    public void setPickerType( String pickerType ) {
        _pickerType = pickerType;
    }

    public String getPickerRoot(){
        String root = null ;
        if ( _pickerRoot != null ) {
            // The tag value is first treated as a key into PersConfig ("pickerRoot.<value>"); when
            // no mapping exists, the value itself is used.
            root = PersConfig.getString("pickerRoot."+_pickerRoot,_pickerRoot);
        }
        // Reached only when _pickerRoot is null, so a null root stays null.
        if ( root == null ) {
            root = _pickerRoot ;
        }
        else if ( root.trim().length() == 0 || ROOT_NODE_NAME.equals(root.trim()) ) {
            root = null ;
        }
        return root ;
    }
    
    public void setPickerRoot( String pickerRoot ){
        _pickerRoot = pickerRoot ;
    }
    
    public String getCollectionType(){
        return _collectionType ;
    }
    
    public void setCollectionType( String collectionType ){
        _collectionType = collectionType ;
    }

    public String getOutputType(){
        return _outputType ;
    }
    
    public void setOutputType( String outputType ){
        _outputType = outputType ;
    }

    public String getWorkspace() {
        return _workspace ;
    }
    
    public void setWorkspace( String workspace ) {
        _workspace = workspace ;
    }

    public String getSelectedItem() {
        return _selectedItem ;
    }
    
    public void setSelectedItem( String selection ) {
        _selectedItem = selection ;
    }

    public String getVocabularyContext() {
        return _vocabularyContext ;
    }
    
    public void setVocabularyContext( String context ) {
        _vocabularyContext = context ;
    }
    
    public Properties getProperties() {
        return _extraProperties ;
    }
    
    public void setProperties( Properties properties ) {
        _extraProperties = properties ;
    }
    
    public void addProperty( String name, String value ){
        _extraProperties.setProperty(name,value);
    }

    /**
     * Gets the function name to invoke on the parent for this tag
     * @return the function name
     */
    public String getFunctionName() {
        return _functionName;
    }

    /**
     * Sets the function name to invoke on the parent after the operation completes
     * @param functionName the function name
     */
    public void setFunctionName( String functionName ) {
        _functionName = functionName;
    }
    
    /**
     * Gets the flag indicating whether this picker will be "inline" or not.
     * @return <code>true</code> for inline, <code>false</code> for "normal" behavior.
     */
    public boolean isInline() {
        return _inline;
    }
    
    /**
     * Sets the flag indicating whether this picker will be "inline" or not.
     * @param inline true for inline, false for "normal" behavior.
     */
    public void setInline( boolean inline ) {
        _inline = inline;
    }
    
    /**
     * Gets the cancel action id used for this picker in the output
     * @return the id to use, can be <code>null</code>
     */
    public String getCancelActionId() {
        return _cancelActionId;
    }
    
    /**
     * Sets the cancel action id used for this picker in the output
     * @param cancelActionId the id to use, can be <code>null</code>
     */
    public void setCancelActionId( String cancelActionId ) {
        _cancelActionId = cancelActionId;
    }
    
    /**
     * Gets the action id to show in the result output of the picker
     * @return the action id to display
     */
    public String getActionId() {
        return _actionId;
    }
    
    /**
     * Sets the action id to show in the result output of the picker
     * @param actionId the action id to use
     */
    public void setActionId(String actionId) {
        _actionId = actionId;
    }
    
    /**
     * Checks if this picker is "internal" only.
     * @return <code>true</code> if internal, otherwise <code>false</code>
     */
    public boolean isInternal() {
        return _internal;
    }
    
    /**
     * Sets if this picker is "internal" only.
     * @param internal <code>true</code> if internal, otherwise <code>false</code>
     */
    public void setInternal(boolean internal) {
        _internal = internal;
    }
    /**
     * Gets the current task description for the mode this picker is launching
     * @return the current task or <code>null</code> if none is set
     */
    public String getCurrentTaskDescription() {
        return _currentTask;
    }
    
    /**
     * Sets the current task description for the mode this picker is launching
     * @param currentTask the current task being performed by the picker
     */
    public void setCurrentTaskDescription(String currentTask) {
        _currentTask = currentTask;
    }

    /**
     * Gets the originating task for the mode this picker is launching
     * @return the originating task or <code>null</code> if none is set
     */
    public String getOriginatingTaskDescription() {
        return _originatingTask;
    }
    
    /**
     * Sets the originating task for the mode this picker is launching
     * @param originatingTask the task that contained this picker
     */
    public void setOriginatingTaskDescription(String originatingTask) {
        _originatingTask = originatingTask;
    }
    
    /**
     * Finds the picker descriptor based on the tag's settings.
     * @return the descriptor intended for the picker.
     */
    protected IPickerDescriptor findDescriptorFromType() {
        if (log.isEntryExitEnabled()) {
            log.entering(PersonalizationAuthoringUrlTag.class.getName(),"findDescriptorFromType",getPickerType()) ;
        }
        // Every branch assigns a descriptor, so the null check below never fails here; unknown
        // types go to GenericPicker.
        PersonalizationPickers.AbstractCommonPicker descriptor = null ;
        String type = getPickerType() ;
        if ( "contentRulesAndSpots".equals(type) ) {
            descriptor = new PersonalizationPickers.RulesAndContentSpots() ;
        }
        else if ( "contentRules".equals(type) ) {
            PersonalizationPickers.Rules localDesc = new PersonalizationPickers.Rules() ;
            localDesc.showAllContentRules() ;
            descriptor = localDesc ;
        }
        else if ( "actionRules".equals(type) ) {
            PersonalizationPickers.Rules localDesc = new PersonalizationPickers.Rules() ;
            localDesc.showActionRules() ;
            descriptor = localDesc ;
        }
        else if ( "profilerRules".equals(type) ) {
            PersonalizationPickers.Rules localDesc = new PersonalizationPickers.Rules() ;
            localDesc.showProfilers() ;
            descriptor = localDesc ;
        }
        else if ( "userResourceRules".equals(type) ) {
            PersonalizationPickers.Rules localDesc = new PersonalizationPickers.Rules() ;
            localDesc.showUserResourceRules() ;
            descriptor = localDesc ;
        }
        else if ( "profilersAndNavigationRules".equals(type) ) {
            PersonalizationPickers.Rules localDesc = new PersonalizationPickers.Rules() ;
            localDesc.showProfilersAndNavigationRules() ;
            descriptor = localDesc ;
        }
        else if ( "navigationRules".equals(type) ) {
            PersonalizationPickers.Rules localDesc = new PersonalizationPickers.Rules() ;
            localDesc.showNavigationRules() ;
            descriptor = localDesc ;
        }
        else if ( "rulesByOutputType".equals(type) ) {
            PersonalizationPickers.Rules localDesc = new PersonalizationPickers.Rules() ;
            // Depends on outputType already being set on the tag, since attributes are read at
            // this point.
            localDesc.showContentRulesByOutputType(getOutputType()) ;
            descriptor = localDesc ;
        }
        else if ( "rulesByCollectionType".equals(type) ) {
            PersonalizationPickers.Rules localDesc = new PersonalizationPickers.Rules() ;
            localDesc.showContentRulesByCollectionUuid(getCollectionType()) ;
            descriptor = localDesc ;
        }
        else if ( "contentSpots".equals(type) ) {
            descriptor = new PersonalizationPickers.ContentSpots() ;
        }
        else if ( "folders".equals(type) ) {
            descriptor = new PersonalizationPickers.Folders() ;
        }
        else if ( "resourceCollections".equals(type) ) {
            descriptor = new PersonalizationPickers.Collections() ;
        }
        else if ( "contentSelector".equals(type) ) {
            descriptor = new PersonalizationPickers.ContentSelectors() ;
        }
        else if ( "previewProfiles".equals(type) ) {
            descriptor = new PersonalizationPickers.PreviewProfiles() ;
        }
        else if ( "groups".equals(type) ) {
            descriptor = new PersonalizationPickers.Groups() ;
        }
        else if ( "embed".equals(type) ) {
            descriptor = new PersonalizationPickers.EmbeddedRules() ;
        }
        else {
            // Any unlisted type, including null, becomes a generic picker named by that type.
            descriptor = new PersonalizationPickers.GenericPicker( type ) ;
        }
        if ( descriptor != null ) {
            // The workspace is always passed on, even when null; selection and root are set only
            // when present.
            descriptor.setWorkspaceName(getWorkspace()) ;
            if ( getSelectedItem() != null ) {
                descriptor.setSelectedItem(getSelectedItem()) ;
            }
            String root = getPickerRoot() ;
            if ( root != null ) {
                descriptor.setPickerRootItem(root) ;
            }
            // Selection and multi-select rules come from the concrete subclass.
            descriptor.setSelectionRequired(isSelectionRequired()) ;
            descriptor.setMultiSelect(isMultiSelect());
        }
        if (log.isEntryExitEnabled()) {
            log.exiting(PersonalizationAuthoringUrlTag.class.getName(),"findDescriptorFromType",descriptor) ;
        }
        return descriptor ;
    }

    /**
     * Starts the tag, body content is buffered up.  Always returns EVAL_BODY_BUFFERED.
     * @return EVAL_BODY_BUFFERED
     * @throws JspException if the picker type is not recognized
     */
    public int doStartTag() throws JspException {
        // Rebuilt on each start so that tag reuse picks up the current attribute values.
        IPickerDescriptor descriptor = findDescriptorFromType() ;
        if ( descriptor == null ) {
            throw new JspException( "The picker type specified was not recognized" );
        }
        setDescriptor(descriptor) ;
        // The body is buffered so that doEndTag can use it as the label text.
        return EVAL_BODY_BUFFERED;
    }
    
    /**
     * Runs to handle buffered body content.  Just returns SKIP_BODY.
     * @return SKIP_BODY
     */
    public int doAfterBody() {
        return SKIP_BODY;
    }
    
    /**
     * Ends the tag, writing out output.
     * @return EVAL_PAGE
     * @throws JspException if encounters an IOException writing out data
     */
    public int doEndTag() throws JspException {
        // A tag with an empty or missing body has no BodyContent; its label becomes "".
        BodyContent body = getBodyContent() ;
        String label = null ;
        if ( body != null ) {
            label = body.getString() ;
        }
        else  {
            if ( log.isDebugEnabled() ) {
                log.debug("doEndTag","No body content for picker tag.  No label will be given.") ;
            }
            label = "" ;
        }
        try {
            writeContent(pageContext,label) ;
        }
        catch ( IOException e ) {
            log.throwing(PersonalizationAuthoringUrlTag.class.getName(),"doEndTag",e);
            // I/O failures are wrapped so that the JSP engine sees a JspException.
            throw new JspException(e) ;
        }
        return EVAL_PAGE;
    }

    protected PortletRequest getPortletRequest(PageContext context) {
        PortletRequest request = null;

        // In a legacy portlet container the page request is the portlet request itself; otherwise
        // it is looked up under the JSR 168 request attribute.
        if (context.getRequest() instanceof PortletRequest) {
            request = (PortletRequest) context.getRequest();
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug(
                    "getPortletRequest",
                    "PageContext's request is not a PortletRequest");
            }
                
            // May be null if that attribute is absent, and also when the attribute holds another
            // type than the expected one, the cast will throw.
            request =
                (PortletRequest) context.getRequest().getAttribute(
                    "javax.portlet.request");
        }

        return request;
    }

    protected PortletResponse getPortletResponse(PageContext context) {
        PortletResponse response = null;

        if (context.getResponse() instanceof PortletResponse) {
            response = (PortletResponse) context.getResponse();
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug(
                    "getPortletResponse",
                    "PageContext's response is not a PortletResponse");
            }
                
            // The response is looked up on the request's attributes, not the response's, as in the
            // JSR 168 convention.
            response =
                (PortletResponse) context.getRequest().getAttribute(
                    "javax.portlet.response");
        }

        return response;
    }    
    
	/**
	 * Returns the first control on the page whose portlet definition matches definitionOid, or
	 * null if the page or control is not found or the model fails.
	 */
	public static ObjectID getControlOidFromPage(PortletRequest request,ObjectID pageOid, ObjectID definitionOid) {
		ObjectID controlOid = null;
        try 
        {
        	// get the ContentModel
        	ContentModel contentModel = ModelUtil.from(request).getContentModel();
        	ContentPage contentPage = (ContentPage)contentModel.getLocator().findByID( pageOid );

        	if(contentPage != null)
        	{
        		// get the control locator of the page's layout model
        		ControlLocator cl = (ControlLocator) contentModel.getLayoutModel( contentPage ).getLocator();

        		for( Iterator iter = cl.findAllControls().iterator(); iter.hasNext(); )
                 {
                 		Control control = (Control) iter.next();
	            	 	if(log.isDebugEnabled()) log.debug("getControlOidFromPage", "check control definition", control.getPortletDefinition());

                 		// A null definitionOid throws NullPointerException here, and that is
                 		// caught below, giving null.
                 		if (definitionOid.equals(control.getPortletDefinition().getId())) {
                 			return control.getObjectID();
                 		}
                 }
        	}
        	else
        	{
        		if(log.isDebugEnabled()) log.debug("getControlOidFromPage", "unable to find the page for ID", pageOid);
        	}
		}
		catch (ModelException e) {
			log.error(PersonalizationAuthoringUrlTag.class.getName(),"getControlOidFromPage", "can't get navigation node OID for current portlet", e);
		}
        catch (RuntimeException re) {
            log.error(PersonalizationAuthoringUrlTag.class.getName(),"getControlOidFromPage", "can't get navigation node OID for current portlet", re);
        }
		return controlOid;
	}	
    
    /**
     * Returns null instead of throwing when the internal request or window is unavailable.
     */
    public static ObjectID getControlOid(PortletRequest request) {
        ObjectID controlOid = null;
        try {
            controlOid = PortletUtils.getInternalRequest(
                             request).getPortletWindow().getId();
        }
        catch (RuntimeException re) {
        	log.debug("getControlOid", "can't get control OID for current portlet", re);
        }
        
        return controlOid;
    }
    
    /**
     * Convert String format of an ObjectID to the object format itself
     * 
     * @param oid the ObjectId in the String format
     * @return the ObjectID form of the input in the String format
     */
    public static ObjectID convertToObjectID(String oid){
    	if(log.isEntryExitEnabled()) log.entering(PersonalizationAuthoringUrlTag.class.getName(), "convertToObjectID", new Object[] {oid} );
		// Deserializes from offset 0 of the string.
		ObjectID.Deserializer oidDeserial = (ObjectID.Deserializer) SerializationMgr.getSerialization()
				.getStringDeserializerFactory(oid, 0).getDeserializer(ObjectID.Deserializer.class);
		ObjectID objectID = null;
		
		try {
			// On failure the error is printed and null is returned.
			objectID = oidDeserial.readObjectID();
		} catch (SerializationException e) {
			e.printStackTrace();
		}
		
        if(log.isEntryExitEnabled()) log.exiting(PersonalizationAuthoringUrlTag.class.getName(),"convertToObjectID", objectID );
    	return objectID;
    }    

    /**
     * Convert object format of an ObjectID to the String format itself
     * 
     * @param object the ObjectId in the Object format
     * @return the String form of the input ObjectID
     */
    public static String convertToString(ObjectID object){
    	if(log.isEntryExitEnabled()) log.entering(PersonalizationAuthoringUrlTag.class.getName(),"convertToString", new Object[] {object} );
    	
        StringBuffer buffer = new StringBuffer();
		// The second argument is false; serialization writes into buffer, which is returned below.
		ObjectID.Serializer oidSerializer = (ObjectID.Serializer) SerializationMgr.getSerialization()
				.getStringBufferSerializerFactory(buffer, false).getSerializer(ObjectID.Serializer.class);
		
		try {
			oidSerializer.writeObjectID(object);
		} catch (SerializationException e) {
			// On failure the error is printed and an empty string is returned, never a partial id.
			e.printStackTrace();
			buffer.setLength(0);
		}
		
        if(log.isEntryExitEnabled()) log.exiting(PersonalizationAuthoringUrlTag.class.getName(),"convertToString", buffer );
    	return buffer.toString();
    }        
}
