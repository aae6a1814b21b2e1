// Stand-in portal: the portal's pages, current portlet window, context root and content
// repository, read from the data file whose format stubs/portal.properties gives at its top.
package standin;

import com.ibm.portal.ObjectID;
import com.ibm.portal.content.ContentModel;
import com.ibm.portal.content.ContentPage;
import com.ibm.portal.serialize.SerializationException;
import com.ibm.wps.composition.elements.Control;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.jcr.Node;
import javax.jcr.Repository;
import javax.jcr.Workspace;

public class PortalData
{
    private static PortalData current;

    private final String contextRoot;
    private final ObjectID window;
    private final ContentModel contentModel = new ContentModel();
    private final Repository repository = new Repository();

    private PortalData(Properties props) throws SerializationException
    {
        contextRoot = props.getProperty("contextRoot", "");
        window = ObjectID.valueOf(props.getProperty("window"));
        Workspace workspace = new Workspace(props.getProperty("workspace"));
        repository.addWorkspace(workspace);
        for (String key : props.stringPropertyNames())
        {
            String value = props.getProperty(key).trim();
            if (key.startsWith("page."))
            {
                ContentPage page = new ContentPage(ObjectID.valueOf(key.substring("page.".length())));
                for (String control : value.split("\\s*,\\s*"))
                {
                    String[] ids = control.split("/");
                    page.addControl(new Control(ObjectID.valueOf(ids[0]), ObjectID.valueOf(ids[1])));
                }
                contentModel.addPage(page);
            }
            else if (key.startsWith("node."))
            {
                String[] bitsAndPath = value.split("\\s+", 2);
                workspace.addNode(new Node(key.substring("node.".length()), bitsAndPath[1], Long.parseLong(bitsAndPath[0])));
            }
        }
    }

    /** Reads the data file and makes it the running portal's data. */
    public static PortalData load(File dataFile) throws IOException, SerializationException
    {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(dataFile))
        {
            props.load(in);
        }
        current = new PortalData(props);
        return current;
    }

    /** @return the running portal's data */
    public static PortalData get()
    {
        if (current == null)
        {
            throw new IllegalStateException("The stand-in portal has not been started");
        }
        return current;
    }

    public String getContextRoot()
    {
        return contextRoot;
    }

    public ObjectID getWindow()
    {
        return window;
    }

    public ContentModel getContentModel()
    {
        return contentModel;
    }

    public Repository getRepository()
    {
        return repository;
    }
}
