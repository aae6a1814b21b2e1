// Stand-in for the portal API, which no registry serves: gives the readers and writers of object ids.
package com.ibm.wps.services.serialize;

import com.ibm.portal.ObjectID;
import com.ibm.portal.serialize.SerializationException;

public class SerializationMgr
{
    private static final SerializationMgr serialization = new SerializationMgr();

    public static SerializationMgr getSerialization()
    {
        return serialization;
    }

    /** Reads an object id from the text, starting at offset. */
    public Factory getStringDeserializerFactory(final String text, final int offset)
    {
        return new Factory(new ObjectID.Deserializer()
        {
            public ObjectID readObjectID() throws SerializationException
            {
                return ObjectID.valueOf(text == null || offset > text.length() ? null : text.substring(offset));
            }
        });
    }

    /** Writes object ids into the buffer, after what it holds when append is true. */
    public Factory getStringBufferSerializerFactory(final StringBuffer buffer, final boolean append)
    {
        return new Factory(new ObjectID.Serializer()
        {
            public void writeObjectID(ObjectID id) throws SerializationException
            {
                if (id == null)
                {
                    throw new SerializationException("No object id to write");
                }
                if (!append)
                {
                    buffer.setLength(0);
                }
                buffer.append(id);
            }
        });
    }

    public static class Factory
    {
        private final Object worker;

        Factory(Object worker)
        {
            this.worker = worker;
        }

        public Object getDeserializer(Class type)
        {
            return getSerializer(type);
        }

        public Object getSerializer(Class type)
        {
            if (!type.isInstance(worker))
            {
                throw new IllegalArgumentException("This factory makes no " + type.getName());
            }
            return worker;
        }
    }
}
