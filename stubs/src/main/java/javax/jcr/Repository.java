// Stand-in for the content repository's javax.jcr API (draft version), which no registry serves:
// the entry that logs in to a workspace of the in-memory repository.
package javax.jcr;

import java.util.HashMap;
import java.util.Map;

public class Repository
{
    private final Map<String, Workspace> workspaces = new HashMap<String, Workspace>();

    public void addWorkspace(Workspace workspace)
    {
        workspaces.put(workspace.getName(), workspace);
    }

    /**
     * Logs in; the stand-in keeps its permission bits on the nodes, the same for every user.
     * @throws RepositoryException when there is no workspace of that name
     */
    public Workspace login(String userId, String workspaceName) throws RepositoryException
    {
        Workspace workspace = workspaces.get(workspaceName);
        if (workspace == null)
        {
            throw new RepositoryException("No workspace named " + workspaceName);
        }
        return workspace;
    }
}
