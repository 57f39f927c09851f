/*
 * Checked exception whose text is built on demand from an OdiSKMMessageHandle and format arguments
 * rather than stored. getMessage and getLocalizedMessage both go through buildErrorMessage. It
 * prefixes the handle's message, falls back to the message key if formatting throws, and then
 * appends the cause's message. When the cause has a getLocalizedMessage(Locale) method, that
 * method is used. Custom serialization writes the transient arguments by hand and turns
 * non-serializable ones into their toString text.
 */
package oracle.odi.dataservices.fwk;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Locale;

public class OdiSKMException extends DataServiceException
{
  /**
   * Written by default serialization, so a non-null handle must itself be serializable for
   * writeObject to succeed.
   */
  private OdiSKMMessageHandle mErrorMsgHandle;

  /**
   * Transient so that default serialization skips it; writeObject and readObject handle it
   * explicitly.
   */
  private transient Object[] mMessageArgs;
  /**
   * Not transient, so a source object that is set is serialized with the exception.
   */
  private Object mSourceObject;

  private static final long serialVersionUID = 7790008558182238991L;

  public OdiSKMException(String pKey)
  {
    this(null, new OdiSKMMessageHandle(pKey));
  }

  public OdiSKMException(String pKey, Object[] pMsgArgs)
  {
    this(null, new OdiSKMMessageHandle(pKey), pMsgArgs);
  }

  public OdiSKMException(String pKey, String pOverrideMessage)
  {
    this(null, new OdiSKMMessageHandle(pKey, pOverrideMessage));
  }

  public OdiSKMException(String pKey, String pOverrideMessage, Object[] pMsgArgs)
  {
    this(null, new OdiSKMMessageHandle(pKey, pOverrideMessage), pMsgArgs);
  }

  public OdiSKMException(Throwable pCause, String pKey, Object[] pMsgArgs)
  {
    this(pCause, new OdiSKMMessageHandle(pKey), pMsgArgs);
  }

  public OdiSKMException(Throwable pCause, String pKey, String pOverrideMessage, Object[] pMsgArgs)
  {
    this(pCause, new OdiSKMMessageHandle(pKey, pOverrideMessage), pMsgArgs);
  }

  /**
   * Every public constructor ends here. The message is not passed to super, so Throwable keeps
   * only the cause's toString as its detail, and getMessage is overridden instead.
   */
  private OdiSKMException(Throwable pCause, OdiSKMMessageHandle pMsgHandle,
                          Object... pMsgArgs)
  {
    super(pCause);
    mErrorMsgHandle = pMsgHandle;
    this.mMessageArgs = pMsgArgs;
  }

  /**
   * Define a source object for this exception.
   */
  public void setSourceObject(Object pSourceObject)
  {
    this.mSourceObject = pSourceObject;
  }

  public Object getSourceObject()
  {
    return mSourceObject;
  }

  /**
   * Get the most appropriate message corresponding to this exception in the parameter Locale
   */
  public String getLocalizedMessage(Locale pLocale)
  {
    // Built fresh on each call, so the text follows the locale passed in.
    return buildErrorMessage(getCause(), pLocale, mErrorMsgHandle, mMessageArgs);
  }

  /**
   * Get the most appropriate message corresponding to this exception in the default locale
   */
  @Override
  public String getLocalizedMessage()
  {
    return getLocalizedMessage(Locale.getDefault());
  }

  @Override
  public String getMessage()
  {
    // Routed through the default locale, so getMessage and getLocalizedMessage return the same
    // text.
    return getLocalizedMessage();
  }

  public OdiSKMMessageHandle getErrorMsgHandle()
  {
    return mErrorMsgHandle;
  }

  public String getErrorID()
  {
    return mErrorMsgHandle.getMessageID();
  }

  /**
   * Get the message from the specified handle.
   */
  private static String buildErrorMessage(Locale pLocale, OdiSKMMessageHandle pMessageHandle,
                                          Object... pArgs)
  {
    // A missing handle yields an empty string. appendCauseMessage then uses the cause text alone,
    // without a separator.
    if (pMessageHandle == null)
    {
      return "";
    }

    try
    {
      return pMessageHandle.getMessagePrefix() +
             pMessageHandle.getMessage(pLocale, pArgs);
    }
    catch (Exception ex)
    {
      // Any failure while formatting falls back to the bare key, so building the message itself
      // does not throw here.
      return pMessageHandle.getMessageKey();
    }
  }

  /**
   * Builds the error message for the specified data, but will
   * chain the message of pCause to the created message.
   */
  private static String buildErrorMessage(Throwable pCause, Locale pLocale,
                                          OdiSKMMessageHandle pMessageHandle,
                                          Object... pArgs)
  {
    // The handle's own text is built first and the cause text is appended after it.
    String msg = buildErrorMessage(pLocale, pMessageHandle, pArgs);

    if (pCause != null)
    {
      return appendCauseMessage(pLocale, pCause, msg);
    }
    else
    {
      return msg;
    }
  }

  /**
   * Append the message of pCause to pCurrentMsg.
   */
  private static String appendCauseMessage(Locale pLocale, Throwable pCause,
                                           String pCurrentMsg)
  {
    String msg = pCurrentMsg;
    String exMsg = null;
    try
    {
      // Reflection looks for a public getLocalizedMessage(Locale), such as the one this class
      // declares. String.valueOf renders a null result as the text "null".
      Method m = pCause.getClass().getMethod("getLocalizedMessage", Locale.class);
      exMsg = String.valueOf(m.invoke(pCause, pLocale));
    }
    catch (NoSuchMethodException e)
    {
      // A cause without that overload falls back to its no-argument localized message.
      exMsg = pCause.getLocalizedMessage();
    }
    catch (InvocationTargetException e)
    {
      // An exception thrown inside the cause's method is unwrapped from the reflection wrapper and
      // rethrown unchecked.
      throw new RuntimeException(e.getCause());
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }

    // A null or empty cause message leaves the current message unchanged.
    if (exMsg == null || "".equals(exMsg))
    {
      ;
    }
    else if ("".equals(pCurrentMsg))
    {
      // With no text of its own, the cause text stands alone. For an SQLException, the last
      // exception in its getNextException chain is also appended after a tab and newline. For a
      // chain e1, e2, e3 this gives e1's text, then e3's text, and e2 is skipped.
      if (pCause instanceof SQLException)
      {
        msg = msg.concat(exMsg);
        SQLException sqlex = (SQLException)pCause;
        SQLException nextEx = sqlex;
        while (nextEx.getNextException() != null)
        {
          nextEx = nextEx.getNextException();
        }
        if (nextEx != sqlex)
        {
          msg = msg.concat("\t\n");
          msg = msg.concat(nextEx.getLocalizedMessage());
        }
      }
      else
      {
        msg = msg.concat(exMsg);
      }
    }
    else
    {
      // Own text A and cause text B give A, tab, newline, B. For a chained SQLException the last
      // link's text follows after one more tab and newline.
      msg = msg.concat("\t\n");
      if (pCause instanceof SQLException)
      {
        msg = msg.concat(exMsg);
        SQLException sqlex = (SQLException)pCause;
        SQLException nextEx = sqlex;
        while (nextEx.getNextException() != null)
        {
          nextEx = nextEx.getNextException();
        }
        if (nextEx != sqlex)
        {
          msg = msg.concat("\t\n");
          msg = msg.concat(nextEx.getLocalizedMessage());
        }
      }
      else
      {
        msg = msg.concat(exMsg);
      }
    }
    return msg;
  }

  //------------------------- Serialization -------------------------------//

  private void writeObject(ObjectOutputStream stream) throws IOException
  {
    // Writes the non-transient fields first, then the argument count and each argument. readObject
    // must read them back in this same order.
    stream.defaultWriteObject();
    if (this.mMessageArgs == null)
    {
      stream.writeInt(0);
    }
    else
    {

      stream.writeInt(this.mMessageArgs.length);

      for (Object arg : mMessageArgs)
      {
        // Null and serializable arguments are written as they are. Any other argument is written
        // as its toString text, so after deserialization it is a String.
        if (arg == null || arg instanceof Serializable)
        {
          stream.writeObject(arg);
        }
        else
        {
          stream.writeObject(arg.toString());
        }
      }
    }
  }

  private void readObject(ObjectInputStream stream) throws IOException,
                                                           ClassNotFoundException
  {
    stream.defaultReadObject();
    int numArgs = stream.readInt();
    // A count of zero leaves mMessageArgs null, so an empty argument array comes back as null
    // after a round trip.
    if (numArgs > 0)
    {
      this.mMessageArgs = new Object[numArgs];
      for (int i = 0; i < numArgs; i++)
      {
        this.mMessageArgs[i] = stream.readObject();
      }
    }
  }

}
