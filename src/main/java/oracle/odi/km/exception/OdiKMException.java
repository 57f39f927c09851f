package oracle.odi.km.exception;

import oracle.odi.exception.OdiUncheckedException;

/**
 * Unchecked exception whose messages come from the KM message bundle, optionally replaced by an
 * override text.
 */
public class OdiKMException extends OdiUncheckedException
{
   /**
    * Caller-supplied object tied to the error; never set by any constructor, only by
    * setSourceObject.
    */
   private Object mSourceObject;

   /** Explicitly define serialVersionUID for all serializable classes */
   private static final long serialVersionUID = 5282929885402663736L;

  /**
   * OdiKMException(String pKey)
   *
   * @param pKey key for the exception message
   */
   public OdiKMException (String pKey )
   {
      super ( new OdiKMMessageHandle ( pKey ) );
   }

  /**
   * OdiKMException(String pKey, Object[] pMsgArgs)
   *
   * @param pKey key for the exception message
   * @param pMsgArgs arguments for the exception message
   */
   public OdiKMException (String pKey, Object[] pMsgArgs )
   {
     super ( new OdiKMMessageHandle ( pKey ), pMsgArgs );
   }


   /**
    * The override text replaces the bundle message unless it equals the bundle's English text, in
    * which case the localized text is used.
    */
   public OdiKMException (String pKey, String pOverrideMessage )
   {
      super ( new OdiKMMessageHandle ( pKey, pOverrideMessage) );
   }

   public OdiKMException (String pKey, String pOverrideMessage, Object[] pMsgArgs )
   {
      super ( new OdiKMMessageHandle ( pKey, pOverrideMessage), pMsgArgs );
   }

   public OdiKMException(Throwable pCause, String pKey, Object[] pMsgArgs )
   {
      super ( pCause,
        new OdiKMMessageHandle ( pKey ),
        pMsgArgs );
   }

  public OdiKMException(Throwable pCause, String pKey, String pOverrideMessage, Object[] pMsgArgs )
  {
     super ( pCause,
       new OdiKMMessageHandle ( pKey, pOverrideMessage ),
       pMsgArgs );
  }

   public void setSourceObject(Object pSourceObject)
   {
      mSourceObject = pSourceObject;
   }

   public Object getSourceObject()
   {
      return mSourceObject;
   }
}
