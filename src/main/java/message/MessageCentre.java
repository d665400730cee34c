package message;

import java.util.Map;
import java.util.Set;

/**
 * <p>Portlet's message centre. Portlets use the
 * message centre to send and receive messages
 * to/from other portlets by addressing their
 * message boxes.</p>
 */

public interface MessageCentre 
{

    /**
     * Sets the store the message centre works on.
     */

    public void setStore( MessageStore store );

    /**
     * Save a mapping from a local input (namespace, name) to a
     * MessageBoxKey.
     */
    
    public void addInputMapping( String namespace, String name, MessageBoxKey target );
    
    /**
     * Key form of the mapping above. The String form names the source box by namespace and name.
     */
    public void addInputMapping( MessageBoxKey source, MessageBoxKey target );
    
    /**
     * Clears mapping so that it maps 
     * the key to itself.
     */
    
    public void clearInputMapping( MessageBoxKey source );
    
    /**
     * Removes the input itself. clearInputMapping() instead keeps the input and points it back at
     * its own box.
     */
    public void deleteInput( MessageBoxKey source );
    
    /**
     * Save a mapping from a local output (namespace, name) to a
     * MessageBoxKey.
     */
    
    public void addOutputMapping( String namespace, String name, MessageBoxKey target );
    
    public void addOutputMapping( MessageBoxKey source, MessageBoxKey target );
    
    /**
     * Removes all output mappings relating to the key.
     */
    
    public void clearAllOutputMappings( MessageBoxKey source );
    
    /**
     * Removes the output itself. clearAllOutputMappings() only drops its targets.
     */
    public void deleteOutput( MessageBoxKey source );
    
    /**
     * Find targets for the output named by namespace and name.
     */
    
    public Set findOutputTargets( String namespace, String name );
    
    /**
     * Key form of the lookup above. An output can map to several targets, hence the Set.
     */
    public Set findOutputTargets( MessageBoxKey source );
    
    /**
     * Find the source mapped to the input named by namespace and name.
     */
    
    public MessageBoxKey findInputSource( String namespace, String name );
    
    /**
     * Key form of the lookup above.
     */
    public MessageBoxKey findInputSource( MessageBoxKey source );
    
    /**
     * Fetch named input message.
     */
    
    public Object get( String namespace, String name );
    
    /**
     * Reads the box named by the key directly, with no input mapping applied.
     */
    public Object get( MessageBoxKey source );
    
    /**
     * Send named output message.
     */
    
    public void send( String namespace, String name, Object msg );
    
    /**
     * Delivers one message to every key in the set.
     */
    public void send( Set targetKeys, Object msg );
    
    
    /**
     * Returns the set of input keys for the namespace.
     */
    
    public Set getInputKeys( String namespace );
    
    
    /**
     * Returns the set of output keys for the namespace.
     */
    
    public Set getOutputKeys( String namespace );
    
    
    /**
     * Returns Set of MessageBoxKey representing public
     * message boxes.
     */
    
    public Set getPublicBoxKeys();
    
    /**
     * Returns Map of the boxes presently in the
     * MessageCentre's store.
     */
    
    public Map getBoxes();
    
    /**
     * Returns the set of all input keys.
     */
    
    public Set getAllInputKeys();
    
    /**
     * Returns the set of all output keys.
     */
    
    public Set getAllOutputKeys();
    
    /**
     * Returns true if the store is in order, false otherwise.
     */
    
    public boolean isValid();

}
