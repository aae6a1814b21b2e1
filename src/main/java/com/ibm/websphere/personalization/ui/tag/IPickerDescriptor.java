package com.ibm.websphere.personalization.ui.tag;

/**
 * Describes the type or kind of object that can be selected via this picker
 *
 */
public interface IPickerDescriptor {

    /**
     * Applies the necessary parameters from the descriptor to the context
     * @param context the place to put the parameters
     */
    void apply( IContext context );

    /**
     * Gets the identifier for the picker.
     * @return the id for the picker
     */
    String getPickerId();
    
    /**
     * Checks if the picker requires that a choice be selected
     * @return <code>true</code> if the choice is mandatory, <code>false</code> if optional
     */
    boolean isSelectionRequired();
    
    /**
     * Checks if the picker allows for the direct edit of the results
     * @return <code>true</code> if direct edit is allowed, <code>false</code> otherwise
     */
    boolean allowDirectEdit();
    
    /**
     * Gets the display name for the type of object.
     * @return the display name for the object type.
     */
    String getObjectTypeName();

}
