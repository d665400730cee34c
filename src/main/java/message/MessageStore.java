package message;

import java.util.Map;
import java.util.Set;

/**
 * Interface to access an object that acts as a message broker.
 */
public interface MessageStore {

    /** Called upon first initialisation. */
    public void initialise(String sessionID);

    /** Saves a mapping. */
    public void saveInputMapping(MessageBoxKey input, MessageBoxKey source);

    /** Removes an input mapping. */
    public void deleteInput(MessageBoxKey input);

    /** Saves an output mapping. */
    public void saveOutputMapping(MessageBoxKey output, MessageBoxKey consumer);

    /** Clears all current output mappings. */
    public void clearAllOutputMappings(MessageBoxKey output);

    /** Removes output mapping. */
    public void deleteOutput(MessageBoxKey output);

    /** Finds all output targets from an output. */
    public Set findOutputTargets(MessageBoxKey output);

    /** Finds the registered source for a given input. */
    public MessageBoxKey getInputSource(MessageBoxKey input);

    /** Gets the message from a given MessageBox. */
    public Object getMessage(MessageBoxKey input);

    /** Sends a message to the given outputs. */
    public void sendMessage(Set outputs, Object msg);

    /** Finds all inputs for a given namespace. */
    public Set getInputKeys(String namespace);

    /** Finds all outputs for a given namespace. */
    public Set getOutputKeys(String namespace);

    /** Finds the public explicitly shared keys for administration */
    public Set getPublicBoxKeys();

    /** Returns the map of ids to MessageBoxes - needed by the MessageCentre.
     * should be every message Box, regardless of whether anyone has mapped to it.
     * Useful for administration.
     */
    public Map getBoxes();

    /** Returns a set of all the existing MessageBoxKeys sharing inbound messages.
     * Should be all explicitly mapped message boxes.
     * Required by adminstrative section.
     */
    public Set getAllInputKeys();

    /** Returns a set of all the existing MessageBoxKeys with outbound messages.
     * Should be all message boxes - required for admin.
     */
    public Set getAllOutputKeys();

    /** Returns true if this store is still valid, in other words, if the underlying
     * storage is still active.
     */
    public boolean isValid();
}
