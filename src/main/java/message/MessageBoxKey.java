package message;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * <p>Namespaced key used to locate message boxes.</p>
 * <p>The key is a composite of name and namespace. The name is
 * the message box's internal name. The namespace separates keys
 * of different owners so that equal names do not collide. The
 * local flag marks a namespace which refers to a local portlet.</p>
 */

public class MessageBoxKey
    implements Comparable, Serializable
{

    //======== Instance variables ========

    protected String name = "";
    /**
     * Null is stored as the empty string, so equals() and toString() never see a null field.
     * setLocalNamespace() stores its argument as given.
     */
    protected String namespace = "";
    /**
     * Kept out of equals(), hashCode(), toString() and compareTo(): keys differing only in this
     * flag are equal.
     */
    protected boolean local = false;

    //======== CTOR ========
    
    public MessageBoxKey( String name )
    {
        super();
        setName( name );
    }
    
    //======== CTOR ========
    
    public MessageBoxKey( String name, String namespace )
    {
        this( name );
        setNamespace( namespace );
    }
    
    //======== CTOR ========
    
    public MessageBoxKey( String name, String namespace, boolean isLocal )
    {
        this( name, namespace );
        this.local = isLocal;
    }
    
    //======== Accessors ========
    
    public String getName()
    {
        return name;
    }
    
    public void setName( String name )
    {
        // Normalizing null to "" lets equals() call name.equals() without a null check.
        if (name == null) {
            name = "";
        }
        this.name = name;
    }
    
    public String getNamespace()
    {
        return namespace;
    }
    
    public void setNamespace( String namespace )
    {
        if (namespace == null) {
            namespace = "";
        }
        this.namespace = namespace;
    }

    
    /**
     * Sets both namespace and the "local" flag.
     */
    
    protected void setLocalNamespace( String namespace )
    {
        this.namespace = namespace;
        this.local = true;
    }
    
    public boolean isLocal()
    {
        return this.local;
    }
    
    //======== Assorted =========
    
    public boolean equals( Object obj )
    {
        // Compares name and namespace only; the local flag is ignored, which matches hashCode()
        // below.
        return (    obj != null
                 && (obj instanceof MessageBoxKey)
                 && name.equals( ((MessageBoxKey)obj).getName() )
                 && namespace.equals( ((MessageBoxKey)obj).getNamespace() )
                );
    }
    
    /**
     * Built from toString(), which holds name and namespace but not the flag, so keys equal under
     * equals() share a hash code.
     */
    public int hashCode()
    {
        return toString().hashCode();
    }
        
    
    public String toString()
    {
        return ("\"" + name + "\" (" + namespace + ")");
    }
    
    /**
     * Generates a string form of this message box key which can be used as
     * form element name, value, or query string parm, and which
     * parseFormString turns back into a key.
     */
    
    public String formString()
    {
        // URLEncoder turns '[' and ']' into %5B and %5D, so the delimiters can only come from
        // here. Name "a b", namespace "p1", local true gives "true[[p1]]a+b".
        return (    ""
                 + isLocal() + "[["
                 + URLEncoder.encode( getNamespace() ) + "]]"
                 + URLEncoder.encode( getName() )
               );
    }
    
    
    /**
     * Parses the formString of a MessageBoxKey to recover the key.
     * Returns null if the string is empty or cannot be parsed.
     */
    
    public static MessageBoxKey parseFormString( String formKey )
    {
        if (    formKey != null
             && formKey.trim().length() != 0 )
        {
            MessageBoxKey boxKey = null;

            try {
                // A missing "[[" makes indexOf() return -1 and substring() throw, which the catch
                // turns into null. Boolean.valueOf() reads anything but "true" (any case) as
                // false.
                boolean isLocal =
                    Boolean.valueOf( 
                        formKey.substring( 0, formKey.indexOf("[[") )
                    ).booleanValue();
                     
                String namespace =
                    formKey.substring(
                        formKey.indexOf("[[") + 2, formKey.indexOf("]]")
                    );
                
                // The name is everything after the first "]]". Encoding keeps "]]" out of the
                // encoded namespace.
                String name =
                    formKey.substring( formKey.indexOf("]]") + 2 );
                
                boxKey = new MessageBoxKey(
                    URLDecoder.decode(name),
                    URLDecoder.decode(namespace),
                    isLocal
                );
            } catch( Exception exc ) {
                // A string that fails to parse is logged and yields null, the same result as empty
                // input.
                System.out.println("MessageBoxKey: Unable to parse form string " + formKey );
            }
        
            return boxKey;
            
        } else {
            return null;
        }
    }
    
    
    public int compareTo( Object obj )
    {
        if (obj != null && (obj instanceof MessageBoxKey)) {
            // Orders by toString(), so keys sort by name first, then by namespace. Null and
            // non-key arguments always compare as -1.
            return toString().compareTo( obj.toString() );
        } else {
            return -1;
        }
    }


}
