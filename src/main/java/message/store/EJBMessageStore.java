package message.store;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import message.MessageBoxKey;
import message.MessageConfig;
import message.MessageStore;
import message.ejb.PortalMessageStore;
import message.ejb.PortalMessageStoreHome;

/**
 * This class delegates the inputs/outputs and messages stored in a session
 * to a PortalMessageStore bean looked up through JNDI.
 */
public class EJBMessageStore implements MessageStore, Serializable {

	protected String sessionID;

	protected transient PortalMessageStore store;

	/**
	 * Initialise the object. Simple, but used to permit use where a session id
	 * is not available in the constructor.
	 *
	 * @param sessionID the String id of the session we are supposed to be in.
	 */
	public void initialise(String sessionID) {

		this.sessionID = sessionID;

		Hashtable env = new Hashtable();

		// SPECIFIC TO LOCAL JBOSS DISTRIBUTION
		env.put(Context.INITIAL_CONTEXT_FACTORY,
					"org.jnp.interfaces.NamingContextFactory");
		env.put(Context.PROVIDER_URL,
					"localhost:1099");
		env.put(Context.URL_PKG_PREFIXES, 
					"org.jboss.naming:org.jnp.interfaces");

		try {
			boolean debug = MessageConfig.debug();
			if (debug) {
				System.out.println("EJBMessageStore getting PortalMessageStore bean");
			}

			// Retrieve home interface of the Bean
			InitialContext initial = new InitialContext(env);
			Object objectRef = initial.lookup("PortalMessageStore");
			initial.close();
			PortalMessageStoreHome msgHome = (PortalMessageStoreHome) PortableRemoteObject.narrow(objectRef, PortalMessageStoreHome.class);

			/* Try to locate an existing message store for the session ID,
			 * and only if that fails create one.
			 */
			try {
				if (debug) {
					System.out.println(" - looking for existing Store");
				}
				store = msgHome.findByPrimaryKey(sessionID);
			}
			catch (Exception ex) {
				if (debug) {
					System.out.println(" - creating new Store");
				}
				store = msgHome.create(sessionID);
			}
			if (debug) {
				System.out.println("EJBMessageStore got PortalMessageStore bean");
			}
		}
		catch (Exception e) {
			System.out.println("Exception: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/* This method checks if the store is valid, and if needed retrieves
	 * one.
	 */
	public boolean isValid() {
		if ((store == null) && (sessionID != null)) {
			initialise(sessionID);
		}

		return (store != null) && (sessionID != null);
	}

	/** 
	 * Utility method for creating a input key in the store.
	 * 
	 * @param key the Object key of the input to be saved.
	 * @param source the Object key of the input's source.
	 */
	public void saveInputMapping(MessageBoxKey key, MessageBoxKey source) {

		try {
			store.saveInputMapping(key, source);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * Utility method for deleting a input key in the store.
	 * 
	 * @param key the Object key of the input to be removed.
	 */
	public void deleteInput(MessageBoxKey key) {

		try {
			store.deleteInput(key);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * Utility method for saving an output mapping in the store.
	 * 
	 * @param key the Object key of the output to be saved.
	 * @param target the Object key of the match candidate.
	 */
	public void saveOutputMapping(MessageBoxKey key, MessageBoxKey target) {

		try {
			store.saveOutputMapping(key, target);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove all targets of an output.
	 *
	 * @param key the Object key of the output.
	 */
	public void clearAllOutputMappings(MessageBoxKey key) {

		try {
			store.clearAllOutputMappings(key);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 
	 * Utility method for deleting an output key in the store.
	 * 
	 * @param key the Object key of the output to be removed.
	 */
	public void deleteOutput(MessageBoxKey key) {

		try {
			store.deleteOutput(key);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Set findOutputTargets(MessageBoxKey key) {

		try {
			return store.findOutputTargets(key);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public MessageBoxKey getInputSource(MessageBoxKey key) {

		try {
			return store.getInputSource(key);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Get a message from the store.
	 * 
	 * @param key the MessageBoxKey identifying the output key.
	 */
	public Object getMessage(MessageBoxKey key) {

		try {
			return store.getMessage(key);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Put a message in a set of stored outputs.
	 * 
	 * @param keys the set of Objects identifying the output keys.
	 * @param msg the Object containing the message.
	 */
	public void sendMessage(Set keys, Object msg) {

		try {
			store.sendMessage(keys, msg);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * Retrieve the set of stored message box keys that are "Inputs".
	 * 
	 * @param namespace the String identifying which portion of the message space
	 *				should be exposed.
	 */
	public Set getInputKeys(String namespace) {

		try {
			return store.getInputKeys(namespace);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 
	 * Retrieve the set of stored message box keys that are "Outputs".
	 * 
	 * @param namespace the String identifying which portion of the message space
	 *				should be exposed.
	 */
	public Set getOutputKeys(String namespace) {

		try {
			return store.getOutputKeys(namespace);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 
	 * Retrieve the current set of stored boxes.
	 * 
	 * @return (Map) map of currently stored boxes.
	 */
	public Map getBoxes() {

		try {
			return store.getBoxes();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * This method returns a set of MessageBoxKeys that represent the boxes
	 * "exposed" to other applications as part of the outputs/inputs
	 * descriptions.
	 */
	public Set getPublicBoxKeys() {

		try {
			return store.getPublicBoxKeys();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 
	 * Retrieve the set of stored message box keys that are "Inputs".
	 * 
	 */
	public Set getAllInputKeys() {

		try {
			return store.getAllInputKeys();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 
	 * Retrieve the set of stored message box keys that are "Outputs".
	 * 
	 */
	public Set getAllOutputKeys() {

		try {
			return store.getAllOutputKeys();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
