/*
 * Renders a picker control in a JSP page: a label naming the currently selected repository item,
 * followed by a context menu or a single button that lets the user pick, create, edit or clear
 * that selection. writeContent is the entry point. It checks the descriptor and the callback, then
 * calls getDisplayStatus, which looks up the selected item in the rules workspace and reads
 * permissions from the picker root and from the item. It then writes the label and hands off to
 * writeMenuPicker or writeButtonPicker unless the tag is read-only. Menu actions come from the
 * custom script attributes or from URLs built by a nested editor URL tag in createUrl. The request
 * attribute pzn.hasSetPickerStyle is shared by every picker rendered in the same request, so the
 * button CSS is written only once.
 */
package com.ibm.websphere.personalization.ui.tag;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cm.RepositoryProperties;
import com.ibm.websphere.personalization.util.BidiUtil;
import com.ibm.websphere.personalization.util.PathUtil;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.wps.pe.pc.legacy.cs.information.InformationProvider;

import java.io.IOException;
import java.io.Writer;
import java.util.ResourceBundle;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.jcr.access.AccessDeniedException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;

/**
 * Renders a picker button.
 *
 */
public class PersonalizationPickerTag extends PersonalizationPickerUrlTag
{
   private static final Logger log = LogFactory.getLog(PersonalizationPickerTag.class);

   /**
    * Written into the title attribute of the label span; null gives an empty title.
    */
   private String tooltip = null;
   /**
    * Used as the CSS class of the label span, not as an inline style attribute.
    */
   private String style = null;
   /**
    * When set, written as the src of an image placed before the label.
    */
   private String icon = null;
   /**
    * Base path for the button picker's pick and remove images; if null or blank, writeButtonPicker
    * falls back to the portal context root plus "/pznauthor6".
    */
   private String pznContextRoot = null;
   private String userId;
   /**
    * Custom script for the menu's pick item, used in place of the generated redirect; in the
    * inline button picker it becomes the link's onclick handler.
    */
   private String customPickerJs;
   /**
    * Custom script for the menu's create item; when null a redirect to the create URL is
    * generated.
    */
   private String customNewJs;
   /**
    * Custom script for the menu's edit item; consulted only when there is a selection and edit
    * access.
    */
   private String customEditJs;
   /**
    * Custom script for clearing the selection, used by the menu's deselect item and by the inline
    * button picker's remove icon.
    */
   private String customClearJs;
   /**
    * Chooses between the context menu (true, the default) and the single pick button.
    */
   private boolean menuPicker = true;
   /**
    * When true, generated menu actions call a namespaced clientRedirect function instead of
    * window.location.replace.
    */
   private boolean callRedirectJs = false;
   /**
    * When true, writeContent stops after the label and writes no pick controls.
    */
   private boolean readOnly = false;
   /**
    * ANDed with the access status in the menu picker to enable the deselect item; the button
    * picker does not consult it.
    */
   private boolean deselectEnabled = true;

   /**
    * Holds the label and the four permission flags that getDisplayStatus computes on each render
    * and that writeMenuPicker reads to enable or disable menu items.
    */
   private class AccessStatus
   {
      private boolean addAccess;
      private boolean editAccess;
      private boolean selectAccess;
      private boolean deselectAccess;
      /**
       * Can be null, for example when no workspace was obtained and an item is selected;
       * writeContent then writes no label text.
       */
      private String displayName;

      /**
       * Constructor
       *
       * @param displayName
       * @param addAccess
       * @param editAccess
       * @param selectAccess
       * @param deselectAccess
       */
      public AccessStatus(String displayName, boolean addAccess, boolean editAccess, boolean selectAccess, boolean deselectAccess)
      {
         this.displayName = displayName;
         this.addAccess = addAccess;
         this.editAccess = editAccess;
         this.selectAccess = selectAccess;
         this.deselectAccess = deselectAccess;
      }

      public boolean canAdd()
      {
         return this.addAccess;
      }

      public boolean canEdit()
      {
         return this.editAccess;
      }
      
      public boolean canSelect()
      {
         return this.selectAccess;
      }
      
      public boolean canDeselect()
      {
         return this.deselectAccess;
      }
      
      public String getDisplayName()
      {
         return this.displayName;
      }
   }

   public boolean isMenuPicker()
   {
      return this.menuPicker;
   }

   public void setMenuPicker(boolean menuPicker)
   {
      this.menuPicker = menuPicker;
   }

   public boolean isCallRedirectJs()
   {
      return this.callRedirectJs;
   }

   public void setCallRedirectJs(boolean callRedirectJs)
   {
      this.callRedirectJs = callRedirectJs;
   }

   public String getIcon()
   {
      return this.icon;
   }

   /**
    * Getter for the CSS style for the picker
    *
    * @return the style
    */
   public String getStyle()
   {
      return style;
   }

   /**
    * Getter for the picker tooltip
    *
    * @return the tooltip
    */
   public String getTooltip()
   {
      return tooltip;
   }

   /**
    * @param icon the icon to set
    */
   public void setIcon(String icon)
   {
      this.icon = icon;
   }

   /**
    * Setter for the CSS style for the picker
    *
    * @param style the style to set
    */
   public void setStyle(String style)
   {
      this.style = style;
   }

   /**
    * Setter for the tooltip
    *
    * @param tooltip the tooltip to set
    */
   public void setTooltip(String tooltip)
   {
      this.tooltip = tooltip;
   }

   /**
    * @return the pznContextRoot
    */
   public String getPznContextRoot()
   {
      return pznContextRoot;
   }

   /**
    * @param pznContextRoot the pznContextRoot to set
    */
   public void setPznContextRoot(String pznContextRoot)
   {
      this.pznContextRoot = pznContextRoot;
   }

   /**
    * @return the userId
    */
   public String getUserId()
   {
      return userId;
   }

   /**
    * @param userId the userId to set
    */
   public void setUserId(String userId)
   {
      this.userId = userId;
   }

   /**
    * @return the customPickerJs
    */
   public String getCustomPickerJs()
   {
      return customPickerJs;
   }

   /**
    * @param customPickerJs the customPickerJs to set
    */
   public void setCustomPickerJs(String customPickerJs)
   {
      this.customPickerJs = customPickerJs;
   }

   /**
    * @return the customEditJs
    */
   public String getCustomEditJs()
   {
      return customEditJs;
   }

   /**
    * @param customEditJs the customEditJs to set
    */
   public void setCustomEditJs(String customEditJs)
   {
      this.customEditJs = customEditJs;
   }

   /**
    * @return the customNewJs
    */
   public String getCustomNewJs()
   {
      return customNewJs;
   }

   /**
    * @param customNewJs the customNewJs to set
    */
   public void setCustomNewJs(String customNewJs)
   {
      this.customNewJs = customNewJs;
   }

   /**
    * @return the customClearJs
    */
   public String getCustomClearJs()
   {
      return customClearJs;
   }

   /**
    * @param customClearJs the customClearJs to set
    */
   public void setCustomClearJs(String customClearJs)
   {
      this.customClearJs = customClearJs;
   }

   public boolean isReadOnly()
   {
      return this.readOnly;
   }

   public void setReadOnly(boolean readOnly)
   {
      this.readOnly = readOnly;
   }

   public boolean isDeselectEnabled()
   {
      return this.deselectEnabled;
   }

   public void setDeselectEnabled(boolean enabled)
   {
      this.deselectEnabled = enabled;
   }

  /**
   * Builds the label and permissions in two stages. First it checks the picker root node for add
   * and select rights, then it resolves the selected item by UUID to get its name and edit right.
   * Each failure becomes a localized message key rather than an exception, so the page still
   * renders.
   */
  protected AccessStatus getDisplayStatus(ServletRequest request)
   {
      if (log.isEntryExitEnabled()) {
         log.entering(PersonalizationPickerTag.class.getName(),
               "getDisplayStatus", request);
      }

      // Every flag starts false, so any lookup that fails or throws leaves that permission denied.
      String displayName = null;
      boolean addAccess = false;
      boolean editAccess = false;
      boolean selectAccess = false;
      
      String selectedItem = getSelectedItem(); 
      Workspace ws = null;
      try
      {
         RequestContext requestContext = null;
         // An HttpServletRequest yields a request-bound context; any other request type falls back
         // to the no-argument context, which is logged at debug level because repository login may
         // not work there.
         if (request instanceof HttpServletRequest){
            requestContext = PersonalizationContext.getRequestContext((HttpServletRequest) request);
         }
         else
         {
            if (log.isDebugEnabled()) {
               log.debug("getDisplayStatus", "ServletRequest is not a HttpServletRequest.  May be unable to log into the JCR");
            }
            requestContext = PersonalizationContext.getRequestContext();
         }
         // If this throws a RepositoryException, ws stays null, the outer catch sets the error
         // label, and the selected-item lookup further down is skipped.
         ws = CmUtility.getInstance().getRulesWorkspace(requestContext);

         // check root ACLs
         try {
            // A null picker root means the workspace root node; any other value is treated as a
            // node UUID.
            String pickerRoot = getPickerRoot();
            Node root = null;
            if (pickerRoot == null) {
               root = ws.getRootNode();
            }
            else {
               root = ws.getNodeByUuid(pickerRoot);
            }
            if (root != null) {
               // The add and select flags come from separate isGranted checks with 1L and 8L, so
               // either can be true without the other.
               if (root.isGranted(1L)) {
                  addAccess = true;
               }
               else {
                  if (log.isDebugEnabled()) {
                     log.debug("getDisplayStatus", "no add node permission on picker root");
                  }
               }
               if (root.isGranted(8L)) {
                  selectAccess = true;
               }
               else {
                  if (log.isDebugEnabled()) {
                     log.debug("getDisplayStatus", "no read item permission on picker root");
                  }
               }
            }
            else {
               if (log.isDebugEnabled()) {
                  log.debug("getDisplayStatus", "picker root is null");
               }
            }
         }
         catch (AccessDeniedException noAccess) {
            // Failures during the root check are only logged: the flags stay false and rendering
            // goes on to the selected-item lookup. A RepositoryException of any other type reaches
            // the outer catch instead.
            if (log.isDebugEnabled()) {
               log.debug("getDisplayStatus", "access denied exception on picker root", noAccess);
            }
         }
         catch (ItemNotFoundException notFound) {
            if (log.isDebugEnabled()) {
               log.debug("getDisplayStatus", "picker root not found", notFound);
            }
         }
         catch (PathNotFoundException notFound) {
            if (log.isDebugEnabled()) {
               log.debug("getDisplayStatus", "picker root not found", notFound);
            }
         }
         catch (RuntimeException noAccess) {
            if (log.isDebugEnabled()) {
               log.debug("getDisplayStatus", "picker root not found", noAccess);
            }
         }

      }
      catch (RepositoryException re)
      {
         // Sets the error label, but if ws was already assigned and an item is selected, the
         // lookup below replaces this label.
         log.error(PersonalizationPickerTag.class.getName(), "getDisplayStatus", "could not get selected item from the JCR", re);
         displayName =
            ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
               request.getLocale()).getString("picker.errorGettingItem");
      }

	  // A null or whitespace-only selection shows the bundle entry keyed by picker id plus
	  // ".nothingSelected"; for a picker id "rule" the key would be "rule.nothingSelected". Edit
	  // access stays false in this case.
	  if (selectedItem == null || selectedItem.trim().length() == 0) {
	     if (log.isDebugEnabled()) {
	        log.debug("getDisplayStatus", "nothing selected");
	     }

	     displayName =
	        ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
			request.getLocale()).getString(getDescriptor().getPickerId()+".nothingSelected");

	  } else if (ws != null) {
	     // Reached only with a non-blank selection and a workspace; the item is looked up again
	     // through getSelectedItem() rather than through the local copy.
	     try
		 {
		    // try the selected item
		    Node node = ws.getNodeByUuid(getSelectedItem());
		    if (log.isDebugEnabled()) {
		       log.debug("getDisplayStatus", "selectedItem", new Object[] {node, getSelectedItem()});
		    }
		    if (node != null) {
			  RepositoryProperties rp =
			     new RepositoryProperties(request.getLocale());
			  // The label is the localized node name, shortened by PathUtil.shortenPath to a limit
			  // of 80.
			  displayName = PathUtil.shortenPath(rp
					 .getNodeName(node.getName()), 80);
			  // Edit access needs the 16L grant on the node, and it is never given for the
			  // repository root path "/".
			  if ((node.isGranted(16L)) && !"/".equals(node.getPath())) {
			     editAccess = true;
			  }
		    } else {
		       if (log.isDebugEnabled()) {
			      log.debug("getDisplayStatus", "selected item is null");
		       }
		       // A null node is reported the same way as a missing one, with
		       // picker.itemNoLongerExists.
		       displayName =
			      ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
					 request.getLocale()).getString("picker.itemNoLongerExists");
		    }
		 }
		 catch (AccessDeniedException noAccess)
		 {
		    // Each failure maps to its own message key: access denied gives picker.itemNoAccess; a
		    // missing item or path gives picker.itemNoLongerExists; other repository or runtime
		    // errors give picker.errorGettingItem.
		    if (log.isDebugEnabled()) {
		       log.debug("getDisplayStatus", "access denied exception on selected item", noAccess);
		    }
		    displayName =
		       ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
				  request.getLocale()).getString("picker.itemNoAccess");
		 }
		 catch (ItemNotFoundException notFound)
		 {
		    if (log.isDebugEnabled()) {
		       log.debug("getDisplayStatus", "selected item not found", notFound);
		    }
		    displayName =
		       ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
				  request.getLocale()).getString("picker.itemNoLongerExists");
		 }
		 catch (PathNotFoundException notFound)
		 {
		    if (log.isDebugEnabled()) {
		       log.debug("getDisplayStatus", "selected item not found", notFound);
		    }
		    displayName =
		       ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
				  request.getLocale()).getString("picker.itemNoLongerExists");
		 }
		 catch (RepositoryException re)
		 {
		    log.error(PersonalizationPickerTag.class.getName(), "getDisplayStatus", "could not get selected item from the JCR", re);
		    displayName =
		       ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
				  request.getLocale()).getString("picker.errorGettingItem");
		 }
		 catch (RuntimeException noAccess)
		 {
		    if (log.isDebugEnabled()) {
		       log.debug("getDisplayStatus", "selected item not found", noAccess);
		    }
		    displayName =
		       ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
				  request.getLocale()).getString("picker.errorGettingItem");
		 }
		 finally
		 {
		    // Guarantees a non-null label whenever the lookup finishes without an exception
		    // escaping, falling back to picker.itemNoLongerExists.
		    if (displayName == null) {
			   displayName =
			      ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
					 request.getLocale()).getString("picker.itemNoLongerExists");
		    }
		 }
      }

	  if (log.isEntryExitEnabled()) {
		 log.exiting(PersonalizationPickerTag.class.getName(), "getDisplayStatus", displayName);
	  }

	  // Deselect is always passed as true, so whether the menu enables deselect depends only on
	  // isDeselectEnabled and on there being a selection.
	  return new AccessStatus(displayName, addAccess, editAccess, selectAccess, true);
   }

   @Override
   protected void writeContent(PageContext jspcontext, String displayName) throws JspException, IOException
   {
      // Preconditions: a descriptor is required, and a non-inline picker also needs a callback
      // function name. The access status is computed on every render, even when the caller
      // supplies a label, because the menu needs its permission flags.
      if (getDescriptor() == null) {
         throw new NullPointerException("No picker descriptor was provided");
      }
      if (!isInline() && (getFunctionName() == null)) {
         throw new JspException("Javascript callback function must be specified");
      }

      // lookup the selected item
      AccessStatus accessStatus = getDisplayStatus(getPortletRequest(jspcontext));
      String tooltip = getTooltip();
      String icon = getIcon();
      Writer writer = jspcontext.getOut();

      // The optional icon comes before the label, separated by a non-breaking space.
      if (icon != null) {
         writer.write("<img style='vertical-align: middle;' src=\"");
         writer.write(icon);
         writer.write("\"/>");
         writer.write("&nbsp;");
      }
      writer.write("<span style='vertical-align: middle;' title=\"");
      if(tooltip != null){
         writer.write(tooltip);
      }
      writer.write("\"");
      if(getStyle() != null){
         writer.write(" class=\"");
         writer.write(getStyle());
         writer.write("\" "); 
      }
      writer.write(">");
      // A non-blank label from the caller is written as given; otherwise the looked-up label is
      // passed through PathUtil.htmlEscape before writing.
      if (displayName != null && displayName.trim().length() != 0){
    	  writer.write(displayName);
      }
      else{
    	  displayName = accessStatus.getDisplayName();
    	  if(displayName != null){
    		  writer.write(PathUtil.htmlEscape(displayName));
    	  }          
      }
      writer.write("</span>");
	  writer.write("&nbsp;");

	  // write the select button component of the picker
	  if (!isReadOnly()) {
         if (isMenuPicker()) {
            writeMenuPicker(jspcontext, writer, accessStatus);
         }
         else {
    	   writeButtonPicker(jspcontext, writer);
        }
     }
   }

   /**
    * Writes a pick image, wrapped in a link when a URL is available, and an optional remove image.
    * Permissions are not consulted, so both appear whenever their conditions below hold.
    */
   protected void writeButtonPicker(PageContext jspcontext, Writer writer) throws JspException, IOException
   {
	  // fall back to the default authoring context root
	  String pznContextRoot = getPznContextRoot();
	  // Blank or missing context root falls back to the portal root, for example "/wps" becomes
	  // "/wps/pznauthor6".
	  if (pznContextRoot == null || pznContextRoot.trim().length() == 0) {
		 pznContextRoot = InformationProvider.getStaticProvider()
			.getPortalContextRoot()+"/pznauthor6";
	  }

      PortletRequest request = getPortletRequest(jspcontext);
	  ResourceBundle pznRb = ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
				request.getLocale());

      // Uses the inherited two-argument createUrl, not the three-argument mode variant defined
      // below. A null result leaves the pick image without a link.
      String editUrl = createUrl(request, getPortletResponse(jspcontext));
      if(editUrl != null){
         writer.write("<a href=\"");
         writer.write(editUrl);
         writer.write("\" ");
         // A non-inline picker opens the URL in a 500 by 300 popup and returns false to stop
         // normal navigation. An inline picker follows the link, unless customPickerJs is set and
         // runs as the onclick handler.
         if(!isInline()){
            writer.write("onClick=\"window.open(this.href,null,'resizable=yes,scrollbars=yes,menubar=no,toolbar=no,status=no,width=500,height=300,screenX=10,screenY=10,top=10,left=10').focus(); return false;\"");
         } else {
            if(getCustomPickerJs() != null) {
               writer.write("onclick=\"" + getCustomPickerJs() + "\"");
            }
         }
         writer.write("/>");
      }
      writer.write("<img border='0' style='vertical-align: middle;' alt=\"");
	  writer.write(pznRb.getString(getDescriptor().getPickerId()+".pick"));
      writer.write("\" src=\"");
      writer.write(pznContextRoot);
      writer.write("/plugins/com.ibm.wps.caf.runtime/images/pick.gif");
      writer.write("\"/>");
      if(editUrl != null){
         writer.write("</a>");
      }

      //deselection icon
      if (!getDescriptor().isSelectionRequired()
			 && getSelectedItem() != null
			 && !getSelectedItem().equals("null")
			 && !getSelectedItem().trim().equals("")) {
         // The remove image appears only when the descriptor does not require a selection and the
         // selected item is non-blank and not the literal string "null".
         writer.write("&nbsp;");
	     writer.write("<img border='0' style='vertical-align: middle; cursor: pointer;' alt=\"");
	     writer.write(pznRb.getString(getDescriptor().getPickerId()+".deselect"));
	     writer.write("\" src=\"");
	     writer.write(pznContextRoot);
	     writer.write("/plugins/com.ibm.wps.caf.runtime/images/Remove.gif");
	     writer.write("\" onClick=\"");
	     // An inline picker runs customClearJs, or if that is blank navigates to a portlet action
	     // URI for getActionId. A non-inline picker calls the callback with an empty array, for
	     // example "onPick([]);".
	     if(isInline()) {
                String clearJs = getCustomClearJs();
                if (clearJs == null || clearJs.trim().length() == 0){
                writer.write("window.location.replace('");
	           PortletResponse response = getPortletResponse(jspcontext);
	           PortletURI uri = response.createURI();
	           uri.addAction(getActionId());
	           writer.write(uri.toString());
	           writer.write("');");
                } else {
                   writer.write(clearJs);
                }
	     }
	     else{
	           writer.write(getFunctionName());
	           writer.write("([]);");
	     }
		 writer.write("\">");
      }
   }

   /**
    * Writes the menu picker component
    *
    * @param jspcontext the page context
    * @param writer the writer
    * @throws JspException
    * @throws IOException
    */
   protected void writeMenuPicker(PageContext jspcontext, Writer writer, AccessStatus accessStatus) throws JspException, IOException
   {
      // Repeats writeContent's preconditions because subclasses or other callers may call this
      // method directly.
      if (getDescriptor() == null) {
          throw new NullPointerException("No picker descriptor was provided");
       }
       if (!isInline() && (getFunctionName() == null)) {
          throw new JspException("Javascript callback function must be specified");
       }

       // Same selection test as the button picker: non-null, not the string "null" and not blank.
       boolean hasSelection = getSelectedItem() != null
                            && !getSelectedItem().equals("null")
                            && !getSelectedItem().trim().equals("");

       PortletRequest request = getPortletRequest(jspcontext);
       PortletResponse portletResponse = getPortletResponse(jspcontext);

       Object hasPickerStyle = request.getAttribute("pzn.hasSetPickerStyle");
       // The style block is written only for the first picker in a request; the attribute then
       // suppresses it for later pickers.
       if (!Boolean.TRUE.equals(hasPickerStyle)) {
          writer.write("<style type=\"text/css\">.pznPickerButton{ " +
             "background-color:transparent;" +
             "border-style:none }</style>");
	   request.setAttribute("pzn.hasSetPickerStyle", Boolean.TRUE);
       }

       boolean allowNew = accessStatus.canAdd();
       boolean allowEdit = accessStatus.canEdit();
       boolean allowPick = accessStatus.canSelect();
       // The deselect item is enabled only if both the access status and the deselectEnabled
       // attribute allow it.
       boolean allowDeselect = accessStatus.canDeselect() && isDeselectEnabled();
       boolean useRedirect = isCallRedirectJs();
       // Menu direction comes from the locale: left-to-right unless BidiUtil reports a
       // bidirectional locale.
       boolean isLtr = !BidiUtil.isBidi(getPortletRequest(jspcontext).getLocale());
       // Decides whether event.target is passed to showContextMenu in the button's onclick
       // handler.
       boolean isMicrosoft = "Microsoft".equals(request.getClient().getManufacturer());

       String actionName = getActionId();
       ResourceBundle pznRb = ResourceBundle.getBundle("com.ibm.websphere.personalization.PznAuthorStrings",
                            request.getLocale());

       // create the menu
       String menuFunction = getPortletResponse(jspcontext)
          .encodeNamespace("buildPznMenu"+actionName);
       // The generated function name is portlet-namespaced and includes the action id, so pickers
       // with different action ids get separate builders. The menu is cached by action id: items
       // are added only when getContextMenu returns null, that is on the first click.
       writer.write("<script lang='javascript'>function ");
       writer.write(menuFunction);
       writer.write("(){var menu=getContextMenu(\"");
       writer.write(actionName);
       writer.write("\");if(menu==null){menu=createContextMenu(\"");
       writer.write(actionName);
       writer.write("\", ");
       writer.write(Boolean.toString(isLtr));
       writer.write(");");
       // The create item exists only when the descriptor allows direct edit. Each UilMenuItem is
       // called with the label, an enabled flag, an empty string, a "javascript:" action or null,
       // and five nulls.
       if(getDescriptor().allowDirectEdit()){
          writer.write("menu.add(new UilMenuItem(\"");
          writer.write(PathUtil.javascriptEscape(pznRb.getString(getDescriptor().getPickerId()+".create")));
          writer.write("\",");
          writer.write(Boolean.toString(allowNew));
          writer.write(",");
          String customJs = getCustomNewJs();
          if(customJs == null)
          {
             String url = createNewUrl(request, portletResponse);
             if (url != null) {
                if (useRedirect) {
                   // The \\\" sequences emit \" so the URL's quotes survive inside the
                   // double-quoted JavaScript string literal written around the action.
                   customJs = portletResponse.encodeNamespace("clientRedirect(\\\"" + url + "\\\");");
                }
                else {
                   customJs = "window.location.replace('" + url + "');";
                }
             }
          }
          writer.write("\"\",");
          if (customJs != null) {
             writer.write("\"javascript:");
             writer.write(customJs);
             writer.write("\"");
          }
          else {
             writer.write("null");
          }
          writer.write(",null,null,null,null,null));");
       }
       writer.write("menu.add(new UilMenuItem(\"");
       writer.write(PathUtil.javascriptEscape(pznRb.getString(getDescriptor().getPickerId()+".pick")));
       writer.write("\",");
       writer.write(Boolean.toString(allowPick));
       writer.write(",");
       // The pick item is always present and enabled by allowPick; its action is still generated
       // when disabled.
       String customJs = getCustomPickerJs();
       if (customJs == null) {
          String url = createUrl(request, portletResponse);
          if (url != null) {
             if (useRedirect) {
   	    	    customJs = portletResponse.encodeNamespace("clientRedirect(\\\"" + url + "\\\");");
             }
             else {
 	       	  customJs = "window.location.replace('" + url + "');";
             }
          }
       }
       writer.write("\"\",");
       if (customJs != null) {
          writer.write("\"javascript:");
          writer.write(customJs);
          writer.write("\"");
       }
       else {
          writer.write("null");
       }
       writer.write(",null,null,null,null,null));");
       if(getDescriptor().allowDirectEdit()){
          writer.write("menu.add(new UilMenuItem(\"");
          writer.write(PathUtil.javascriptEscape(pznRb.getString(getDescriptor().getPickerId()+".edit")));
          writer.write("\",");
          // Edit is enabled only with both a selection and edit access, and its action is built
          // only in that case, otherwise null.
          writer.write(Boolean.toString(hasSelection && allowEdit));
          writer.write(",");
          String editJs = null;
          if(hasSelection && allowEdit){
             editJs = getCustomEditJs();
             if(editJs == null)
             {
                String url = createEditUrl(request, portletResponse);
                if (url != null) {
                   if(useRedirect) {
                      editJs = portletResponse.encodeNamespace("clientRedirect(\\\"" + url + "\\\");");
                   }
                   else {
                      editJs = "window.location.replace('" + url + "');";
                   }
                }
             }
          }
          writer.write("\"\",");
          if(editJs != null) {
             writer.write("\"javascript:");
             writer.write(editJs);
             writer.write("\"");
          }
          else {
             writer.write("null");
          }
          writer.write(",null,null,null,null,null));");
       }
       // The deselect item exists only when a selection is optional. It is enabled by selection
       // plus allowDeselect, but its action is built whenever something is selected.
       if (!getDescriptor().isSelectionRequired()) {
          writer.write("menu.add(new UilMenuItem(\"");
          writer.write(PathUtil.javascriptEscape(pznRb.getString(getDescriptor().getPickerId()+".deselect")));
          writer.write("\",");
          writer.write(Boolean.toString(hasSelection && allowDeselect));
          writer.write(",");
          String clearJs = null;
          if (hasSelection) {
             clearJs = getCustomClearJs();
             if (clearJs == null)
             {
                PortletResponse response = getPortletResponse(jspcontext);
                // Clearing uses a portlet action URI for getActionId, the same target as the
                // inline button picker's remove icon.
                PortletURI uri = response.createURI();
                uri.addAction(getActionId());
                if (uri != null) {
                   if (useRedirect) {
                      clearJs = portletResponse.encodeNamespace("clientRedirect(\\\"" + uri + "\\\");");
                   }
                   else {
                      clearJs = "window.location.replace('" + uri + "');";
                   }
                }
             }
          }
          writer.write("\"\",");
          if (clearJs != null) {
             writer.write("\"javascript:");
             writer.write(clearJs);
             writer.write("\"");
          }
          else {
             writer.write("null");
          }
          writer.write(",null,null,null,null,null));");
       }
       // Closes the menu==null block and the builder function, which always returns the menu.
       writer.write("}return menu;}</script>");

       // The escaped picker.alt text is reused as the button's value and title and as the image's
       // alt and title.
       String picker = PathUtil.htmlEscape(pznRb.getString("picker.alt"));

       // place the show menu icon/button on the page
       writer.write("<button type='button' class='pznPickerButton' value=\"");
       writer.write(picker);
       writer.write("\" title=\"");
       writer.write(picker);
       writer.write("\" onclick=\"");
       writer.write(menuFunction);
       // Clicking builds the menu on first use, then returns showContextMenu's result, which
       // controls the default click handling.
       writer.write("();return showContextMenu('");
       writer.write(actionName);
       writer.write("'");
       if(!isMicrosoft) writer.write(",event.target");
       writer.write(");\" ><img border=\"0\" src=\"");

       // The menu icon is resolved under the portal context root, not under pznContextRoot.
       writer.write(InformationProvider.getStaticProvider()
          .getPortalContextRoot());
       writer.write("/images/icons/ShowActions.gif\" alt=\"");

       writer.write(picker);
       writer.write("\" title=\"");
       writer.write(picker);
       writer.write("\" align=\"middle\" /></button>");
   }

   /**
    * Builds the editor URL for the "create" mode; writeMenuPicker uses it for the create item.
    */
   public String createNewUrl(PortletRequest request, PortletResponse response) throws JspException
   {
      return createUrl("create", request, response);
   }

   /**
    * Builds the editor URL for the "edit" mode; writeMenuPicker uses it only when an item is
    * selected and editable.
    */
   public String createEditUrl(PortletRequest request, PortletResponse response) throws JspException
   {
      return createUrl("edit", request, response);
   }

   /**
    * Copies this tag's state into a new PersonalizationEditorUrlTag and asks it for the URL. Both
    * the parent UUID and the picker root are set to getPickerRoot(), so created items go under the
    * picker root. The default name key is the picker id plus ".defaultName". The inherited
    * pageContext must already be set, as it is while the tag renders.
    */
   protected String createUrl(String mode, PortletRequest request, PortletResponse response) throws JspException
   {
      PersonalizationEditorUrlTag tag = new PersonalizationEditorUrlTag();
      tag.setActionId(getActionId());
      tag.setDefaultName(getDescriptor().getPickerId()+".defaultName");
      tag.setFunctionName(getFunctionName());
      tag.setInline(isInline());
      tag.setInternal(isInternal());
      tag.setSelectedItem(getSelectedItem());
      tag.setMode(mode);
      tag.setPageContext(pageContext);
      tag.setParentUuid(getPickerRoot());
      tag.setPickerRoot(getPickerRoot());
      tag.setVocabularyContext(getVocabularyContext());
      tag.setType(getDescriptor().getObjectTypeName());
      tag.setWorkspace(getWorkspace());
      tag.setProperties(getProperties());
      tag.setDescriptor(getDescriptor());
      tag.setAvailableLibraries(getAvailableLibraries());
      return tag.createUrl(request, response);
   }

}
