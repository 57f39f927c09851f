/*
 * Moves data server passwords and enterprise scheduler credentials between persisted objects and a
 * credential store, reached through CsfUtils, using TopLink descriptor callbacks. Before a write,
 * preWrite first re-encodes cipher text left in the older format. When CSF is in use, it then
 * decrypts that text, stores the clear value under a key built from the object's id, and blanks
 * the field so the repository row is written without it. The blanked cipher text is kept in
 * per-thread maps, and postWrite reads them to put it back on the in-memory object. After a build
 * or refresh, postBuild reads the store and sets freshly encrypted values, and postDelete removes
 * the store entries. Without CSF, scheduler credentials stay in the repository and are only
 * decrypted into the cleartext fields.
 */
package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import javax.sql.DataSource;

import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.support.csf.CsfUtils;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.util.ObfuscatedString;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.springframework.util.Assert;

/**
 * This class implements callback methods for events invoked by Toplink
 */

public class JpsEventHandler extends DescriptorEventAdapter {

  /**
   * Passed to every CsfUtils call: it decides whether CSF is in use, and it is also an input to
   * the data server credential key.
   */
  private DataSource mMasterDataSource;

  public JpsEventHandler(DataSource pMasterDataSource)
  {
      // Spring's Assert throws IllegalArgumentException here, so a handler can never exist with a
      // null data source.
      Assert.notNull(pMasterDataSource, "masterDataSource must be not null");
      mMasterDataSource = pMasterDataSource;
  }

  /**
   * Interacts with the csf to pick up the password and set it in the dataserver
   * or the enterprise scheduler, or decrypts the scheduler credentials when the
   * csf is not used.
   *
   * toplink callback
   */
  public void postBuild(DescriptorEvent pDescriptorEvent) {
    // Stays null for objects other than data servers and schedulers; in those two branches it is
    // looked up from the event's session and selects the cipher used to encrypt and decrypt.
    oracle.odi.core.security.SecurityManager securityManager = null;
    Object eventObject = pDescriptorEvent.getObject();

    if (eventObject instanceof OdiDataServer) {
        securityManager = SecurityHelper.findSecurityManagerFromSession(
                                          pDescriptorEvent.getSession());

      // Without CSF the data server is left as built, with whatever password cipher text was read
      // from the repository.
      if( CsfUtils.isUsingCsf( mMasterDataSource )) {
        // The key combines the data server id, its user name and the master data source. preWrite
        // writes and postDelete removes under the same key, so all three must agree for the lookup
        // to find the stored value.
        char[] pw = CsfUtils.getPassword(mMasterDataSource, CsfUtils.computeDataServerCredentialKey(getDataServerId(pDescriptorEvent).longValue(),
                                      getDataServerUserName(pDescriptorEvent), mMasterDataSource));

        // A null result means the store has no value for this key, and the password field keeps
        // what TopLink built.
        if (pw!=null) {
            ((OdiDataServer)eventObject).setPassword( ObfuscatedString.valueOf(new String( encryptPassword(securityManager, pw)) ));
        }
      }
    }
    else if (eventObject instanceof OdiEnterpriseScheduler) {
        securityManager = SecurityHelper.findSecurityManagerFromSession(
                                            pDescriptorEvent.getSession());

        // The scheduler branch runs with or without CSF, unlike the data server branch, which does
        // nothing without it.
        OdiEnterpriseScheduler odiScheduler = (OdiEnterpriseScheduler)eventObject;
        if( CsfUtils.isUsingCsf( mMasterDataSource )) {

            long essId =  odiScheduler.getEnterpriseSchedulerId().longValue();

            // Design-time and runtime credentials live under two separate keys derived from the
            // same scheduler id, matching the keys used by preWrite and postDelete.
            String designtimeCredentialKey = CsfUtils.computeEssDesigntimeCredentialKey(essId);
            char[] designtimeCredentialValue = CsfUtils.getPassword(mMasterDataSource, designtimeCredentialKey);
            // The design-time cipher field is replaced only when the store has a value; otherwise
            // it keeps the built value.
            if (designtimeCredentialValue != null) {
                odiScheduler.setSecurityCredentials(
                    ObfuscatedString.valueOf(
                        new String( encryptPassword( securityManager,
                                          designtimeCredentialValue ))));
            }

            // The cleartext field is filled from the store again, so it becomes null when no
            // design-time value exists.
            odiScheduler.setSecurityCredentials_cleartext(CsfUtils.getPassword(mMasterDataSource, designtimeCredentialKey));

            String runtimeCredentialKey = CsfUtils.computeEssRuntimeCredentialKey(essId);
            char[] runtimeCredentialValue = CsfUtils.getPassword(mMasterDataSource, runtimeCredentialKey);
            odiScheduler.setSecurityRuntimeCredentials_cleartext(runtimeCredentialValue);

            if(runtimeCredentialValue != null)
            {
                odiScheduler.setSecurityRuntimeCredentials(
                    ObfuscatedString.valueOf(new String( encryptPassword( securityManager,
                                     runtimeCredentialValue)) ));
            }else
            {
                // A missing runtime value clears the runtime cipher field, whereas a missing
                // design-time value leaves that cipher field untouched.
                odiScheduler.setSecurityRuntimeCredentials(null);
            }
        } else {

              // ---- Get security credentials and decrypt ---- //
             String pwdCipher = (odiScheduler.getSecurityCredentials() == null)? null :
                                        odiScheduler.getSecurityCredentials().toString();
             // Without CSF the cipher text comes from the repository: each present cipher is
             // decrypted with the session's default cipher into its cleartext field, and a missing
             // cipher gives a null cleartext.
             char[] clearPwd = null;

             if( pwdCipher != null) {
                clearPwd = decryptPassword( securityManager, pwdCipher.toCharArray());
             }
             odiScheduler.setSecurityCredentials_cleartext( clearPwd );

            // ---- Get security runtime credentials and decrypt ---- //
             pwdCipher = (odiScheduler.getSecurityRuntimeCredentials() == null)? null :
                                        odiScheduler.getSecurityRuntimeCredentials().toString();
             // Reset so that a missing runtime cipher clears the runtime cleartext instead of
             // reusing the design-time value.
             clearPwd = null;

             if( pwdCipher != null) {
                clearPwd = decryptPassword( securityManager, pwdCipher.toCharArray());
             }
             odiScheduler.setSecurityRuntimeCredentials_cleartext( clearPwd );
        }

    }
  }

    /**
     * Decrypts with the default cipher from the factory for the given security manager, rethrowing
     * GeneralSecurityException as SecurityAccessException. Any exception that escapes is what
     * convertOldCipherToNewCipherIfNeeded treats as "not in the current format".
     */
    private char[] decryptPassword( oracle.odi.core.security.SecurityManager pSecMgr, char[] pPwd)
            throws SecurityAccessException  {
        try{
            return CipherFactory.getCipherFactory(pSecMgr).
                    getDefaultOdiCipher().decryptPassword(pPwd);
        } catch (GeneralSecurityException gSecExp) {
            throw new SecurityAccessException(gSecExp);
        }
    }

    /**
     * Encrypts with the same default cipher. GeneralSecurityException becomes
     * SecurityAccessException, while IOException or any other exception becomes
     * java.lang.SecurityException, so callers face no checked exception.
     */
    private char[] encryptPassword( oracle.odi.core.security.SecurityManager pSecMgr, char[] pPassword)
          throws SecurityAccessException {
          try{
              return CipherFactory.getCipherFactory(pSecMgr).getDefaultOdiCipher().encryptPassword( pPassword );
          } catch (GeneralSecurityException gSecExp) {
              throw new SecurityAccessException(gSecExp);
          } catch (IOException ioE) {
              throw new SecurityException( ioE);
          } catch( Exception e) {
              throw new SecurityException( e );
          }
    }

  /**
   * Refreshed objects get the same store lookup as newly built ones, so store values replace the
   * fields the refresh loaded.
   */
  public void postRefresh(DescriptorEvent pDescriptorEvent) {
    postBuild(pDescriptorEvent);
  }

  /**
   * Removes the store entries of a deleted data server or scheduler and does nothing without CSF.
   * The keys are computed as in postBuild and preWrite, so the entries written for that id, and
   * for a data server also its user name, are the ones removed.
   */
  public void postDelete(DescriptorEvent pDescriptorEvent) {
    Object eventObject = pDescriptorEvent.getObject();

    if (eventObject instanceof OdiDataServer &&
        CsfUtils.isUsingCsf( mMasterDataSource )) {
        CsfUtils.deletePassword(mMasterDataSource,
                                CsfUtils.computeDataServerCredentialKey(getDataServerId(pDescriptorEvent).longValue(),
                                    getDataServerUserName(pDescriptorEvent), mMasterDataSource));
    }

    if (eventObject instanceof OdiEnterpriseScheduler &&
            CsfUtils.isUsingCsf( mMasterDataSource )) {

        OdiEnterpriseScheduler odiScheduler = (OdiEnterpriseScheduler)eventObject;
        // Both the design-time and the runtime entries are deleted for the scheduler id.
        long essId = odiScheduler.getEnterpriseSchedulerId().longValue();
        String designtimeCredentialKey = CsfUtils.computeEssDesigntimeCredentialKey(essId);
        CsfUtils.deletePassword(mMasterDataSource, designtimeCredentialKey);

        String runtimeCredentialKey = CsfUtils.computeEssRuntimeCredentialKey(essId);
        CsfUtils.deletePassword(mMasterDataSource, runtimeCredentialKey);
    }
  }

  /**
   * Per-thread map from data server id to the cipher text that preWrite took off the object before
   * writing; postWrite puts it back and drops the entry. Because it is ThreadLocal, each thread
   * sees only its own pending entries, and a present key also tells preWrite the object was
   * already handled.
   */
  private ThreadLocal<HashMap<Number,ObfuscatedString>> oldPass = new ThreadLocal<HashMap<Number,ObfuscatedString>>();
  /**
   * Same scheme for scheduler design-time credentials, keyed by scheduler id; a present key makes
   * preWrite skip a scheduler it already handled.
   */
  private ThreadLocal<HashMap<Number,ObfuscatedString>> oldSecurityDesigntimeCredentials = new ThreadLocal<HashMap<Number,ObfuscatedString>>();
  /**
   * Same scheme for scheduler runtime credentials; preWrite fills it together with the design-time
   * map but checks only the design-time map for repeats.
   */
  private ThreadLocal<HashMap<Number,ObfuscatedString>> oldSecurityRuntimeCredentials = new ThreadLocal<HashMap<Number,ObfuscatedString>>();

  /**
   * restore the cipher text into the odi behavior objects
   *
   * toplink callback
   */
  public void postWrite(DescriptorEvent pDescriptorEvent) {
    Object eventObject = pDescriptorEvent.getObject();

    // This restore is not gated on CSF, but only the CSF branch of preWrite fills the map, so
    // without CSF there is nothing to find.
    if (eventObject instanceof OdiDataServer &&
        oldPass.get()!=null)
    {
      HashMap ht = oldPass.get();
        Number key = getDataServerId(pDescriptorEvent);
      // Example: preWrite for data server 42 stored 42 -> its cipher and wrote a null password.
      // Here 42 is found, the cipher is set back on the object, and the entry is removed, so a
      // later preWrite of 42 on this thread is processed again instead of skipped.
      if (ht.containsKey(key))
      {
        ObfuscatedString os = (ObfuscatedString)ht.get(key);
        ((OdiDataServer)eventObject).setPassword(os);
        ht.remove(key);
      }
      // Once the last pending entry is restored, the thread's map is discarded, so the thread
      // holds no map between writes.
      if (ht.size()==0)
      {
        oldPass.set(null);
        oldPass.remove();
      }
    }

    // Both scheduler cipher fields are restored, each from its own map, and each map is discarded
    // once it is empty.
    if (eventObject instanceof OdiEnterpriseScheduler) {
        OdiEnterpriseScheduler odiScheduler = (OdiEnterpriseScheduler)eventObject;
      if (oldSecurityDesigntimeCredentials.get()!=null)
      {
        HashMap ht = oldSecurityDesigntimeCredentials.get();
            Number key = odiScheduler.getEnterpriseSchedulerId();
        if (ht.containsKey(key))
        {
          ObfuscatedString os = (ObfuscatedString)ht.get(key);
          odiScheduler.setSecurityCredentials(os);
          ht.remove(key);
        }
        if (ht.size()==0)
        {
          oldSecurityDesigntimeCredentials.set(null);
          oldSecurityDesigntimeCredentials.remove();
        }
      }
      if (oldSecurityRuntimeCredentials.get()!=null)
      {
        HashMap ht = oldSecurityRuntimeCredentials.get();
        Number key = odiScheduler.getEnterpriseSchedulerId();
        if (ht.containsKey(key))
        {
          ObfuscatedString os = (ObfuscatedString)ht.get(key);
          odiScheduler.setSecurityRuntimeCredentials(os);
          ht.remove(key);
        }
        if (ht.size()==0)
        {
          oldSecurityRuntimeCredentials.set(null);
          oldSecurityRuntimeCredentials.remove();
        }
      }
    }

  }

  /**
   * Rewrites cipher text still in the older encoding into the current one, so the decrypt calls in
   * preWrite see current-format text. This covers the data server password or both scheduler
   * credentials. A null field stays null, and text that neither format accepts is set back
   * unchanged.
   */
  private void preProcessPasswordCipherText( DescriptorEvent pDescriptorEvent ) {

      Object eventObject = pDescriptorEvent.getObject();

        String dataServerPwdCipher = null;
        String schedulerDesignTimePwdCipher = null;
        String schedulerRuntimePwdCipher = null;

        if (eventObject instanceof OdiDataServer) {

            dataServerPwdCipher = ((OdiDataServer)eventObject).getPassword() == null
                  ? null :((OdiDataServer)eventObject).getPassword().toString();

            dataServerPwdCipher = convertOldCipherToNewCipherIfNeeded( dataServerPwdCipher, pDescriptorEvent );
            // Set the password value to the new cipher text
            if( dataServerPwdCipher != null ) {
                ((OdiDataServer)eventObject).setPassword( ObfuscatedString.valueOf(dataServerPwdCipher) );
            }
        } else if (eventObject instanceof OdiEnterpriseScheduler) {

            OdiEnterpriseScheduler odiScheduler = (OdiEnterpriseScheduler)eventObject;

            schedulerDesignTimePwdCipher = odiScheduler.getSecurityCredentials() != null
                                            ? odiScheduler.getSecurityCredentials().toString() : null;

            schedulerDesignTimePwdCipher = convertOldCipherToNewCipherIfNeeded(
                                                                schedulerDesignTimePwdCipher, pDescriptorEvent );
            // Set the password value to the new cipher text
            if( schedulerDesignTimePwdCipher != null ) {
                odiScheduler.setSecurityCredentials( ObfuscatedString.valueOf(schedulerDesignTimePwdCipher) );
            }


            schedulerRuntimePwdCipher = odiScheduler.getSecurityRuntimeCredentials() != null
                                            ? odiScheduler.getSecurityRuntimeCredentials().toString() : null;

            schedulerRuntimePwdCipher = convertOldCipherToNewCipherIfNeeded(
                                                                schedulerRuntimePwdCipher, pDescriptorEvent );
            // Set the password value to the new cipher text
            if( schedulerRuntimePwdCipher != null ) {
                odiScheduler.setSecurityRuntimeCredentials( ObfuscatedString.valueOf(schedulerRuntimePwdCipher) );
            }
        }
    }

    // Check if the cipher is in old format, if it is in old format then convert it to
    // the new format and return back the new cipher format.
    // On any failure or if cipher is in new format, the pPwdCipher value is
    // returned as it is..
    private String convertOldCipherToNewCipherIfNeeded( String pPwdCipher, DescriptorEvent pDescriptorEvent) {

        // No cipher text means there is nothing to convert.
        if( pPwdCipher == null ) {
            return null;
        }

        boolean usingOldEncAPI = false;
        boolean usingNewAPI = false;
        String clearTxt = null;

        // Check if the cipher is new format, => nothing to be done
        oracle.odi.core.security.SecurityManager securityManager =
          SecurityHelper.findSecurityManagerFromSession( pDescriptorEvent.getSession());
        // A successful decrypt with the current cipher shows the text is already in the current
        // format; the decrypted value is discarded.
        try {
            // Cipher is in new format nothing needs to be done.
            decryptPassword(securityManager, pPwdCipher.toCharArray());
            usingNewAPI = true;
        } catch( Exception e ) {
            // Any failure here, including SecurityAccessException, counts as "not current format"
            // and falls through to the old decoder.
            e.printStackTrace();
        }

        if (usingNewAPI) {
            return pPwdCipher;
        }
        // cipher is not in new format , try in the old format and
        // generate the right cipher text.
        try {
            // Try for old format
            clearTxt = new String( SnpsStringTools.snpsDecode_backward_support(
                                            pPwdCipher.toCharArray(), null ));
            // Reached only when snpsDecode_backward_support returns without throwing; clearTxt
            // then holds the clear password.
            usingOldEncAPI = true;
        } catch( IllegalArgumentException e ) {
            // not in old format either
        } catch( Exception e ) {
            // not in old format either
        }

        try {
            // if we have not be able to decode using old or new format.
            // the original cipher is returned back
            if( ! usingOldEncAPI ) {
                // Neither decoder accepted the text, so it is returned as is, and preWrite's later
                // decrypt will meet the same text.
                return pPwdCipher;
            } else {

                // Now encrypt the cleartext password using using new algorithm
                String newCipher = new String( encryptPassword( securityManager,
                                            clearTxt.toCharArray()) );
                // Example: text accepted only by the old decoder is decoded to clear text and
                // encrypted with the current default cipher, and the new cipher text replaces the
                // field. If that encryption throws, the original text is kept.
                return newCipher;
            }
        }
        catch (Exception e){
            // re-encryption failed, keep the original cipher
            return pPwdCipher;
        }
    }

  /**
   * Place the password into the CSF and remove it from the behavior object
   *
   * toplink callback
   */
  public void preWrite(DescriptorEvent pDescriptorEvent) {

      Object eventObject = pDescriptorEvent.getObject();

      // Conversion comes first, so every decrypt below works on current-format text and the value
      // stashed for postWrite is the converted one.
      preProcessPasswordCipherText( pDescriptorEvent );

      if (eventObject instanceof OdiDataServer &&
          CsfUtils.isUsingCsf( mMasterDataSource )) {
          HashMap ht = oldPass.get();

          // An id already in this thread's map was handled by an earlier preWrite whose postWrite
          // has not run yet. By then its password is null, so running again would write null to
          // the store and overwrite the stashed cipher.
          if (ht!=null && ht.containsKey(getDataServerId(pDescriptorEvent)))
          {
            return; //if this object was already processed in this session....don't do anything
          }
          OdiDataServer ods = (OdiDataServer)eventObject;

          String pw = (ods.getPassword()!=null)?ods.getPassword().toString(): null;

          oracle.odi.core.security.SecurityManager securityManager =
            SecurityHelper.findSecurityManagerFromSession( pDescriptorEvent.getSession());

          char[] clearPwd = null;
          if (pw!=null)
          {
              // If decryption throws, the exception leaves the callback before the store or the
              // object has been changed.
              clearPwd = decryptPassword(securityManager, pw.toCharArray());
          }
          // The clear password, or null when the object had none, is stored under the key
          // postBuild reads.
          CsfUtils.setPassword( mMasterDataSource,
                                CsfUtils.computeDataServerCredentialKey(getDataServerId(pDescriptorEvent).longValue(),
                                              getDataServerUserName(pDescriptorEvent), mMasterDataSource),
                                clearPwd );

          // The map is created lazily, per thread, on the first CSF write of a data server.
          if (oldPass.get()==null)
          {
            HashMap<Number, ObfuscatedString> ht2 = new HashMap<Number, ObfuscatedString>();
            oldPass.set(ht2);
          }
          ht = oldPass.get();

          // The current cipher is stashed before the field is blanked, so the row is written
          // without a password and postWrite can still restore the in-memory object.
          ht.put(getDataServerId(pDescriptorEvent), ods.getPassword());
          ods.setPassword(null);

      }

      // Tested separately from the data server branch; this scheduler branch runs with or without
      // CSF.
      if (pDescriptorEvent.getObject() instanceof OdiEnterpriseScheduler ) {

            OdiEnterpriseScheduler odiScheduler = (OdiEnterpriseScheduler)eventObject;

            oracle.odi.core.security.SecurityManager securityManager =
                    SecurityHelper.findSecurityManagerFromSession( pDescriptorEvent.getSession());

            if ( CsfUtils.isUsingCsf( mMasterDataSource )) {

                HashMap d_ht = oldSecurityDesigntimeCredentials.get();

                // The repeat check uses only the design-time map, because both maps are filled
                // together below.
                if( d_ht != null && d_ht.containsKey(odiScheduler.getEnterpriseSchedulerId())) {
                    return; //if this object was already processed in this session....don't do anything
                }
                long essId = odiScheduler.getEnterpriseSchedulerId().longValue();
                String designtimeCredentialKey =
                                           CsfUtils.computeEssDesigntimeCredentialKey(essId);

                String dtCredentials = odiScheduler.getSecurityCredentials() != null
                                              ? odiScheduler.getSecurityCredentials().toString() : null;

                char[] clearPwd = null;

                if(dtCredentials != null) {
                    clearPwd = decryptPassword(securityManager, dtCredentials.toCharArray());
                }
                // Cleartext fields are set on the object as well as written to the store, so
                // in-memory callers keep the clear values after the write.
                odiScheduler.setSecurityCredentials_cleartext(clearPwd);
                CsfUtils.setPassword(mMasterDataSource, designtimeCredentialKey, clearPwd);

                if (oldSecurityDesigntimeCredentials.get()==null)
                {
                  HashMap<Number, ObfuscatedString> ht2 = new HashMap<Number, ObfuscatedString>();
                  oldSecurityDesigntimeCredentials.set(ht2);
                }
                d_ht = oldSecurityDesigntimeCredentials.get();

                // The design-time cipher is stashed here, but its field is blanked only at the
                // end, after the runtime credential is handled.
                d_ht.put(odiScheduler.getEnterpriseSchedulerId(),odiScheduler.getSecurityCredentials());

                String runtimeCredentialKey =
                                CsfUtils.computeEssRuntimeCredentialKey(essId);
                String rtCredentials =
                             (odiScheduler.getSecurityRuntimeCredentials() != null)
                              ? odiScheduler.getSecurityRuntimeCredentials().toString() : null;

                clearPwd = null;
                if((rtCredentials != null)) {

                    clearPwd = decryptPassword(securityManager,
                                 rtCredentials.toCharArray());
                }

                odiScheduler.setSecurityRuntimeCredentials_cleartext(clearPwd);
                CsfUtils.setPassword(mMasterDataSource, runtimeCredentialKey, clearPwd);

                if (oldSecurityRuntimeCredentials.get()==null)
                {
                  HashMap<Number, ObfuscatedString> ht2 = new HashMap<Number, ObfuscatedString>();
                  oldSecurityRuntimeCredentials.set(ht2);
                }
                HashMap r_ht = oldSecurityRuntimeCredentials.get();

                r_ht.put(odiScheduler.getEnterpriseSchedulerId(),odiScheduler.getSecurityRuntimeCredentials());

                // Both cipher fields are nulled last, so the scheduler row is written without
                // credentials; postWrite restores them from the two maps.
                odiScheduler.setSecurityRuntimeCredentials( (ObfuscatedString)null);
                odiScheduler.setSecurityCredentials( (ObfuscatedString)null);

            } else {

                // ---- Get security credentials and decrypt ---- //
                String pwdCipher = (odiScheduler.getSecurityCredentials() == null)? null :
                                             odiScheduler.getSecurityCredentials().toString();
                // Without CSF the cipher text stays on the object and goes to the repository; only
                // the cleartext fields are refreshed from it, as in postBuild.
                char[] clearPwd = null;

                if( pwdCipher != null) {
                  clearPwd = decryptPassword( securityManager, pwdCipher.toCharArray());
                }
                odiScheduler.setSecurityCredentials_cleartext( clearPwd );

                pwdCipher = (odiScheduler.getSecurityRuntimeCredentials() == null)? null :
                                                odiScheduler.getSecurityRuntimeCredentials().toString();
                clearPwd = null;

                if( pwdCipher != null) {
                  clearPwd = decryptPassword( securityManager, pwdCipher.toCharArray());
                }
                odiScheduler.setSecurityRuntimeCredentials_cleartext( clearPwd );
            }
        }


  }

  /**
   * Valid only when the event's object is an OdiDataServer; any other object throws
   * ClassCastException, which is why every caller checks the type first.
   */
  private Number getDataServerId(DescriptorEvent pDescriptorEvent) {
    return ((OdiDataServer)pDescriptorEvent.getObject()).getDataServerId();
  }

  /**
   * Same precondition as getDataServerId; the user name is part of the data server's store key.
   */
  private String getDataServerUserName(DescriptorEvent pDescriptorEvent) {
    return ((OdiDataServer)pDescriptorEvent.getObject()).getUsername();
  }

}
