/*
 * Replaces the content of an existing trt with the content of an imported one. The constructor
 * sorts a flat list of imported objects by type into one imported SnpTrt and lists of line trts,
 * user exits, line trt Ues and text headers. importReplace then works in a fixed order: it copies
 * the trt attributes and comment, matches user exits by name (update, delete or insert), deletes
 * all original line trts and inserts the imported ones, and finally inserts the line trt Ues with
 * remapped user exit ids. Each imported text id is resolved through the imported text headers and
 * written again as a new or updated text, using the original trt's connections and security token.
 */
package com.torrorix.dwg;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.StringTools;
import oracle.odi.core.security.cryptography.SnpsCryptoFacade;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.dwg.dbobj.SnpLineTrtUe;
import com.torrorix.dwg.dbobj.SnpOrigTxt;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpTxtCrossR;
import com.torrorix.dwg.dbobj.SnpTxtHeader;
import com.torrorix.dwg.dbobj.SnpUeUsed;
import com.torrorix.dwg.dbobj.SnpUserExit;
import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Manage the import replace operation of a trt during the import process
 *
 * Replace the contained objects of an original trt with the objects of an
 * imported trt.
 *
 * @deprecated
 */
@Deprecated
public class DwgSnpTrtImportReplaceManager 
{

    /**
     * The imported Snp Trt containing the new attributes
     * for replacement operation
     */
    SnpTrt              ImportedSnpTrt          =  null;

    /**
     * The imported line trts
     */
    Vector              ImportedSnpLineTrtLst   =  new Vector();

    /**
     * The imported user exits
     */
    Vector              ImportedSnpUserExitLst  =  new Vector();

    /**
     * The imported line trt Ues
     */
    Vector              ImportedSnpLineTrtUeLst =  new Vector();
    
    /**
     * The imported snp txt headers
     */
    Vector              ImportedSnpTxtLst       = new Vector();

    /**
     * The trt to update
     */
    SnpTrt              OriginalSnpTrt          =   null;

    /**
     * Constructor
     *
     * @param pOriginalSnpTrt The Snp Trt to update during 
     *                        import replace operation
     * @param pSnpTrtObjetLst A collection of objects
     * describing a trt to import and impacting the trt to 
     * replace (list of line trt, trt ues, original trt)
     */
    public DwgSnpTrtImportReplaceManager(SnpTrt pOriginalSnpTrt, Vector pSnpTrtObjetLst) 
    {
        // The original trt is the object that gets updated in place; every new child object later
        // takes its repository connection, security connection, security token and trt id from it.
        OriginalSnpTrt = pOriginalSnpTrt;
        // Sorting happens once, here, so importReplace can only run correctly after construction
        // has filled the imported lists; importReplace reads ImportedSnpTrt without a null check,
        // so the list must contain a SnpTrt.
        initializeObjectLists(pSnpTrtObjetLst);
    }

    /**
     * Import replace the original object with the objects
     * contained in this manager. The original objects are
     * modified in place. User exits are matched by name: matching
     * ones are updated, missing ones are deleted and new ones are added.
     */
    public void importReplace() throws SecurityAccessException, SnpsIsReferencedException, SQLException, SnpsInexistantObjectException, Exception 
    {
        // Loading Text of imported data references as a hashtable
        HashMap lSnpTxtHashMap = new HashMap();
        // Builds a lookup from text id to text header so that the text ids carried by the imported
        // trt, user exits and line trts can be turned back into their text; if two headers share
        // an id, the later one in the list wins.
        int nImportedSnpTxtSize = ImportedSnpTxtLst.size();
        for(int i=0; i < nImportedSnpTxtSize; i++)
        {
            SnpTxtHeader lSnpTxt = (SnpTxtHeader)ImportedSnpTxtLst.elementAt(i);
            lSnpTxtHashMap.put(lSnpTxt.getITxt(),lSnpTxt);
        }

        // Modifying the localized trt parameters
        // if the trt comment is already present in the original
        // translation table, reuse it.
        DbInt lNewComments = null;
        SnpTxtHeader lImportedCommentTxt = null;

        // A comment is only imported when the imported trt has a text id that is set and not
        // flagged null; otherwise lNewComments stays null and the original trt keeps its own
        // comment id.
        if (ImportedSnpTrt.getITxtTrtTxt() != null && !ImportedSnpTrt.getITxtTrtTxt().isIsNull())
        {
            SnpOrigTxt lSnpTrtDescOrig = SnpOrigTxt.getSnpTrtDescOrig();
            // The imported text is found through the map built above; setString is given the
            // original trt's existing text id, so it works on that id rather than always creating
            // a new one.
            lImportedCommentTxt = (SnpTxtHeader)lSnpTxtHashMap.get(ImportedSnpTrt.getITxtTrtTxt());
            lNewComments = SnpTxtHeader.setString(
                                                OriginalSnpTrt.getITxtTrtTxt(),
                                                lImportedCommentTxt.getTxt(),
                                                lSnpTrtDescOrig,
                                                OriginalSnpTrt.getRepositoryConnection(),
                                                OriginalSnpTrt.getSecurityConnection(),
                                                OriginalSnpTrt.getSecurityToken());
        }

        // The scalar attributes are always overwritten with the imported values, whether or not a
        // comment was imported.
        OriginalSnpTrt.setTrtName(ImportedSnpTrt.getTrtName());
        OriginalSnpTrt.setTrtType(ImportedSnpTrt.getTrtType());
        OriginalSnpTrt.setKmSrcTechno(ImportedSnpTrt.getKmSrcTechno());
        OriginalSnpTrt.setKmTechno(ImportedSnpTrt.getKmTechno());
        OriginalSnpTrt.setKmDefault(ImportedSnpTrt.getKmDefault());
        OriginalSnpTrt.setKimMultiDserver(ImportedSnpTrt.getKimMultiDserver());
        // Both the text id and the cached description are set together so the trt object stays
        // consistent with the text just stored.
        if (lNewComments != null)
        {
            OriginalSnpTrt.setITxtTrtTxt(lNewComments);
            OriginalSnpTrt.setTxtDesc(lImportedCommentTxt.getTxt());
        }
        // The trt row is written before any child object is touched, so later failures leave the
        // new attributes already updated.
        OriginalSnpTrt.update();

        // Matching Imported and original User Exits
        // Associating Type-less import UsrExit object
        // and Matching them according to their names
        // For matching UserExits, a hash Map is used with
        // the UE names as keys.

        // Hash Mapping imported objects
        HashMap lImportedUserExitHashMap = new HashMap();
        // Indexes imported user exits by name; if two imported user exits share a name, only the
        // later one is matched, and the other stays in the list and is inserted as new below.
        int lImportedUserExitSize   = ImportedSnpUserExitLst.size();
        for(int i=0; i<lImportedUserExitSize; i++)
        {
            SnpUserExit lSnpUserExit = (SnpUserExit)ImportedSnpUserExitLst.elementAt(i);
            lImportedUserExitHashMap.put(lSnpUserExit.getUeName(),lSnpUserExit);
        }

        // These are the user exits currently linked to the original trt; each is either updated
        // from a same-named imported one or deleted.
        Vector lOriginalSnpUserExitLst = OriginalSnpTrt.getLinkTrtUserExit().getInstanceLst();

        // This Map contains Key : ImportedUsrExit id
        // and Value         : OriginalUsrExit id
        HashMap lUserExitConversion = new HashMap();
        
        // For example, with original user exits A and B and imported ones B and C: A is deleted, B
        // is updated in place and C is left in the imported list to be inserted by the next loop.
        int lOriginalUserExitSize = lOriginalSnpUserExitLst.size();
        for (int i=0; i<lOriginalUserExitSize; i++)
        {
            // Does a SnpUserExit with a similar name exists in the imported list ?
            SnpUserExit lOriginalSnpUsrExit = (SnpUserExit)lOriginalSnpUserExitLst.elementAt(i);
            // Name matching is exact, so a renamed user exit counts as a deletion plus an
            // insertion.
            SnpUserExit lCurrentSnpUserExit = (SnpUserExit)lImportedUserExitHashMap.get(lOriginalSnpUsrExit.getUeName());
            // Removing the matched user exit from ImportedSnpUserExitLst is what keeps it from
            // being inserted a second time by the remaining-user-exits loop.
            if (lCurrentSnpUserExit != null)
            {
                // Yes, therefore the matching User Exit will be updated
                // The List of UserExit not to be added is then updated
                ImportedSnpUserExitLst.remove(lCurrentSnpUserExit);

                // Checking if the imported and original UserExit are of the same type
                if(lCurrentSnpUserExit.getUeType().equals(lOriginalSnpUsrExit.getUeType()))
                {
                  // Same type, the UeUsed are kept as they are

                }
                else
                {
                  // Deleting existing UeUsed ojects
                  Vector lUeUsedLst = lOriginalSnpUsrExit.getLinkUserExitUeUsed().getInstanceLst();
                  // When the type changes, every UeUsed of the original user exit is deleted; when
                  // the type is the same, they are kept untouched.
                  int nSize = lUeUsedLst.size();
                  for(int i2=0; i2<nSize; i2++)
                  {
                    SnpUeUsed lSnpUeUsed = (SnpUeUsed)lUeUsedLst.elementAt(i2);
                    // Each UeUsed is deleted one by one from the list loaded just before the loop.
                    lSnpUeUsed.delete();
                  }                  
                }

                // Storing the conversion of the id.
                lUserExitConversion.put(lCurrentSnpUserExit.getIUserExit(), lOriginalSnpUsrExit.getIUserExit());

                // Importing long text if any
                DbInt lHelpITxt = null;
                // Both text ids start as null, so when the imported user exit has no help or value
                // text the setters below clear the original's reference instead of keeping the old
                // text.
                DbInt lValueITxt = null;

                // Help text is imported only when the imported id is present and not flagged null,
                // mirroring the comment handling for the trt.
                if (lCurrentSnpUserExit.getITxtUeHelp()!= null && !lCurrentSnpUserExit.getITxtUeHelp().isIsNull())
                {
                    SnpOrigTxt lSnpUserExitHelpOrig = SnpOrigTxt.getSnpUserExitHelpOrig();
                    SnpTxtHeader lCurrentSnpTxt = (SnpTxtHeader)lSnpTxtHashMap.get(lCurrentSnpUserExit.getITxtUeHelp());

                    // The original user exit's current help id is passed in, so the existing text
                    // entry is reused instead of a new one being created.
                    lHelpITxt = SnpTxtHeader.setString(
                                                                    lOriginalSnpUsrExit.getITxtUeHelp(),
                                                                    lCurrentSnpTxt.getTxt(),
                                                                    lSnpUserExitHelpOrig,
                                                                    lOriginalSnpUsrExit.getRepositoryConnection(),
                                                                    lOriginalSnpUsrExit.getSecurityConnection(),
                                                                    lOriginalSnpUsrExit.getSecurityToken());
                }

                // Same pattern as the help text, but for the long value text, with its own text
                // origin.
                if (lCurrentSnpUserExit.getITxtValue()!= null && !lCurrentSnpUserExit.getITxtValue().isIsNull())
                {
                    SnpOrigTxt lSnpUserExitLongTxtValueOrig = SnpOrigTxt.getSnpUserExitLongTxtValueOrig();
                    SnpTxtHeader lCurrentSnpTxt = (SnpTxtHeader)lSnpTxtHashMap.get(lCurrentSnpUserExit.getITxtValue());
                    // Again the original's existing value text id is passed, so setString works on
                    // that id.
                    lValueITxt = SnpTxtHeader.setString(
                                                                lOriginalSnpUsrExit.getITxtValue(),
                                                                lCurrentSnpTxt.getTxt(),
                                                                lSnpUserExitLongTxtValueOrig,
                                                                lOriginalSnpUsrExit.getRepositoryConnection(),
                                                                lOriginalSnpUsrExit.getSecurityConnection(),
                                                                lOriginalSnpUsrExit.getSecurityToken());
}

                // The name is copied too, although it already matches; the type copy is what
                // triggers the UeUsed cleanup above being necessary.
                lOriginalSnpUsrExit.setUeType(lCurrentSnpUserExit.getUeType());
                lOriginalSnpUsrExit.setUeName(lCurrentSnpUserExit.getUeName());
                lOriginalSnpUsrExit.setUeSdesc(lCurrentSnpUserExit.getUeSdesc());
                lOriginalSnpUsrExit.setShortValue(lCurrentSnpUserExit.getShortValue());
                lOriginalSnpUsrExit.setITxtUeHelp(lHelpITxt);
                lOriginalSnpUsrExit.setITxtValue(lValueITxt);

                // The original user exit keeps its id, which is why the conversion map points
                // imported ids to it.
                lOriginalSnpUsrExit.update();
            }
            else
            {
                // If not then it is deleted
                lOriginalSnpUsrExit.delete();
            }
        }

        // Adding all remaining user exits
        // In this case, they should just be added

        int lRemainingUserExitSize = ImportedSnpUserExitLst.size();
        // Only user exits with no same-named original remain here, because matched ones were
        // removed in the previous loop.
        for(int i=0; i<lRemainingUserExitSize; i++)
        {
            // Imported user exit objects are reused as the new rows after being rebound to the
            // original trt's connections and ids.
            SnpUserExit lNewSnpUsrExit = (SnpUserExit)ImportedSnpUserExitLst.elementAt(i);

            DbInt lNewSnpUsrExitHelpITxt = null;
            DbInt lNewSnpUsrExitValueITxt = null;
            
            // A null first argument to setString means there is no existing text to reuse, so a
            // fresh text entry is created for the new user exit.
            if (lNewSnpUsrExit.getITxtUeHelp()!= null && !lNewSnpUsrExit.getITxtUeHelp().isIsNull())
            {
                SnpOrigTxt lSnpUserExitHelpOrig = SnpOrigTxt.getSnpUserExitHelpOrig();
                SnpTxtHeader lCurrentSnpTxt = (SnpTxtHeader)lSnpTxtHashMap.get(lNewSnpUsrExit.getITxtUeHelp());
                lNewSnpUsrExitHelpITxt = SnpTxtHeader.setString(
                                                                null,
                                                                lCurrentSnpTxt.getTxt(),
                                                                lSnpUserExitHelpOrig,
                                                                OriginalSnpTrt.getRepositoryConnection(),
                                                                OriginalSnpTrt.getSecurityConnection(),
                                                                OriginalSnpTrt.getSecurityToken());
            }

            // The value text follows the same rule as the help text: created only when the
            // imported id is set and not flagged null.
            if (lNewSnpUsrExit.getITxtValue()!= null && !lNewSnpUsrExit.getITxtValue().isIsNull())
            {
                SnpOrigTxt lSnpUserExitLongTxtValueOrig = SnpOrigTxt.getSnpUserExitLongTxtValueOrig();
                SnpTxtHeader lCurrentSnpTxt = (SnpTxtHeader)lSnpTxtHashMap.get(lNewSnpUsrExit.getITxtValue());
                lNewSnpUsrExitValueITxt = SnpTxtHeader.setString(
                                                                null,
                                                                lCurrentSnpTxt.getTxt(),
                                                                lSnpUserExitLongTxtValueOrig,
                                                                OriginalSnpTrt.getRepositoryConnection(),
                                                                OriginalSnpTrt.getSecurityConnection(),
                                                                OriginalSnpTrt.getSecurityToken());
            }

            // The connections and token must be set before getNextId and insert, which run through
            // this object.
            lNewSnpUsrExit.setSecurityToken(OriginalSnpTrt.getSecurityToken());
            lNewSnpUsrExit.setSecurityConnection(OriginalSnpTrt.getSecurityConnection());
            lNewSnpUsrExit.setRepositoryConnection(OriginalSnpTrt.getRepositoryConnection());
            lNewSnpUsrExit.setITxtUeHelp(lNewSnpUsrExitHelpITxt);
            lNewSnpUsrExit.setITxtValue(lNewSnpUsrExitValueITxt);
            // Linking to the original trt's id is what attaches the new user exit to the trt being
            // replaced.
            lNewSnpUsrExit.setITrt(OriginalSnpTrt.getITrt());

            // A fresh id is drawn because the imported id belongs to the source repository's
            // numbering.
            DbInt lNewId = lNewSnpUsrExit.getNextId();

            // Storing the conversion of the id.
            lUserExitConversion.put(lNewSnpUsrExit.getIUserExit(), lNewId);

            lNewSnpUsrExit.setIUserExit(lNewId);
            
            // The insert happens after the conversion entry is stored, so the map is complete for
            // the line trt Ues added at the end.
            lNewSnpUsrExit.insert();
        }

        // All existing line trts are erased and recreated

        Vector lOrigTrtLineTrtVect  = OriginalSnpTrt.getLinkTrtLineTrt().getInstanceLst();
        // No matching is attempted for line trts: all originals are deleted and all imported ones
        // are inserted, so their ids and texts are recreated from scratch.
        int lOrigTrtLineTrtSize     = lOrigTrtLineTrtVect.size();

        // Deleting existing trts
        for(int iOrigTrtLineTrt=0; iOrigTrtLineTrt<lOrigTrtLineTrtSize; iOrigTrtLineTrt++)
        {
            SnpLineTrt lCurrentOrigTrtLine = (SnpLineTrt)lOrigTrtLineTrtVect.elementAt(iOrigTrtLineTrt);
            // Deletion completes before any insertion, so the original and imported line trts
            // never coexist under the trt.
            lCurrentOrigTrtLine.delete();
        }

        // Each imported line trt is rebound to the original trt and its two text ids are rebuilt
        // before insertion.
        int lNewTrtLineTrtSize = ImportedSnpLineTrtLst.size();

        for(int iNewTrtLineTrt=0; iNewTrtLineTrt<lNewTrtLineTrtSize; iNewTrtLineTrt++)
        {
            // The imported object itself becomes the inserted row once its connections, trt id and
            // text ids are replaced.
            SnpLineTrt lNewLineTrt = (SnpLineTrt)ImportedSnpLineTrtLst.elementAt(iNewTrtLineTrt);

            // Here the line trt are created without any reference to
            // the line trt they might replace

            lNewLineTrt.setRepositoryConnection(OriginalSnpTrt.getRepositoryConnection());
            // Connections and token are set first because the text calls and insert below rely on
            // the trt's session, not the imported one.
            lNewLineTrt.setSecurityConnection(OriginalSnpTrt.getSecurityConnection());
            lNewLineTrt.setSecurityToken(OriginalSnpTrt.getSecurityToken());


            // Adding cross references to inserted tags for Semantic Language Tags

            Collection lTagCollection = null;
            
            // Both ids start as null, so a line trt with no imported text ends with no text
            // reference instead of an id from the import.
            DbInt lNewDefITxt   = null;
            DbInt lNewColITxt  = null;

            // The trt id is set before the texts are built, and the tag collection is computed for
            // the original trt's project.
            lNewLineTrt.setITrt(OriginalSnpTrt.getITrt());

            // Creating description Text
            if (lNewLineTrt.getDefITxt() != null && !lNewLineTrt.getDefITxt().isIsNull())
            {
                // The definition text is stored under the line trt definition origin and its cross
                // references use the destination language.
                SnpOrigTxt lLineTrtDefSnpOrigTxt = SnpOrigTxt.getSnpLineTrtDefOrig();
                // Adding cross references to inserted tags for Semantic Language Tags
                lTagCollection = SnpsLanguageFactoryFromDwgObjects.getTagsForVarsAndSeqs(OriginalSnpTrt.getIProject(), OriginalSnpTrt);
                
                // Getting origin snp txt
                SnpTxtHeader lSnpTxtHeader = (SnpTxtHeader)lSnpTxtHashMap.get(lNewLineTrt.getDefITxt());
                // When the header's encryption flag equals "1", the stored text is decrypted so
                // that cross references can be computed on the plain text, then stored again
                // encrypted with the same encrypted key.
                if (StringTools.replaceNVL(lSnpTxtHeader.getEnc()).equals("1")){
                    // The encrypted key is kept as is and passed to setStringEncrypt, while a
                    // decrypted copy of it is used only to decrypt the data.
                    String EncryptedKey = lSnpTxtHeader.getEncKey();
                    // The key is first decrypted for the current instance, then the data is
                    // decrypted with that key, the header's key vector and text.
                    String translatedText = SnpsCryptoFacade.decryptData(
                            SnpsCryptoFacade.decryptKey(EncryptedKey, OriginalSnpTrt.getSecurityToken().getOdiInstance()),
                            lSnpTxtHeader.getEncKeyVect(), lSnpTxtHeader.getTxt(), true, OriginalSnpTrt.getSecurityToken().getOdiInstance());
                    // Cross references are computed from the decrypted text before storage,
                    // because the stored text is encrypted.
                    Collection lOrigSeqComment = SnpTxtCrossR.computeCrossRef(
                                                 translatedText,
                                                 lTagCollection,
                                                 lNewLineTrt.getDestLanguage());

                    // setStringEncrypt is given a null existing id, so a new text entry is always
                    // created for the inserted line trt.
                    lNewDefITxt = SnpTxtHeader.setStringEncrypt(
                                    null,
                                    translatedText,
                                    lLineTrtDefSnpOrigTxt,
                                    OriginalSnpTrt.getRepositoryConnection(),
                                    OriginalSnpTrt.getSecurityConnection(),
                                    OriginalSnpTrt.getSecurityToken(),
                                    EncryptedKey);
                    // Cross references are inserted only when a real text id came back from
                    // storage.
                    if(!lNewDefITxt.isIsNull())
                        SnpTxtCrossR.crossRefInsertion(
                                 lNewDefITxt,
                                 lNewLineTrt.getDestLanguage(),
                                 lOrigSeqComment);
                }
                else
                {
                    // For unencrypted text, setStringWithXRefs stores the text and its cross
                    // references in one call, using the destination language.
                    lNewDefITxt = SnpTxtHeader.setStringWithXRefs(
                          null,
                          lSnpTxtHeader.getTxt(),
                          lLineTrtDefSnpOrigTxt,
                          OriginalSnpTrt.getRepositoryConnection(),
                          OriginalSnpTrt.getSecurityConnection(),
                          OriginalSnpTrt.getSecurityToken(),
                          lTagCollection,
                          lNewLineTrt.getDestLanguage());
                }
            }

            // The column text follows the same decrypt-or-plain split as the definition text, but
            // uses the column origin and the source language.
            if (lNewLineTrt.getColITxt() != null && !lNewLineTrt.getColITxt().isIsNull())
            {
                // The column text origin distinguishes this text from the definition text of the
                // same line trt.
                SnpOrigTxt lLineTrtColSnpOrigTxt = SnpOrigTxt.getSnpLineTrtColOrig();
                // The tag collection is computed again here because the definition branch may not
                // have run.
                lTagCollection = SnpsLanguageFactoryFromDwgObjects.getTagsForVarsAndSeqs(OriginalSnpTrt.getIProject(), OriginalSnpTrt);
                // Getting origin snp txt
                SnpTxtHeader lSnpTxtHeader = (SnpTxtHeader)lSnpTxtHashMap.get(lNewLineTrt.getColITxt());
                // Same encryption check as for the definition text, done through SnpsStringTools.
                if (SnpsStringTools.replaceNVL(lSnpTxtHeader.getEnc()).equals("1"))
                {
                    // The encrypted key is reused unchanged when storing the text again.
                    String EncryptedKey = lSnpTxtHeader.getEncKey();
                    // Decryption follows the same two-step order as for the definition text: key
                    // first, then data.
                    String translatedText = SnpsCryptoFacade.decryptData(
                            SnpsCryptoFacade.decryptKey(EncryptedKey, OriginalSnpTrt.getSecurityToken().getOdiInstance()),
                            lSnpTxtHeader.getEncKeyVect(), lSnpTxtHeader.getTxt(), true, OriginalSnpTrt.getSecurityToken().getOdiInstance());
                    // Cross references for the column text are based on the source language,
                    // unlike the definition text.
                    Collection lOrigSeqComment = SnpTxtCrossR.computeCrossRef(
                                                 translatedText,
                                                 lTagCollection,
                                                 lNewLineTrt.getSrcLanguage());

                    // A null existing id again means a new text entry is created.
                    lNewColITxt = SnpTxtHeader.setStringEncrypt(
                                    null,
                                    translatedText,
                                    lLineTrtColSnpOrigTxt,
                                    OriginalSnpTrt.getRepositoryConnection(),
                                    OriginalSnpTrt.getSecurityConnection(),
                                    OriginalSnpTrt.getSecurityToken(),
                                    EncryptedKey);
                    // No cross references are inserted when storage returned a null id.
                    if(!lNewColITxt.isIsNull())
                        SnpTxtCrossR.crossRefInsertion(lNewColITxt,
                                 lNewLineTrt.getSrcLanguage(),
                                 lOrigSeqComment);
                }
                else
                {
                    // Plain column text is stored with cross references in one call, using the
                    // source language.
                    lNewColITxt = SnpTxtHeader.setStringWithXRefs(
                          null,
                          lSnpTxtHeader.getTxt(),
                          lLineTrtColSnpOrigTxt,
                          OriginalSnpTrt.getRepositoryConnection(),
                          OriginalSnpTrt.getSecurityConnection(),
                          OriginalSnpTrt.getSecurityToken(),
                          lTagCollection,
                          lNewLineTrt.getSrcLanguage());
                }
            }

            // Overwriting both ids replaces any text ids that came from the import with the ones
            // just created, or with null when no text was present.
            lNewLineTrt.setColITxt(lNewColITxt);
            lNewLineTrt.setDefITxt(lNewDefITxt);

            // Insert runs last, after every field the row needs has been set.
            lNewLineTrt.insert();
        }

        // Adding line trt Ues
        int lImportedLineTrtUeSize = ImportedSnpLineTrtUeLst.size();
        // Line trt Ues are added only after user exits and line trts exist, since they refer to
        // both.
        for(int i=0;i<lImportedLineTrtUeSize;i++)
        {
            // The imported object is rebound to the original trt's session before being inserted.
            SnpLineTrtUe lCurrentSnpLineTrtUe = (SnpLineTrtUe)ImportedSnpLineTrtUeLst.elementAt(i);

            // Connections and token come from the original trt, as for the other inserted objects.
            lCurrentSnpLineTrtUe.setRepositoryConnection(OriginalSnpTrt.getRepositoryConnection());
            lCurrentSnpLineTrtUe.setSecurityConnection(OriginalSnpTrt.getSecurityConnection());
            lCurrentSnpLineTrtUe.setSecurityToken(OriginalSnpTrt.getSecurityToken());

            // Adapting IDs for newly added and replaced ueused
            lCurrentSnpLineTrtUe.setIUserExit((DbInt)lUserExitConversion.get(lCurrentSnpLineTrtUe.getIUserExit()));

            // A user exit id not found in the conversion map becomes null here, as HashMap.get
            // returns null for a missing key.
            lCurrentSnpLineTrtUe.setITrt(OriginalSnpTrt.getITrt());

            // Each Ue link is inserted as a new row; no original line trt Ues are matched or
            // updated.
            lCurrentSnpLineTrtUe.insert();
        }
        
    }

    /**
     * This method splits the various objects in the list into SnpTrt,
     * SnpLineTrt, SnpUserExit, SnpLineTrtUe and SnpTxtHeader lists
     *
     * @param pNonClassifiedObjectLst The object list to split
     */
    private void initializeObjectLists(Vector pNonClassifiedObjectLst)
    {
        // Objects are checked against each type in order and added to the first matching list;
        // objects of any other type are ignored, and with several SnpTrt objects the last one is
        // kept.
        int nNonClassifiedObjectListSize = pNonClassifiedObjectLst.size();
        for(int i=0;i<nNonClassifiedObjectListSize;i++)
        {
            // elementAt is used, so the list is walked by index without copying it.
            Object lCurrentObject = pNonClassifiedObjectLst.elementAt(i);
            // Only one imported trt is kept, so importReplace uses whichever SnpTrt came last in
            // the list.
            if (lCurrentObject instanceof SnpTrt)
                ImportedSnpTrt = (SnpTrt)lCurrentObject;
            else
            if (lCurrentObject instanceof SnpLineTrt)
                ImportedSnpLineTrtLst.addElement(lCurrentObject);
            else
            if (lCurrentObject instanceof SnpUserExit)
                ImportedSnpUserExitLst.addElement(lCurrentObject);
            else
            if (lCurrentObject instanceof SnpLineTrtUe)
                ImportedSnpLineTrtUeLst.addElement(lCurrentObject);
            else
            if (lCurrentObject instanceof SnpTxtHeader)
                ImportedSnpTxtLst.addElement(lCurrentObject);
        }

    }

}
