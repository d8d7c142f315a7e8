/*
 * Exports all data server configurations as an XML document and imports them back, with password
 * fields handled by this handler's Encryptor. start() stops every running server and keeps a
 * snapshot of the stored configuration; finish() saves that snapshot back and drops it, so start
 * must come first. save() adds servers missing from storage and updates existing ones, choosing
 * updateChange when the stored server class name differs.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.security.SecureDataProvider;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Loads/saves data server configurations from/to database.
 */
public class ServerSecureDataHandler implements SecureDataProvider
{
    private Document doc = null;
    private Encryptor encryptor = null;

    public ServerSecureDataHandler(Encryptor encryptor)
    {
        this.encryptor = encryptor;
    }

    public void start() throws Exception
    {
        // Running servers are stopped before the snapshot is taken.
        ServerManager.getInstance().shutdown();
        this.doc = load();
    }

    public void finish(User user) throws Exception
    {
        save(this.doc, user, false);
        // Dropping the snapshot makes a second finish a no-op, because save returns on a null
        // document.
        this.doc = null;
    }

    public Document load() throws Exception
    {
        List<Server> servers = ServerManager.list();
        return ServerManager.toXML(servers, encryptor);
    }

    public void save(Document doc, User user, boolean enabledOnly) throws Exception
    {
        if (doc == null) return;

        List<Server> servers = ServerManager.fromXML(doc, encryptor);
        for (Iterator<Server> i = servers.iterator(); i.hasNext();)
        {
            Server server = i.next();
            // With enabledOnly, disabled entries in the document are not written at all.
            if (enabledOnly && !server.isEnabled()) continue;

            if (ServerManager.get(server.getName()) == null)
            {
                // The user name is recorded by the DAO call; user must be non-null here.
                ServerManager.add(server, user.getName());
            }
            else if(ServerManager.get(server.getName()).getServerClassName().equalsIgnoreCase(server.getServerClassName()))
            {
            	//Do an update
            	ServerManager.update(server, user.getName());
            }
            else
            {
            	//Do an update change 
            	ServerManager.updateChange(server, user.getName());
            }
        }
    }
}
