/*
 * Declares the remote calls of one session's message store: mapping inputs to a source box and
 * outputs to consumer boxes, clearing and deleting those mappings, reading and sending messages,
 * and listing box keys by namespace, public or all. Every call declares RemoteException, as an EJB
 * remote interface must.
 */
package message.ejb;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBObject;

import message.MessageBoxKey;

/**
 * Remote interface of the PortalMessageStore bean that keeps one session's
 * mappings and messages; EJBMessageStore delegates to it.
 */
public interface PortalMessageStore extends EJBObject {

    public void saveInputMapping(MessageBoxKey input, MessageBoxKey source) throws RemoteException;

    public void deleteInput(MessageBoxKey input) throws RemoteException;

    public void saveOutputMapping(MessageBoxKey output, MessageBoxKey consumer) throws RemoteException;

    public void clearAllOutputMappings(MessageBoxKey output) throws RemoteException;

    public void deleteOutput(MessageBoxKey output) throws RemoteException;

    public Set findOutputTargets(MessageBoxKey output) throws RemoteException;

    public MessageBoxKey getInputSource(MessageBoxKey input) throws RemoteException;

    public Object getMessage(MessageBoxKey input) throws RemoteException;

    /**
     * Arguments and results travel over RMI, so the message object and the returned sets and map
     * must be serializable or remote.
     */
    public void sendMessage(Set outputs, Object msg) throws RemoteException;

    public Set getInputKeys(String namespace) throws RemoteException;

    public Set getOutputKeys(String namespace) throws RemoteException;

    public Set getPublicBoxKeys() throws RemoteException;

    public Map getBoxes() throws RemoteException;

    public Set getAllInputKeys() throws RemoteException;

    public Set getAllOutputKeys() throws RemoteException;
}
