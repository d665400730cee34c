package message.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * Home interface of the PortalMessageStore bean; the session ID is the
 * bean's primary key.
 */
public interface PortalMessageStoreHome extends EJBHome {

    public PortalMessageStore create(String sessionID) throws CreateException, RemoteException;

    public PortalMessageStore findByPrimaryKey(String sessionID) throws FinderException, RemoteException;
}
