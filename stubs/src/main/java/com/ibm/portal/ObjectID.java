// Stand-in for the portal API, which no registry serves: the id of a page, control, portlet
// definition or window, read from and written to strings.
package com.ibm.portal;

import com.ibm.portal.serialize.SerializationException;

public final class ObjectID
{
    private final String id;

    private ObjectID(String id)
    {
        this.id = id;
    }

    /**
     * @throws SerializationException when the text is missing or not letters, digits, '_', '-'
     *         and '.'
     */
    public static ObjectID valueOf(String text) throws SerializationException
    {
        if (text == null || !text.matches("[A-Za-z0-9_.\\-]+"))
        {
            throw new SerializationException("Not an object id: " + text);
        }
        return new ObjectID(text);
    }

    public boolean equals(Object other)
    {
        return other instanceof ObjectID && id.equals(((ObjectID)other).id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }

    public String toString()
    {
        return id;
    }

    public interface Serializer
    {
        void writeObjectID(ObjectID id) throws SerializationException;
    }

    public interface Deserializer
    {
        ObjectID readObjectID() throws SerializationException;
    }
}
