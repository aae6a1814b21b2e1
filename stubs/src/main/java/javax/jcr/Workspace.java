// Stand-in for the content repository's javax.jcr API (draft version), which no registry serves:
// an in-memory workspace of nodes.
package javax.jcr;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.jcr.access.AccessDeniedException;

public class Workspace
{
    private static final long READ = 8L;

    private final String name;
    private final Map<String, Node> nodesByUuid = new LinkedHashMap<String, Node>();

    public Workspace(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void addNode(Node node)
    {
        nodesByUuid.put(node.getUUID(), node);
    }

    /** @throws PathNotFoundException when the workspace has no node at "/" */
    public Node getRootNode() throws RepositoryException
    {
        for (Node node : nodesByUuid.values())
        {
            if ("/".equals(node.getPath()))
            {
                return node;
            }
        }
        throw new PathNotFoundException("No root node in workspace " + name);
    }

    /**
     * @throws ItemNotFoundException for an unknown uuid
     * @throws AccessDeniedException for a node without the read bit
     */
    public Node getNodeByUuid(String uuid) throws RepositoryException
    {
        Node node = nodesByUuid.get(uuid);
        if (node == null)
        {
            throw new ItemNotFoundException("No node with uuid " + uuid);
        }
        if (!node.isGranted(READ))
        {
            throw new AccessDeniedException("No read access to node " + uuid);
        }
        return node;
    }
}
