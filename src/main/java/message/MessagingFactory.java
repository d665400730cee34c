/*
 * Creates the configured messaging classes by reflection. Each configuration key names a class,
 * the Class is cached per key, and each call returns a new instance. A MessageCentre is built by
 * initialising a new MessageStore with the session ID and giving it to a MessageCentreImpl.
 */
package message;

import java.util.HashMap;

/**
 * Factory class to create the messaging classes named in the configuration.
 */
public class MessagingFactory {

    /**
     * Class objects keyed by configuration key; read and filled inside the synchronized
     * getNewInstance.
     */
    public static HashMap classes = new HashMap();

    /** Creates the configured SessionIDRetriever.
     */
    public static SessionIDRetriever getSessionIDRetriever() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return (SessionIDRetriever) getNewInstance(MessageConfig.SESSION_ID_RETRIEVER);
    }

    public static MessageCentre getMessageCentre(String sessionID) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        MessageStore msgStore = (MessageStore) getNewInstance(MessageConfig.MESSAGE_STORE);
        msgStore.initialise(sessionID);
        MessageCentre msgCentre = new MessageCentreImpl();
        msgCentre.setStore(msgStore);
        return msgCentre;
    }

    protected static synchronized Object getNewInstance(String name) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class clazz = null;
        if (classes.containsKey(name)) {
            clazz = (Class) classes.get(name);
        }
        else {
            // Resolved once per key; later calls reuse the cached Class.
            clazz = Class.forName(MessageConfig.getConfigProperty(name));
            classes.put(name, clazz);
        }
        if (MessageConfig.debug()) {
            System.out.println("MessagingFactory returning instance for " + name + " of class " + clazz.getName());
        }
        // newInstance needs an accessible no-argument constructor.
        return clazz.newInstance();
    }

}
