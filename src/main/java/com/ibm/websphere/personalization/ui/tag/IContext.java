package com.ibm.websphere.personalization.ui.tag;

import java.util.Iterator;

/**
 * Provides a map like interface without using the map class.
 * Implementors of this are simple holders for a map-like access to data.
 * The validity of what is stored is up to the implementor.  The backing store is up
 * to the implementor, there is no requirement for it to actually be based on a <code>Map</code>. 
 * 
 */
public interface IContext {
    /**
     * Places the indicated data into the context
     * @param key the key to place the data under
     * @param data the data to store
     */
    public void put( Object key, Object data ) throws KeyTypeNotSupportedException ;
    
    /**
     * Gets the data under the indicated key
     * @param key the key to get the data for
     * @return the data retrieved or <code>null</code> if there is no data stored under the key
     */
    public Object get( Object key ) throws KeyTypeNotSupportedException ;
    
    /**
     * Gets a list of the keys in the context
     * @return a <code>Iterator</code> of the keys
     */
    public Iterator getKeys() ;
    
    /**
     * Clears all values from the context
     */
    public void reset() ;
    
    /**
     * Thrown if one tries to access/store data under a illegal key type
     *
     */
    public static class KeyTypeNotSupportedException extends RuntimeException {
        /**
         * Creates a new <code>KeyTypeNotSupportedException</code>
         * @param clazz the class that is illegal
         */
        public KeyTypeNotSupportedException( Class clazz ){
            // The message is built from the class name, so a null key must be rejected before this
            // constructor is reached; callers here throw NullPointerException for a null key
            // instead.
            super( "The key type " + clazz.getName() + " is not supported" );
        }
    }
}
