// Stand-in portal: starts embedded Tomcat, the real JSP host, and serves a webapp folder under
// the data file's context root as the portal would serve a portlet's pages. Also hands the
// stand-in content repository to JNDI look-ups of java:comp/env/jcr/repository.
package standin;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.jcr.Repository;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.scan.StandardJarScanner;

public class StandInPortal implements ObjectFactory
{
    /**
     * Arguments: [webappFolder [dataFile [port]]], by default example, stubs/portal.properties
     * and 8080.
     */
    public static void main(String[] args) throws Exception
    {
        Tomcat tomcat = start(args.length > 0 ? args[0] : "example",
            args.length > 1 ? args[1] : "stubs/portal.properties",
            args.length > 2 ? Integer.parseInt(args[2]) : 8080);
        System.out.println("Stand-in portal at http://localhost:" + tomcat.getConnector().getLocalPort()
            + PortalData.get().getContextRoot() + "/");
        tomcat.getServer().await();
    }

    /** Starts the portal; port 0 takes a free port. */
    public static Tomcat start(String webappFolder, String dataFile, int port) throws Exception
    {
        PortalData data = PortalData.load(new File(dataFile));
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("standin-portal").toString());
        tomcat.setPort(port);
        tomcat.getConnector();
        tomcat.enableNaming();
        org.apache.catalina.Context context = tomcat.addWebapp(data.getContextRoot(), new File(webappFolder).getAbsolutePath());
        // the tags and the JSP servlet come from the launcher's class path
        context.setParentClassLoader(StandInPortal.class.getClassLoader());
        // finds the tag library descriptor in target/classes too
        ((StandardJarScanner)context.getJarScanner()).setScanAllDirectories(true);

        ContextResource repository = new ContextResource();
        repository.setName("jcr/repository");
        repository.setType(Repository.class.getName());
        repository.setProperty("factory", StandInPortal.class.getName());
        context.getNamingResources().addResource(repository);

        FilterDef filter = new FilterDef();
        filter.setFilterName("portlet");
        filter.setFilter(new PortletFilter());
        context.addFilterDef(filter);
        FilterMap mapping = new FilterMap();
        mapping.setFilterName("portlet");
        mapping.addURLPattern("/*");
        context.addFilterMap(mapping);

        tomcat.start();
        return tomcat;
    }

    /** Gives JNDI the running portal's repository. */
    public Object getObjectInstance(Object reference, Name name, Context nameCtx, Hashtable<?, ?> environment)
    {
        return PortalData.get().getRepository();
    }
}
