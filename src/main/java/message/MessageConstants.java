package message;

/**
 * <p>Constants used to implement inter-portlet messaging.</p>
 */

public interface MessageConstants
{
    
    //======== Constants ========
    
    /**
     * Indicates a message box which holds messages to be received.
     */
    
    public int INPUT = 0;
    
    /**
     * Indicates a message box which holds messages to be sent.
     */
    
    public int OUTPUT = 1;
    
    
    /**
     * Key for the MessageCentre instance.
     */
    
    public String MSG_CENTRE_KEY = "message.MessageCentre";
    
    /**
     * Key for the session ID retriever.
     */
    
    public String MSG_SESSION_ID_RETRIEVER =
        "message.SessionIDRetriever";
    
    /**
     * Key for the portlet ID.
     */
    
    public String MSG_PORTLET_ID = "message.portletID";
    
    
    /**
     * Key indicating mappings have been loaded.
     */
    
    public String MSG_LOADED = "message.loadedMappings";
    
    
    //======== Preference naming constants

    public String PREF_IN_PREFIX = "MsgInput";
    /**
     * Interface fields are implicitly public, static and final.
     */
    public String PREF_NAME = "Name";
    /**
     * SourceName and SourceNamespace hold the name and namespace of an input's source box.
     */
    public String PREF_SOURCENAME = "SourceName";
    public String PREF_SOURCENS = "SourceNamespace";
    
    public String PREF_OUT_PREFIX = "MsgOutput";
    /**
     * PublishName and PublishNamespace hold the name and namespace an output publishes to.
     */
    public String PREF_PUBLISHNAME = "PublishName";
    public String PREF_PUBLISHNS = "PublishNamespace";
    
    public String NS_LOCAL = "local";
    

}
