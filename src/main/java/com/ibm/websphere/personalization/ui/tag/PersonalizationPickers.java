package com.ibm.websphere.personalization.ui.tag;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

/**
 * @ibm-api
 */
public class PersonalizationPickers 
{    
	static final public String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Only holds the nested picker descriptor classes; it is never instantiated.
	 */
	private PersonalizationPickers() {}
	
	/**
	 * Rule picker. With no show method called, only the common keys are written and no "ruleType".
	 */
	public static class Rules extends AbstractCommonPicker
	{
        private static final String TYPE_PROFILE = "profilers";
        private static final String TYPE_CONTENT = "contentRules";
        private static final String TYPE_CONTENT_RULES_AND_SPOTS = "contentRulesAndSpots";
        private static final String TYPE_ACTION = "actionRules";
        private static final String TYPE_USER_RESOURCE = "userRules";
        private static final String TYPE_NAVIGATION = "navigationRules";
        private static final String TYPE_PROFILE_AND_NAVIGATION = "profilersAndNavigationRules";
        
        private String _ruleType = null;
        private String _outputType = null;
        private String _collectionUuid = null;
                
        /**
         * Display only the profile rules.
         */
        public void showProfilers()
        {
            _ruleType = TYPE_PROFILE;
        }
        
        /**
         * Display only the content rules.
         */
        public void showAllContentRules()
        {
            _ruleType = TYPE_CONTENT;
        }
        
        /**
         * Display both the content rules and the content spots
         */
        public void showAllContentRulesAndSpots()
        {
        	_ruleType = TYPE_CONTENT_RULES_AND_SPOTS;
        }
        
        /**
         * Display only the navigation rules.
         */
        public void showNavigationRules()
        {
            _ruleType = TYPE_NAVIGATION;
        }
        
        /**
         * Display both the profile and navigation rules.
         */
        public void showProfilersAndNavigationRules()
        {
            _ruleType = TYPE_PROFILE_AND_NAVIGATION;
        }
        
        /**
         * Display only the content rules. optionally filtered by an output
         * type.
         * 
         * @param outputType
         */
        public void showContentRulesByOutputType(String outputType)
        {
            // The two filter setters each clear the other, so at most one of outputType and
            // collectionUuid is set by them.
            _ruleType = TYPE_CONTENT;
            _outputType = outputType;
            _collectionUuid = null;
        }
        
        /**
         * Display only the content rules optionally filtered by collection id.
         * 
         * @param collectionUuid
         */
        public void showContentRulesByCollectionUuid(String collectionUuid)
        {
            _ruleType = TYPE_CONTENT;
            _collectionUuid = collectionUuid;
            _outputType = null;
        }
        
        /**
         * Display all action rules.
         */
        public void showActionRules()
        {
            // The other show methods leave a filter set earlier in place. For example,
            // showContentRulesByOutputType("x") followed by showActionRules() still writes
            // outputType=x with actionRules.
            _ruleType = TYPE_ACTION;
        }
        
        /**
         * Display all user resource rules.
         */
        public void showUserResourceRules()
        {
            _ruleType = TYPE_USER_RESOURCE;
        }
        
        /**
         * @see IPickerDescriptor#apply(IContext)
         */
        public void apply(IContext context)
        {
            // The common keys are written first; the keys written here follow them.
            super.apply(context);
            // A filter is written only together with a rule type. If both filters are somehow set,
            // outputType wins and collectionUuid is dropped.
            if (_ruleType != null)
            {
                context.put("ruleType", _ruleType);
                if (_outputType != null)
                {
                    context.put("outputType", _outputType);
                }
                else if (_collectionUuid != null)
                {
                    context.put("collectionUuid", _collectionUuid);
                }
            }
        }
        
        /**
         * Return the id of the picker.
         * @return String
         */
        public String getPickerId()
        {
            return "pickRules";
        }
        
        /**
         * Not intended for external consumption.
         * @return String
         */
        public String toString()
        {
        	StringBuffer sb = new StringBuffer();
        	sb.append("[PersonalizationPickers.Rules@");
        	sb.append(System.identityHashCode(this));
        	sb.append(" ruleType=");
            sb.append(_ruleType);
            sb.append(" outputType=");
            sb.append(_outputType);
            sb.append(" collectionId=");
            sb.append(_collectionUuid);
            sb.append("]");
            return sb.toString();
        }

		/**
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getObjectTypeName()
		 */
		public String getObjectTypeName() 
		{
			return "jcr/node#ibmpersonalization:rule"; 
		}
	}
	
	public static class Folders extends AbstractCommonPicker
    {
	    /**
         * Return the id of the picker.
         * 
         * @return String
         */
        public String getPickerId()
        {
            return "pickFolders";
        }

		/**
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getObjectTypeName()
		 */
		public String getObjectTypeName() 
		{
			return "jcr/node#icm:folder";
		}
    }
	public static class Collections extends AbstractCommonPicker
    {
	    /**
         * Return the id of the picker.
         * 
         * @return String
         */
        public String getPickerId()
        {
            return "pickCollections";
        }

		/**
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getObjectTypeName()
		 */
		public String getObjectTypeName() 
		{
			return "jcr/node#ibmpersonalization:resourceCollection";
		}
    }
	public static class ContentSpots extends AbstractCommonPicker
    {
	    /**
         * Return the id of the picker.
         * 
         * @return String
         */
        public String getPickerId()
        {
            return "pickSpots";
        }

		/**
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getObjectTypeName()
		 */
		public String getObjectTypeName() 
		{
			return "jcr/node#ibmpersonalization:contentSpot";
		}
    }
	
	public static class RulesAndContentSpots extends AbstractCommonPicker
	{
		/**
		 * No single object type applies to this picker.
		 */
		public String getObjectTypeName() {return null;}
		
		public void apply(IContext context)
        {
            super.apply(context);
            // Always the same rule type as TYPE_CONTENT in Rules, and it cannot be changed.
            context.put("ruleType", "contentRules");
        }
        
        /**
         * Return the id of the picker.
         * 
         * @return String
         */
        public String getPickerId()
        {
            return "pickRulesAndContentSpots";
        }
        
		/**
		 * Overrides the default, which is also true; ContentSelectors differs only in returning
		 * false here.
		 */
		public boolean allowDirectEdit()
        {
            return true;
        }
	}

	public static class ContentSelectors extends AbstractCommonPicker
	{
		public String getObjectTypeName() {return null;}
		
		public void apply(IContext context)
        {
            super.apply(context);
            context.put("ruleType", "contentRules");
        }
        
        /**
         * Return the id of the picker.
         * 
         * @return String
         */
        public String getPickerId()
        {
            return "pickContentSelector";
        }
        
		public boolean allowDirectEdit()
        {
            return false;
        }
	}
	
	public static class PreviewProfiles extends AbstractCommonPicker
	{
	    public String getPickerId()
	    {
	        return "pickPreviewProfiles";
	    }

		/**
		 * @see IPickerDescriptor#getObjectTypeName()
		 */
		public String getObjectTypeName() 
		{
			return "jcr/node#ibmpersonalization:previewProfile";
		}
	}
    public static class Groups extends AbstractCommonPicker
    {
        public String getPickerId()
        {
            return "pickGroups";
        }
        
        public boolean allowDirectEdit()
        {
            return false;
        }

		/**
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getObjectTypeName()
		 */
		public String getObjectTypeName()
		{
			return null;
		}
    }
	
	/**
	 * Picker descriptor for an arbitrary picker id.
	 */
	public static class GenericPicker extends AbstractCommonPicker
    {
		private String id;
		/**
		 * The id is returned as given, with no check, and the tag sends it as the picker id.
		 */
		public GenericPicker(String id)
		{
		    this.id = id;
		}
	    
	    /**
	     * Return the id of the picker.
	     * @return String
	     */
	    public String getPickerId()
	    {
	        return id;
	    }
	    
		public boolean allowDirectEdit()
	    {
	        return false;
	    }

		/**
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getObjectTypeName()
		 */
		public String getObjectTypeName()
		{
			return null;
		}
    }
	/**
	 * @ibm-api 
	 */
	public static class EmbeddedRules extends AbstractCommonPicker
	{
		/**
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getObjectTypeName()
		 */
		public String getObjectTypeName() {
			return null;
		}

		public void apply(IContext context)
		{
		    super.apply(context);
		    // A fixed rule type that none of the Rules show methods produce.
		    context.put("ruleType", "select");
		}
		
		/**
		 * Return the id of the picker.
		 * @return String
		 */
		public String getPickerId()
		{
		    return "embedRules";
		}	
	}
    /**
     * The base abstract class for build in pickers.
     * @ibm-api
     */
	public static abstract class AbstractCommonPicker implements IPickerDescriptor
	{
	    private static final Logger log = LogFactory.getLog(AbstractCommonPicker.class);

	    private String _workspaceName = null;
	    private String[] _selectedItems = null;
	    /**
	     * Defaults match PersonalizationPickerUrlTag: a selection is required, and only one item
	     * can be picked.
	     */
	    private boolean _selectionRequired = true;
	    private boolean _multiSelect = false;
	    private String _pickerRoot = null;
	    private boolean _orderImportant = false;
	    
	    
	    public AbstractCommonPicker()
	    {
	        
	    }
        
        /**
         * 
         * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#apply(IContext)
         */
        public void apply(IContext context)
        {
        	if (_workspaceName != null)
            {
                context.put("cm.workspace", _workspaceName);
            }
            if (_pickerRoot != null)
            {
                context.put("rootid", _pickerRoot);
            }
            
            // "ms" and "ord" are written only when true, as the string "true". A false value
            // writes nothing, not "false".
            if(_multiSelect){
            	context.put("ms", String.valueOf(true));
            }
            if(_orderImportant)
            {
            	context.put("ord", String.valueOf(true));
            }
            
            if (_selectedItems != null)
            {
            	// Written as a String array, not a single string.
            	context.put("id", _selectedItems);
            }
        }
        /**
         * Set the name of the workspace to which this picker will be limited.
         * If not called or passed a null then the default workspace will be
         * used.
         * 
         * @param workspaceName
         */
        public void setWorkspaceName(String workspaceName)
        {
            _workspaceName = workspaceName;
        }
        
        /**
         * Get the workspace that is being used.
         * 
         * @return String
         */
        public String getWorkspaceName()
        {
            return _workspaceName;
        }
        
        /**
         * Set the current selection of the picker. The picker will be displayed
         * in the current top level collection.
         * 
         * @param selectedItemUuid
         */
        public void setSelectedItem(String selectedItemUuid)
        {
            // Wraps one uuid in a one-element array. A null argument gives an array holding null,
            // which apply still writes.
            _selectedItems = new String[]{selectedItemUuid};
        }
        
        public void setSelectedItems(String[] selectedItemUuids)
        {
        	// The array is kept as passed, not copied. Passing null clears the selection so no
        	// "id" key is written.
        	_selectedItems = selectedItemUuids;
        }
        
        /**
         * Will the user be allowed to submit a selection of nothing?
         * 
         * @param selectionRequired
         */
        public void setSelectionRequired(boolean selectionRequired)
        {
            _selectionRequired = selectionRequired;
        }
        
        /**
         * If true then a selection is required (default true).
         * 
         * @return boolean
         */
        public boolean isSelectionRequired()
        {
            return _selectionRequired;
        }
        
        /**
         * Set the item that will be shown at the top of the picker.
         * 
         * @param pickerRootItem
         */
        public void setPickerRootItem(String pickerRootItem)
        {
            _pickerRoot = pickerRootItem;
        }
        
        /**
         * Get the picker root uuid.
         * 
         * @return String
         */
        public String getPickerRootItem()
        {
            return _pickerRoot;
        }

		/**
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#isMultiSelect()
		 */
		public boolean isMultiSelect() 
		{
			return _multiSelect;
		}

		public void setMultiSelect(boolean multiSelect) 
		{
			_multiSelect = multiSelect;
		}
		
		public boolean isOrderImportant()
		{
			return _orderImportant;
		}
		
		public void setOrderImportant(boolean val)
		{
			_orderImportant = val;
		}
		
		
		
		/**
		 * returns true if allowed.
		 * @return boolean
		 */
		public boolean allowDirectEdit()
		{
		    // Pickers with a fixed answer override this: Groups, GenericPicker and
		    // ContentSelectors return false.
		    return true;
		} 

		
	}
}
