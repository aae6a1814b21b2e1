// Stand-in for the content repository's javax.jcr API (draft version), which no registry serves:
// a node of the in-memory repository with its uuid, path and permission bits
// (1 add a child, 8 read, 16 edit).
package javax.jcr;

public class Node
{
    private final String uuid;
    private final String path;
    private final long permissions;

    public Node(String uuid, String path, long permissions)
    {
        this.uuid = uuid;
        this.path = path;
        this.permissions = permissions;
    }

    public String getUUID()
    {
        return uuid;
    }

    /** @return the last segment of the path; the root's name is empty */
    public String getName()
    {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath()
    {
        return path;
    }

    /** @return true when the node holds all the asked permission bits */
    public boolean isGranted(long bits)
    {
        return (permissions & bits) == bits;
    }
}
