package javax.management.modelmbean;

/** Exception thrown when a target object type is not compatible
 * with the ModelMBean's managed resource.
 */
public class InvalidTargetObjectTypeException extends Exception 
{
  /**
   * Holds the embedded exception, or this exception itself when none was given.
   */
  Exception relatedExcept;
  String msgStr = null;
    
    /**
    * Constructs an InvalidTargetObjectTypeException with an embedded exception and
    * a String identifying the error.
    */
    public InvalidTargetObjectTypeException(Exception relatedException, String StringMsg)
    {
        super(StringMsg);
        // Kept separately because getMessage is overridden to return this field.
        msgStr = StringMsg;
        relatedExcept = relatedException;
    }

    /**
    * Constructs an InvalidTargetObjectTypeException using a String.
    */
    public InvalidTargetObjectTypeException(String inMsgString)
    {
        super(inMsgString);
        msgStr = inMsgString;
        // With no related exception supplied, the exception refers to itself.
        relatedExcept = this;
    }

    /**
    * Constructs an empty InvalidTargetObjectTypeException.
    */
    public InvalidTargetObjectTypeException()
    {
        msgStr = null;
        relatedExcept = this;
    }

    /**
    * Returns the message String associated with this exception.
    * @see #toString
    */
    public String getMessage() {return msgStr;}
    
    /**
    * Returns a short description of this exception:
    * the name of the class, followed by ": " and the message if there is one.
    */
    public String toString() 
    {
        // A null message prints only the class name, with no trailing ": ".
        if (msgStr != null)
            return "InvalidTargetObjectTypeException: " + msgStr;
        else
            return "InvalidTargetObjectTypeException";
    }
}
