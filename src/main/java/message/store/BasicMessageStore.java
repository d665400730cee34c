package message.store;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import message.MessageBoxKey;
import message.MessageStore;

/**
 * This class keeps the input/output mappings and messages stored in a session
 * in local maps.
 */
public class BasicMessageStore implements MessageStore, Serializable {

	/** 
	 * This field lists the other objects that an object in this store is 
	 * interested in. The key is the "accepting" object in a input-output
	 * pair, and the value is the "provider" object.
	 */
	protected Map inputKeyMap = null;

	/**
	 * This field lists the other objects that are interested in an object
	 * in this store. The key is the "provider" object in a output-input
	 * pair, and the value is the "acceptor" objects.
	 */
	protected Map outputKeyMap = null;

	/**
	 * This field lists all of the current message boxes that this store is 
	 * currently managing and populated by "sendMessage".
	 */
	protected Map msgBoxes = null;

	/**
	 * Initialise the object. Simple, but used to permit use where a session id
	 * is not available in the constructor.
	 *
	 * @param sessionID the String id of the session we are supposed to be in.
	 */
	public void initialise(String sessionID) {
		inputKeyMap = new HashMap();
		outputKeyMap = new HashMap();
		msgBoxes = new HashMap();
	}

	/** 
	 * Utility method to save an input key in the store.
	 * 
	 * @param key the Object key of the input to be saved.
	 * @param source the Object key of the input's source.
	 */
	public void saveInputMapping(MessageBoxKey key, MessageBoxKey source) {
		inputKeyMap.put(key,source);
	}

	/** 
	 * Utility method to remove an input key in the store.
	 * 
	 * @param key the Object key of the input to be removed.
	 */
	public void deleteInput(MessageBoxKey key) {
		inputKeyMap.remove(key);
	}

	/** 
	 * Utility method to save an input-output match in the store.
	 * 
	 * @param key the Object key of the output to save.
	 * @param target the Object key of the match candidate.
	 */
	public void saveOutputMapping(MessageBoxKey key, MessageBoxKey target) {
		Set outputTargets = findOutputTargets(key);
		outputTargets.add(target);

		return;
	}

	/**
	 * Replace the targets of an output with an empty set.
	 *
	 * @param key the Object key of the output.
	 */
	public void clearAllOutputMappings(MessageBoxKey key) {
		outputKeyMap.put(key,new HashSet());
	}

	/** 
	 * Utility method to remove an output key in the store.
	 * 
	 * @param key the Object key of the output to be removed.
	 */
	public void deleteOutput(MessageBoxKey key) {
		outputKeyMap.remove(key);
	}

	/**
	 * Utility method to find the targets stored for an output, creating
	 * the entry if needed. The output key itself is always among them.
	 *
	 * @param key the Object key of the output used to search.
	 * @return a set of MessageBoxKey targets.
	 */
	public Set findOutputTargets(MessageBoxKey key) {

		Set outputTargets = null;

		if ((outputKeyMap.containsKey(key)) &&
				(outputKeyMap.get(key) instanceof Set)) {
			outputTargets = (Set)outputKeyMap.get(key);
		}
		else {
			outputTargets = new HashSet();
			outputKeyMap.put(key,outputTargets);
		}

		if (!outputTargets.contains(key)) {
			outputTargets.add(key);
		}

		return outputTargets;
	}
	
	/** 
	 * Utility method to retrieve the key for the source an Input's data (i.e.
	 * an Output).
	 * 
	 * @param msgKey the Object key of the Input.
	 */
	public MessageBoxKey getInputSource(MessageBoxKey msgKey) {

		MessageBoxKey key = null;

		if (inputKeyMap.containsKey(msgKey)) {
			key = (MessageBoxKey)inputKeyMap.get(msgKey);
		}
		else {
			key = msgKey;
		}

		return key;
	}

	/**
	 * Get a message from the store.
	 * 
	 * @param msgKey the Object key of the output for which data is being 
	 *				requested.
	 */
	public Object getMessage(MessageBoxKey msgKey) {

		if (!msgBoxes.containsKey(msgKey)) {
			return null;
		}

		return msgBoxes.get(msgKey);
	}

	/**
	 * Put a message in a set of stored outputs.
	 * 
	 * @param keys the set of MessageBoxKeys identifying the output keys.
	 * @param value the message; null removes the stored message.
	 */
	public void sendMessage(Set keys, Object value) {
		if (keys == null) {
			return;
		}

		Iterator it = keys.iterator();
		while (it.hasNext()) {
			MessageBoxKey key = (MessageBoxKey)it.next();

			if (value != null) {
				msgBoxes.put(key,value);
			} else {
				msgBoxes.remove(key);
			}
		}

		return;
	}

	/** 
	 * Retrieve the set of stored message box keys that are "Inputs".
	 * 
	 * @param namespace the String identifying which portion of the message space
	 *				should be exposed.
	 */
	public Set getInputKeys(String namespace) {

		return getKeysWithNamespace(inputKeyMap.keySet(), namespace);
	}

	/** 
	 * Retrieve the set of stored message box keys that are "Outputs".
	 * 
	 * @param namespace the String identifying which portion of the message space
	 *				should be exposed.
	 */
	public Set getOutputKeys(String namespace) {

		return getKeysWithNamespace(outputKeyMap.keySet(), namespace);
	}

	/**
	 * This method returns a set of MessageBoxKeys that represent the boxes
	 * "exposed" to other applications as part of the outputs/inputs
	 * descriptions.
	 */
	public Set getPublicBoxKeys() {

		Set keys = new TreeSet();

		Iterator it = outputKeyMap.values().iterator();
		while (it.hasNext()) {
			keys.addAll((Collection)it.next());
		}

		keys.addAll(inputKeyMap.values());

		// this set contains *all* of the keys, so compact!

		Set pubKeys = new TreeSet();

		it = keys.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof MessageBoxKey) {
				if (!((MessageBoxKey)o).isLocal()) {
					pubKeys.add(o);
				}
			}
		}

		return pubKeys;
	}

	public Map getBoxes() {
		return msgBoxes;
	}

	/** 
	 * Retrieve the set of stored message box keys that are "Inputs".
	 * 
	 */
	public Set getAllInputKeys() {

		return new TreeSet(inputKeyMap.keySet());
	}

	/** 
	 * Retrieve the set of stored message box keys that are "Outputs".
	 * 
	 */
	public Set getAllOutputKeys() {

		return new TreeSet(outputKeyMap.keySet());
	}

	public boolean isValid() {
		return true;
	}

	/**
	 * Search a collection of MessageBoxKeys and return only those that match the
	 * specified namespace.
	 *
	 * @param c the collection of MessageBoxKeys to search
	 * @param ns the namespace to use
	 * @return the set of MessageBoxKeys found to match the namespace.
	 */
	protected Set getKeysWithNamespace(Collection c, String ns) {

		if (ns == null) {
			ns = "";
		}

		TreeSet ts = new TreeSet();

		Iterator it = c.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof MessageBoxKey) {
				if (((MessageBoxKey)o).getNamespace().equals(ns)) {
					ts.add(o);
				}
			}
		}

		return ts;
	}

}
