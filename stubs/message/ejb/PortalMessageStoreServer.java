/*
 * STAND-IN for the EJB server (JBoss with the PortalMessageStore bean), which
 * can't be had here. It starts the real JNP naming server in-process on
 * localhost:1099 and binds under "PortalMessageStore" an RMI-exported
 * PortalMessageStoreHome. create(sessionID) makes and exports a store for that
 * id, findByPrimaryKey(sessionID) returns it or throws ObjectNotFoundException.
 * Each store hands every business call to the project's own BasicMessageStore,
 * initialised with the session id. Only the members EJBMessageStore calls work.
 */
package message.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.ObjectNotFoundException;
import javax.naming.Context;
import javax.naming.InitialContext;

import message.store.BasicMessageStore;

import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;

public class PortalMessageStoreServer implements InvocationHandler {

    /** Exported stores by session id. */
    private static Map stores = new HashMap();

    /** Every exported object, held here as RMI itself holds them only weakly. */
    private static List exported = new ArrayList();

    /** The BasicMessageStore a store hands its calls to; null for the home. */
    private BasicMessageStore target;

    private PortalMessageStoreServer(BasicMessageStore target) {
        this.target = target;
    }

    /** Starts the stand-in and keeps it running until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("PortalMessageStore stand-in bound on localhost:1099");
        Thread.currentThread().join();
    }

    /** Starts the naming server and binds the home; stop() on the result closes the port. */
    public static Main start() throws Exception {
        System.setProperty("java.rmi.server.hostname", "localhost");
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        System.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
        NamingBeanImpl naming = new NamingBeanImpl();
        naming.start();
        Main jnp = new Main();
        jnp.setNamingInfo(naming);
        jnp.setBindAddress("localhost");
        jnp.setPort(1099);
        jnp.setRmiBindAddress("localhost");
        jnp.setRmiPort(0);
        jnp.start();
        new InitialContext().rebind("PortalMessageStore", export(PortalMessageStoreHome.class, null));
        return jnp;
    }

    private static Remote export(Class type, BasicMessageStore target) throws RemoteException {
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
            new PortalMessageStoreServer(target));
        exported.add(proxy);
        return UnicastRemoteObject.exportObject((Remote) proxy, 0);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (target != null) {
            try {
                return BasicMessageStore.class.getMethod(name, method.getParameterTypes()).invoke(target, args);
            }
            catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
        }
        synchronized (stores) {
            if (name.equals("create")) {
                BasicMessageStore store = new BasicMessageStore();
                store.initialise((String) args[0]);
                stores.put(args[0], export(PortalMessageStore.class, store));
            }
            else if (!name.equals("findByPrimaryKey")) {
                throw new UnsupportedOperationException(name);
            }
            else if (!stores.containsKey(args[0])) {
                throw new ObjectNotFoundException("No PortalMessageStore for session " + args[0]);
            }
            return stores.get(args[0]);
        }
    }

}
