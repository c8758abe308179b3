/*
 * A checked exception carrying an optional message and related exception. getMessage and toString
 * read msgStr.
 */
package javax.management.modelmbean;

public class XMLParseException extends Exception {

    String msgStr = null;
    transient Exception relatedExcept;

    public XMLParseException()
    {
        super();
        msgStr = null;
    }


    public XMLParseException(final Exception e, final String s)
    {
        super(s);
        relatedExcept = e;
        msgStr = s;
    }



    public XMLParseException(final String s)
    {
        super(s);
        msgStr = s;
    }


    public String getMessage()
    {
        // overrides Throwable.getMessage()
        return msgStr;
    }


    public String toString()
    {
        // Yields "XMLParseException: bad tag" for message "bad tag", or just "XMLParseException"
        // when no message was given.
        return ( msgStr != null ) ? 
            "XMLParseException: " + msgStr
            : "XMLParseException";
    }
}
