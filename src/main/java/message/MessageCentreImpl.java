package message;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * MessageCentre dispatching calls to a MessageStore.
 */

public
class MessageCentreImpl
    implements MessageCentre, Serializable
{

    
    //======== Instance fields ========

    protected MessageStore store = null;


    /**
     * Every method delegates to this store. Until it is set, each call throws
     * NullPointerException.
     */
    public void setStore( MessageStore store )
    {
        this.store = store;
    }


    //======== Behaviorals ========


    /**
     * Save input mapping of namespace, name (compile 
     * MessageBoxKey)
     */

    public void addInputMapping(
            String namespace,
            String name,
            MessageBoxKey target )
    {
        // The String forms build a local key. Since equals() ignores the flag, it matches a
        // non-local key with the same name and namespace.
        addInputMapping( makeLocalKey( namespace, name ), target );
    }

    
    /**
     * Save input mapping of MessageBoxKey
     */

    public void addInputMapping(
            MessageBoxKey source,
            MessageBoxKey target )
    {
        store.saveInputMapping( source, target );
    }
    
    
    /**
     * Clear input mapping of MessageBoxKey by
     * mapping it to itself
     */
    
    public void clearInputMapping(
            MessageBoxKey source )
    {
        // A self-mapping makes get() read the input's own box instead of another box.
        addInputMapping( source, source );
    }

    
    /**
     * Delete input mapping
     */
    
    public void deleteInput(
            MessageBoxKey source )
    {
        store.deleteInput( source );
    }


    
    /**
     * Save output mapping of namespace, name (compile 
     * MessageBoxKey)
     */

    public void addOutputMapping(
            String namespace,
            String name,
            MessageBoxKey target )
    {
        addOutputMapping( makeLocalKey( namespace, name ), target );
    }

    
    /**
     * Save output mapping of MessageBoxKey
     */

    public void addOutputMapping(
            MessageBoxKey source,
            MessageBoxKey target )
    {
        store.saveOutputMapping( source, target );
    }


    public void clearAllOutputMappings(
            MessageBoxKey source )
    {
        store.clearAllOutputMappings( source );
    }


    
    /**
     * Delete output mapping
     */
    
    public void deleteOutput(
            MessageBoxKey source )
    {
        store.deleteOutput( source );
    }
    
    
    /**
     * Find targets of a portlet's output message namespace-name
     */
    
    public Set findOutputTargets(
            String namespace,
            String name )
    {
        return findOutputTargets( makeLocalKey( namespace, name ) );
    }
    
    
    public Set findOutputTargets(
            MessageBoxKey source )
    {
        return store.findOutputTargets( source );
    }
    
    
    /**
     * Fetch message from the source mapped to a portlet's
     * input message namespace-name
     */
    
    public Object get(
            String namespace,
            String name ) 
    {
        // Resolves the input mapping first, so the message comes from the mapped source box, not
        // from the box named here.
        return get( findInputSource( namespace, name ) );
    }
    
    
    /**
     * Send output message, targetted by message namespace-name
     */
    
    public void send(
            String namespace,
            String name,
            Object msg )
    {
        // Sends to every target mapped to this output. With no mapping, delivery depends on what
        // the store returns for the source.
        send( findOutputTargets( namespace, name ), msg );
    }

    
    /**
     * Find target-input MessageBoxKey mapping of a portlet's
     * input message namespace-name.
     */
    
    public MessageBoxKey findInputSource(
            String namespace,
            String name ) 
    {
        return findInputSource( makeLocalKey( namespace, name ) );
    }
    
    
    public MessageBoxKey findInputSource(
            MessageBoxKey source ) 
    {
        return store.getInputSource( source );
    }
    
    public Object get(
            MessageBoxKey source )
    {
        return store.getMessage( source );
    }
    
    public void send(
            Set targetSet,
            Object msg )
    {
        store.sendMessage( targetSet, msg );
    }

    
    @SuppressWarnings("rawtypes")
	public Set getInputKeys( String namespace )
    {
        return store.getInputKeys( namespace );
    }
    
    @SuppressWarnings("rawtypes")
	public Set getOutputKeys( String namespace )
    {
        return store.getOutputKeys( namespace );
    }
    
    
    @SuppressWarnings("rawtypes")
	public Set getPublicBoxKeys()
    {
        return store.getPublicBoxKeys();
    }
    
    @SuppressWarnings("rawtypes")
	public Map getBoxes()
    {
        return store.getBoxes();
    }
    
    @SuppressWarnings("rawtypes")
	public Set getAllInputKeys()
    {
        return store.getAllInputKeys();
    }
    
    @SuppressWarnings("rawtypes")
	public Set getAllOutputKeys()
    {
        return store.getAllOutputKeys();
    }
    
    
    public boolean isValid()
    {
        return store.isValid();
    }
    
    
    //======== Utility methods ========
    
    
    /**
     * Constructs a local, namespaced MessageBoxKey
     */
    
    protected MessageBoxKey makeLocalKey( String namespace, String name )
    {
        // The constructor takes name before namespace, the reverse of this method's parameters.
        return new MessageBoxKey( name, namespace, true );
    }



}
