package oracle.odi.domain.mapping.generator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.cryptography.SnpsCryptoFacade;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.odireference.OdiTemplateParser;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.km.exception.OdiKMException;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.mapping.generation.parser.TemplateParser;
import oracle.odi.scripting.BSFUtils;

public class MappingGenerator {

   private static Logger JAVA_LOGGER =
     GenerationUtils.JAVA_LOGGER;
   
   /**
    * This holds one OdiRef per execution unit, kept in insertion order. A unit with no entry gives
    * a null OdiRef in createStepTask unless its AST supplies one.
    */
   private Map<ExecutionUnit, OdiRef> odiRefs = new LinkedHashMap<>();

   /**
    * Creates a step task for a KM line usage.
    */
   private void createStepTask(ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage,
                               IProcedureLine.LineType lineType,
                               IStepTask parentTask,
                               int taskIndex,
                               IExecutableStep step,
                               OdiTechnology.ExecutionChannel exChannel,
                               String exUnitDataServerName,
                               String exUnitLogSchemaName,
                               String exUnitContextCode,
                               OdiInstance pOdiInstance,
                               ExecutionUnit exUnit,
                               MapPhysicalDesign spec,
                               OdiTemplateParser templateParser,
                               AdapterBase adapter) throws GenerationException,
                                                           AdapterException {
     // The flow is: decrypt the stored text, add metadata or JMS parts, parse templates, expand
     // functions and ODIREF calls until the text is stable, re-encrypt, then create the task and
     // set its attributes.
     IStepTask task = null;
     String newTargetExprText = null;
     String newSourceExprText = null;
     String tgtCmdEncryptionKey = null;
     String tgtCmdEncryptionKeyVector = null;
     String srcCmdEncryptionKey = null;
     String srcCmdEncryptionKeyVector = null;
     boolean ignoreErrors = false;
     boolean alwaysGenerated = false;
     int origOrder = 0;

     String taskName = lineUsage.getTaskName();
     String kmName = lineUsage.getKMName() != null  ?
                                                lineUsage.getKMName() : lineUsage.getLine().getKMName();
     IKnowledgeModule.KMType kmType = lineUsage.getLine().getKMType();
         
     // Main lines of non-11g IKM/LKM/CKM usages get a "Load <target name>" task name
     String loadTaskName;
     // Every other line gets a null load task name.
     if ((lineUsage.getLine().getComponentKM() != null) &&
       (!lineUsage.getLine().getComponentKM().is11gKM()) &&
       ((kmType == IKnowledgeModule.KMType.IKM) || (kmType == IKnowledgeModule.KMType.LKM) || (kmType==IKnowledgeModule.KMType.CKM)) &&
         (lineUsage.getLineType() == IProcedureLine.LineType.EX_UNIT_MAIN) && !lineUsage.isAutoGeneratedTask()) {
       loadTaskName = "Load " + lineUsage.getTargetName();
     } else {
       loadTaskName = null;
     }

     // Only LKM lines become loading tasks. IKM, CKM and every other KM type are recorded as
     // integration tasks.
     TaskType taskType;
     if (kmType == IKnowledgeModule.KMType.IKM) {
       taskType = TaskType.INTEGRATION;
     } else if (kmType == IKnowledgeModule.KMType.LKM) {
       taskType = TaskType.LOADING;
     } else {
       taskType = TaskType.INTEGRATION;
     }

     ignoreErrors = lineUsage.getLine().isIgnoreError();
     alwaysGenerated = lineUsage.getLine().isAlwaysGenerated();
     origOrder = lineUsage.getLine().getOrder();

     OdiProcedureLineCmd targetCmd = lineUsage.getLine().getOnTargetCommand();
     OdiProcedureLineCmd sourceCmd = lineUsage.getLine().getOnSourceCommand();
     
     // Access the ODIREF
     OdiRef theOdiRef = odiRefs.get(exUnit);
     
     AbstractSyntaxTree lineAST = lineUsage.getASTObject();
     if (lineAST != null) {
       // Check if there is a custom OdiRef object available for this mapping
       OdiRef astOdiRef = (OdiRef)lineAST.getPropertyValue("ODIREF$$$");
       if (astOdiRef != null) {
         theOdiRef = astOdiRef;
       }
       // For push from source optimization, move the target expression to source
       if ((!isSynthesized11gAST(lineAST)) && (lineAST.isPushFromSource()) &&
           (lineUsage.getLine().getLineType() == IProcedureLine.LineType.EX_UNIT_MAIN) &&
           (sourceCmd != null) && (targetCmd != null) &&
           (sourceCmd.getExpression() == null) &&
           (targetCmd.getExpression() != null)) {
         sourceCmd.setExpression(targetCmd.getExpression());
         targetCmd.setExpression(null);
       }    
     }
     
     IKnowledgeModule km = null;

     // Any exception in this block is swallowed. If the procedure cannot be cast, km stays null,
     // and that turns off the JMS/XML additions below, which require a non-null km.
     try {
       km = (IKnowledgeModule) lineUsage.getLine().getProcedure();
       if (km != null) {
         if (km instanceof ComponentKM) {
           theOdiRef.setCurrentTaskKM(km);
         }
       }
     } catch (Exception e) {
     }
         
     OdiProcedureLineCmd newTargetCmd = null;
     
     if (targetCmd != null && targetCmd.getExpression() != null) {
       Expression targetExpr = targetCmd.getExpression();
       String targetExprText = targetExpr.getAsString();
       if (lineUsage.getLine().getIsTargetExpressionTextEncrypted()) {
         tgtCmdEncryptionKey =
             lineUsage.getLine().getTargetExpressionTextEncryptionKey();
         tgtCmdEncryptionKeyVector =
             lineUsage.getLine().getTargetExpressionTextEncryptionKeyVector();
         try {
           newTargetExprText =
               SnpsCryptoFacade.decryptData(tgtCmdEncryptionKey,
                                            tgtCmdEncryptionKeyVector,
                                            targetExprText, pOdiInstance);
           // A null vector marks a key stored in the older 11g form. It is decrypted and
           // re-encrypted here so that the re-encryption of the generated text below, and the key
           // handed to the task, use the current form.
           if (tgtCmdEncryptionKeyVector == null) {
             // fixup the encryption key itself with vector
             String decrypted11gKey =
               SnpsCryptoFacade.decryptKey(tgtCmdEncryptionKey, true, pOdiInstance);
             tgtCmdEncryptionKey =
                 SnpsCryptoFacade.encryptKey(decrypted11gKey, pOdiInstance);
           }
         } catch (GeneralSecurityException ex) {
           throw new GenerationException("MapGenerator.ODIProcedureLineTargetExpressionDecryptError",
                                         ex,
                                         new Object[] { lineUsage.getLine().getName() });
         } catch (java.io.IOException ex) {
           throw new GenerationException("MapGenerator.ODIProcedureLineTargetExpressionDecryptError",
                                         ex,
                                         new Object[] { lineUsage.getLine().getName() });
         }
       }

       // Load the target technology
       OdiTechnology targetTechno = null;
       if (lineUsage.getTargetLocation() != null) {
         targetTechno =
             getOdiTechnology(lineUsage.getTargetLocation().getTechnology());
       }
       if (targetTechno == null && exUnit != null &&
           exUnit.getExecutionLocation() != null) {
         targetTechno =
             getOdiTechnology(exUnit.getExecutionLocation().getTechnology());
       }
       
       if (targetCmd != null && targetCmd.getTechnology() != null) {
         targetTechno = targetCmd.getTechnology();
       }

       // Metadata and JMS additions apply only to lines with no AST or a synthesized 11g AST. Each
       // addition is skipped when its marker substring already appears anywhere in the text, so
       // running both the file and the queue branches never appends METADATA_DESC twice.
       if (lineUsage.getASTObject() == null || isSynthesized11gAST(lineUsage.getASTObject())){
         if (targetTechno != null && targetTechno.isFileTechnology()) {
           // The addition goes to the decrypted text when there is one. Otherwise it goes to the
           // stored text, which is then the text parsed below.
           if ((newTargetExprText != null) &&
               (newTargetExprText.indexOf("METADATA") == -1)) {
             newTargetExprText =
                 newTargetExprText + "\n" + "<%=odiRef.getTargetTable(\"METADATA_DESC\")%>";
           } else if (targetExprText.indexOf("METADATA") == -1) {
             targetExprText =
                 targetExprText + "\n" + "<%=odiRef.getTargetTable(\"METADATA_DESC\")%>";
           }
         }
         if (targetTechno != null && km != null  && (targetTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.JMS_QUEUE || 
                  targetTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.JMS_TOPIC ||
                  targetTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.XML_QUEUE ||
                  targetTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.XML_TOPIC)) {
             try{
               // Metadata option
                 if ((newTargetExprText != null) &&
                   (newTargetExprText.indexOf("METADATA") == -1)) {
                   newTargetExprText =
                       newTargetExprText + "\n" + "<%=odiRef.getTargetTable(\"METADATA_DESC\")%>";
                 } else if (targetExprText.indexOf("METADATA") == -1) {
                   targetExprText =
                       targetExprText + "\n\n" + "<%=odiRef.getTargetTable(\"METADATA_DESC\")%>";
                 }
                 if ((newTargetExprText != null) &&
                   (newTargetExprText.indexOf("JMS_START_KEY") == -1)) {
                   newTargetExprText =
                       newTargetExprText + "\n" + GenerationUtils.getJMSParamForSnpsJDBCDrivers(step.getGenerationInfo(), lineUsage);
                 } else if (targetExprText.indexOf("JMS_START_KEY") == -1) {
                   targetExprText =
                       targetExprText + "\n\n" + GenerationUtils.getJMSParamForSnpsJDBCDrivers(step.getGenerationInfo(), lineUsage);
                 }
             }
             catch(MappingException me){
                throw new GenerationException(me.getMessage());
             }
         }
       }

       // This is the line usage's own map, so putAll changes it in place, and AST substitution
       // entries replace existing entries with the same key. The cast to HashMap below requires
       // this map to be a HashMap; otherwise the ClassCastException surfaces as a template parsing
       // error.
       Map<String, Object> lineVars = lineUsage.getVariableMap();
       AbstractSyntaxTree producedAST = lineUsage.getASTObject();
       if (producedAST != null){
         lineVars.putAll(producedAST.getTemplateSubstitutionMap());
       }
       String currTargetExprText;
       int targetTextCount;

       try {
         TemplateUtils tgtTemplateUtils = null;
         ComponentKMLine line = lineUsage.getLine();
         String baselang = null;
         ITechnology techno = null; 
         // Technology precedence is: line override, AST template utils, target location, the given
         // execution unit, and finally the KM usage's execution unit.
         if (GenerationUtils.isKMLineTargetTechnoOverride(line)) {
           techno = line.getTargetTechnology();
         } else if (lineUsage.getASTObject() != null
           && lineUsage.getASTObject().getTemplateUtils() != null) {
           techno = lineUsage.getASTObject().getTemplateUtils().getTechno();
         } else if(lineUsage.getTargetLocation() != null && lineUsage.getTargetLocation().getTechnology() != null){
           techno = lineUsage.getTargetLocation().getTechnology();
         } else if(exUnit != null){
           techno = exUnit.getExecutionTechnology();
         }
         if(techno == null ){
           techno = lineUsage.getKMUsage().getExecutionUnit().getExecutionTechnology();
         }
         // Language precedence is: line override, AST template utils, then the line's target
         // language. baselang can stay null.
         if (GenerationUtils.isKMLineTargetLangOverride(line)) {
           baselang = line.getTargetLanguage().getName();
         } else if (lineUsage.getASTObject() != null
           && lineUsage.getASTObject().getTemplateUtils() != null) {
           baselang = lineUsage.getASTObject().getTemplateUtils().getLanguage();
         } else if(lineUsage.getLine().getTargetLanguage() != null){
           baselang = line.getTargetLanguage().getName();
         } 
         tgtTemplateUtils =
             new TemplateUtils(adapter, baselang, techno);
         // Overrides are read from the same text that is parsed next, meaning the decrypted text
         // when the line is encrypted.
         GenerationUtils.addLocalTemplateOverrides(tgtTemplateUtils, 
                                                   newTargetExprText != null ?
                                                       newTargetExprText : 
                                                       targetExprText);
         tgtTemplateUtils.pushVariableStackFrame(lineVars);
         newTargetExprText =
             TemplateParser.mainCodeParser(tgtTemplateUtils, (HashMap)lineVars,
                                           (newTargetExprText != null ? 
                                            newTargetExprText :
                                            targetExprText));
     
         // A null start value makes the first loop round always run, and 30 caps the rounds. Each
         // round expands user functions and then applies ODIREF calls, and the loop stops once the
         // trimmed text stops changing. For example, a function whose body calls another function
         // is expanded in round 1, its inner call in round 2, and round 3 sees no change and ends
         // the loop.
         currTargetExprText = null; // Force to do first round always
         targetTextCount = 30;
       } catch (Exception ex) {
         // Wrap template parsing errors
         throw new GenerationException("MapGenerator.TemplateParsingTargetError", ex,
                                       new String[] { lineUsage.getLine().getName(),
                                                     spec.getFullName(),
                                                     spec.getMapping().getName(),
                                                     km.getName(),
                                                       ex.getMessage() });
       }
     
       // The comparison is on trimmed text, so a round that only changes leading or trailing
       // whitespace counts as stable. The post-decrement lets at most 30 rounds run, counting down
       // from 30 to 1. Blank text skips user function expansion but still goes through the ODIREF
       // transform.
       while (newTargetExprText != null &&
              !newTargetExprText.trim().equals(currTargetExprText) &&
              targetTextCount-- > 0) {
         currTargetExprText = newTargetExprText.trim();
         if (newTargetExprText != null &&
             newTargetExprText.trim().length() > 0) {
           try {
             MapRootContainer root = spec.getMapping();
             MapExpression mapExpr =
               new MapExpression(newTargetExprText, adapter, root);
             newTargetExprText =
                     MappingGenerationUtils.expandUserFunctions(mapExpr,
                                                            targetTechno, null);
           } catch (MappingException e) {
             // Mapping exception caught during user function expansions
             throw new GenerationException(e.getMessageKey(),
                                           e.getMessageArguments());
           }
          }
          // Transform the expression with ODIREF calls
          try {
            if (theOdiRef != null) {
              newTargetExprText =
                  templateParser.transform(theOdiRef, newTargetExprText);
            }
          } catch (OdiKMException ex) {
            Mapping map = spec.getMapping();
            ex.setSourceObject(lineUsage.getVariableMap().get("physicalNode"));
            throw new GenerationException("MapGenerator.KMTargetError", ex,
                                          new Object[] {
                                            map.getName(),
                                              lineUsage.getLine().getName(), 
                                              ex.getLocalizedMessage()
                                          });
          }
       }

       // The rebuilt expression keeps the cross references and SQL group type of the stored one.
       // Only its text changes.
       Expression newTargetExpr = null;
       try {
         newTargetExpr =
             new Expression(newTargetExprText, targetExpr.getCrossRefs(),
                            targetExpr.getSqlGroupType());
       } catch (Exception ex) {
         throw new GenerationException("MapGenerator.ODIProcedureLineTargetCreationError",
                                       ex,
                                       new Object[] { lineUsage.getLine().getName() });
       }
       // The command is copied, so the line's own command keeps its original expression and the
       // generated text lives only in the copy.
       newTargetCmd = new OdiProcedureLineCmd(targetCmd);
       newTargetCmd.setExpression(newTargetExpr);

     }

     OdiProcedureLineCmd newSourceCmd = null;
     if (sourceCmd != null && sourceCmd.getExpression() != null) {
       Expression sourceExpr = sourceCmd.getExpression();
       String sourceExprText = sourceExpr.getAsString();
       if (lineUsage.getLine().getIsSourceExpressionTextEncrypted()) {
         srcCmdEncryptionKey =
             lineUsage.getLine().getSourceExpressionTextEncryptionKey();
         srcCmdEncryptionKeyVector =
             lineUsage.getLine().getSourceExpressionTextEncryptionKeyVector();
         try {
           newSourceExprText =
               SnpsCryptoFacade.decryptData(srcCmdEncryptionKey,
                                            srcCmdEncryptionKeyVector,
                                            sourceExprText, pOdiInstance);
           // Same 11g key upgrade as for the target text. The upgraded key is what encrypts the
           // generated source text further down.
           if (srcCmdEncryptionKeyVector == null) {
             // fixup the encryption key itself with vector
             String decrypted11gKey =
               SnpsCryptoFacade.decryptKey(srcCmdEncryptionKey, true, pOdiInstance);
             srcCmdEncryptionKey =
                 SnpsCryptoFacade.encryptKey(decrypted11gKey, pOdiInstance);
           }
         } catch (GeneralSecurityException ex) {
           throw new GenerationException("MapGenerator.ODIProcedureLineSourceExpressionDecryptError", ex,
                                         new Object[] { lineUsage.getLine().getName() });
         } catch (java.io.IOException ex) {
           throw new GenerationException("MapGenerator.ODIProcedureLineSourceExpressionDecryptError", ex,
                                         new Object[] { lineUsage.getLine().getName() });
         }
       }
       
         // Load the source technology
         OdiTechnology sourceTechno = null;
         if (lineUsage.getSourceLocation() != null) {
           sourceTechno =
               getOdiTechnology(lineUsage.getSourceLocation().getTechnology());
         }
         if (sourceTechno == null && exUnit != null &&
             exUnit.getExecutionLocation() != null) {
           sourceTechno =
               getOdiTechnology(exUnit.getExecutionLocation().getTechnology());
         }
         
         if (sourceCmd != null && sourceCmd.getTechnology() != null) {
           sourceTechno = sourceCmd.getTechnology();
         }
         

       // Unlike the target side, these additions run only for a synthesized 11g AST, not when the
       // AST is null.
       if (isSynthesized11gAST(lineUsage.getASTObject())) {
         if (sourceTechno != null && sourceTechno.isFileTechnology()) {
           if ((newSourceExprText != null) &&
               (newSourceExprText.indexOf("METADATA") == -1)) {
             newSourceExprText =
                 newSourceExprText + "\n" + "<%=odiRef.getSrcTablesList(\"\", \"[METADATA]\", \"\", \"\")%>";
           } else if (sourceExprText.indexOf("METADATA") == -1) {
             sourceExprText =
                 sourceExprText + "\n" + "<%=odiRef.getSrcTablesList(\"\", \"[METADATA]\", \"\", \"\")%>";
           }
         }
         if (sourceTechno != null && km != null &&  (sourceTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.JMS_QUEUE || 
                  sourceTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.JMS_TOPIC ||
                  sourceTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.XML_QUEUE ||
                  sourceTechno.getExecutionChannel() == OdiTechnology.ExecutionChannel.XML_TOPIC) ) {
             try{
               // Metadata option
                 if ((newSourceExprText != null) &&
                   (newSourceExprText.indexOf("METADATA") == -1)) {
                   newSourceExprText =
                       newSourceExprText + "\n" + "<%=odiRef.getSrcTablesList(\"\", \"[METADATA]\", \"\", \"\")%>";
                 } else if (sourceExprText.indexOf("METADATA") == -1) {
                   sourceExprText =
                       sourceExprText + "\n" + "<%=odiRef.getSrcTablesList(\"\", \"[METADATA]\", \"\", \"\")%>";
                 }
                 if ((newSourceExprText != null) &&
                   (newSourceExprText.indexOf("JMS_START_KEY") == -1)) {
                   newSourceExprText =
                       newSourceExprText + "\n\n" + GenerationUtils.getJMSParamForSnpsJDBCDrivers(step.getGenerationInfo(), lineUsage);
                 } else if (sourceExprText.indexOf("JMS_START_KEY") == -1) {
                   sourceExprText =
                       sourceExprText + "\n\n" + GenerationUtils.getJMSParamForSnpsJDBCDrivers(step.getGenerationInfo(), lineUsage);
                 }
             }
             catch(MappingException me){
                throw new GenerationException(me.getMessage());
             }
         }
       }

         ExecutionUnit srcExUnit = exUnit;
         if (lineUsage.getNode() != null && lineUsage.getNode().isAPNode()) {
           MapPhysicalNode apNode = lineUsage.getNode();
           srcExUnit = apNode.getAPNodeSourceExUnit();
         }
         Map<String, Object> lineVars = lineUsage.getVariableMap();

         String currSourceExprText;
         int sourceTextCount;
         try {
             TemplateUtils srcTemplateUtils = null;
             ComponentKMLine line = lineUsage.getLine();
             String lang = null;
             ITechnology techno = null;
             // Source technology follows the same precedence as the target, using the source
             // template utils and source location.
             if (GenerationUtils.isKMLineSourceTechnoOverride(line)) {
               techno = line.getSourceTechnology();
             } else if (lineUsage.getASTObject() != null
               && lineUsage.getASTObject().getSourceTemplateUtils() != null) {
               techno = lineUsage.getASTObject().getSourceTemplateUtils().getTechno();
             } else if(lineUsage.getSourceLocation() != null && lineUsage.getSourceLocation().getTechnology() != null){
               techno = lineUsage.getSourceLocation().getTechnology();
             } else if (exUnit != null){
               techno = exUnit.getExecutionTechnology();
             }
             if(techno == null){
               techno = lineUsage.getKMUsage().getExecutionUnit().getExecutionTechnology();
             }
             
             if (GenerationUtils.isKMLineSourceLangOverride(line)) {
               lang = line.getSourceLanguage().getName();
             } else if (lineUsage.getASTObject() != null
               && lineUsage.getASTObject().getSourceTemplateUtils() != null) {
               lang = lineUsage.getASTObject().getSourceTemplateUtils().getLanguage();
             } else if(lineUsage.getLine().getSourceLanguage() != null){
               lang = line.getSourceLanguage().getName();
             } 
             srcTemplateUtils =
                 new TemplateUtils(adapter, lang, techno);
           GenerationUtils.addLocalTemplateOverrides(srcTemplateUtils, 
                                                     newSourceExprText != null ?
                                                         newSourceExprText : 
                                                         sourceExprText);
           srcTemplateUtils.pushVariableStackFrame(lineVars);
           newSourceExprText =
               TemplateParser.mainCodeParser(srcTemplateUtils, (HashMap)lineVars,
                                             (newSourceExprText != null ? 
                                              newSourceExprText :
                                              sourceExprText));
       
           currSourceExprText = null; // Force to do first round always
           sourceTextCount = 30;
         } catch (Exception ex) {
           // Only the source side logs before wrapping. The target side throws without logging.
           JAVA_LOGGER.log(Level.WARNING, "Step task creation failed.", ex);
           // Wrap template parsing errors
           throw new GenerationException("MapGenerator.TemplateParsingSourceError", ex,
                                         new String[] { lineUsage.getLine().getName(),
                                                       spec.getFullName(),
                                                       spec.getMapping().getName(),
                                                       km.getName(), 
                                                       ex.getMessage() });
         }
       
         // This is the same fixed-point loop as the target side: at most 30 rounds, stopping when
         // the trimmed text repeats between rounds.
         while (newSourceExprText != null &&
                !newSourceExprText.trim().equals(currSourceExprText) &&
                sourceTextCount-- > 0) {
           currSourceExprText = newSourceExprText.trim();
           if (newSourceExprText != null &&
               newSourceExprText.trim().length() > 0) {
               try {
               MapRootContainer root = spec.getMapping();
               MapExpression mapExpr =
                 new MapExpression(newSourceExprText, adapter, root);
               newSourceExprText =
                       MappingGenerationUtils.expandUserFunctions(mapExpr,
                                                              sourceTechno, null);
             } catch (MappingException e) {
               // Mapping exception caught during user function expansions
               throw new GenerationException(e.getMessageKey(),
                                             e.getMessageArguments());
             }
           }
           // Transform the expression with ODIREF calls
           try {
             if (theOdiRef != null) {
               newSourceExprText =
                   templateParser.transform(theOdiRef, newSourceExprText);
             }
           } catch (OdiKMException ex) {
             Mapping map = spec.getMapping();
             ex.setSourceObject(lineUsage.getVariableMap().get("physicalNode"));
             throw new GenerationException("MapGenerator.KMSourceError", ex,
                                           new Object[] {
                                             map.getName(),
                                               lineUsage.getLine().getName(), 
                                               ex.getLocalizedMessage()
                                           });
           }
         }
         Expression newSourceExpr = null;
         try {
           newSourceExpr =
               new Expression(newSourceExprText, sourceExpr.getCrossRefs(),
                              sourceExpr.getSqlGroupType());
         } catch (Exception ex) {
           throw new GenerationException("MapGenerator.ODIProcedureLineSourceCreationError",
                                         ex,
                                         new Object[] { lineUsage.getLine().getName() });
         }
         newSourceCmd = new OdiProcedureLineCmd(sourceCmd);
         newSourceCmd.setExpression(newSourceExpr);
       }

     // These hold plaintext generated commands. They are swapped for ciphertext just below when
     // the line stores its text encrypted.
     String srcCommand =
       newSourceCmd == null ? null : newSourceCmd.getExpression().getAsString();
     String tgtCommand =
       newTargetCmd == null ? null : newTargetCmd.getExpression().getAsString();
     
     // check if the source expression text needs to be encrypted back
     if (lineUsage.getLine().getIsSourceExpressionTextEncrypted() &&
         newSourceCmd != null) {
       try {
         // Element 0 is the new ciphertext and element 1 its vector. Both replace the earlier
         // values, so the task always receives the key, vector and text from this same encryption.
         // This must stay after the final Expression is built, because it encrypts that generated
         // text.
         String[] cryptDataIV =
             SnpsCryptoFacade.encryptData(srcCmdEncryptionKey,
                                          newSourceCmd.getExpression().getAsString(),
                                          pOdiInstance);
         srcCommand = cryptDataIV[0];
         srcCmdEncryptionKeyVector = cryptDataIV[1];
       } catch (GeneralSecurityException ex) {
         throw new GenerationException("MapGenerator.ODIProcedureLineSourceExpressionEncryptError",
                                       ex,
                                       new Object[] { lineUsage.getLine().getName() });
       } catch (java.io.IOException ex) {
         throw new GenerationException("MapGenerator.ODIProcedureLineSourceExpressionEncryptError",
                                       ex,
                                       new Object[] { lineUsage.getLine().getName() });
       }
     }

     // check if the target expression text needs to be encrypted back
     if (lineUsage.getLine().getIsTargetExpressionTextEncrypted() &&
         newTargetCmd != null) {
       try {
         // The target text is re-encrypted the same way. The fresh vector overwrites any vector
         // read from the line.
         String[] cryptDataIV =
             SnpsCryptoFacade.encryptData(tgtCmdEncryptionKey,
                                          newTargetCmd.getExpression().getAsString(),
                                          pOdiInstance);
         tgtCommand = cryptDataIV[0];
         tgtCmdEncryptionKeyVector = cryptDataIV[1];
       } catch (GeneralSecurityException ex) {
         throw new GenerationException("MapGenerator.ODIProcedureLineTargetExpressionEncryptError",
                                       ex,
                                       new Object[] { lineUsage.getLine().getName() });
       } catch (java.io.IOException ex) {
         throw new GenerationException("MapGenerator.ODIProcedureLineTargetExpressionEncryptError",
                                       ex,
                                       new Object[] { lineUsage.getLine().getName() });
       }
     }
     
     // No command gives DEFAULT, while a command without an isolation level gives null. The same
     // rule applies to the target below.
     OdiSessionTaskLog.IsolationLevel sourceIsolationLevel =
       newSourceCmd == null ? OdiSessionTaskLog.IsolationLevel.DEFAULT : 
         ((newSourceCmd.getIsolationLevel() == null) ? null : 
          newSourceCmd.getIsolationLevel().convertToRuntimeIsolationLevel());
     OdiSessionTaskLog.IsolationLevel targetIsolationLevel =
       newTargetCmd == null ? OdiSessionTaskLog.IsolationLevel.DEFAULT :
         ((newTargetCmd.getIsolationLevel() == null) ? null : 
          newTargetCmd.getIsolationLevel().convertToRuntimeIsolationLevel());
     
     task =
         step.createTask(taskIndex, taskType, taskName, kmName, loadTaskName, srcCommand,
                         lineUsage.getLine().getIsSourceExpressionTextEncrypted(),
                         // flag that indicates the source command is encrypted
                         srcCmdEncryptionKey, srcCmdEncryptionKeyVector,
                         tgtCommand,
                         lineUsage.getLine().getIsTargetExpressionTextEncrypted(),
                         // flag that indicates the target command is encrypted
                         tgtCmdEncryptionKey, tgtCmdEncryptionKeyVector,
                         sourceIsolationLevel, targetIsolationLevel);
     
     if (parentTask != null) {
         task.setParentTask(parentTask);
     }
     
     // generate logging code at all levels
     task.setLogLevel(LogLevel.LEVEL_5);

     String targetLanguageName = "";
     if(lineUsage.getLine().getTargetLanguage() != null){
       targetLanguageName = lineUsage.getLine().getTargetLanguage().getName();
     }
     
     // Both schema names start as the execution unit's schema. Location schemas below override
     // them, and forced context data, applied last, overrides both. Reordering these steps changes
     // which value wins.
     task.setSourceLogicalSchemaName(exUnitLogSchemaName);
     task.setTargetLogicalSchemaName(exUnitLogSchemaName);

     // Context codes taken from the commands can still be replaced by forced context data further
     // down.
     if (sourceCmd != null && sourceCmd.getExecutionContext() != null) {
         task.setSourceContextCode(sourceCmd.getExecutionContext().getCode());
     }
     if (targetCmd != null && targetCmd.getExecutionContext() != null) {
         task.setTargetContextCode(targetCmd.getExecutionContext().getCode());
     }

     // Set the execution side techno code and channel from the KM line so that the
     // handlers can be located regardless of the source/target location
     if (sourceCmd != null && srcCommand != null && !"".equals(srcCommand.trim())) { // Don't set up the source techno code unless there is an actual SRC expression to run
       ITechnology srcTechno = sourceCmd.getTechnology();
       ILanguage srcLanguage = lineUsage.getLine().getSourceLanguageOverride();
       // For component KMs that support a source, the line's source technology and language take
       // the place of the command technology and language override.
       if (lineUsage.getLine().getComponentKM() != null
               && lineUsage.getLine().getComponentKM().isSourceSupported()) {
         srcTechno = lineUsage.getLine().getSourceTechnology();
         srcLanguage = lineUsage.getLine().getSourceLanguage();
       }

       if(srcTechno != null){
         // STL emitters need the language name only and not the technology combination like
         // {Java.Beanshell} instead {Beanshell}
         String sourceLanguageName = "";
         if(srcLanguage != null){
           sourceLanguageName = srcLanguage.getName();
         }
         OdiTechnology.ExecutionChannel exeChannel = (OdiTechnology.ExecutionChannel) srcTechno.getExecutionChannel();
         
         String sourceTechnoCode = srcTechno.getInternalName();
         // For BSF, the technology internal name must itself be a BSF language. Otherwise the
         // language name is used, and if neither is supported, generation fails.
         if(exeChannel  == OdiTechnology.ExecutionChannel.BSF){
           if(!BSFUtils.BSF_SUPPORTED_LANGUAGES.contains(sourceTechnoCode)){
             if(BSFUtils.BSF_SUPPORTED_LANGUAGES.contains(sourceLanguageName)){
               sourceTechnoCode = sourceLanguageName;
             } else{
               throw new GenerationException("MappingGenerator.UnsupportedSourceLanguageForBSF", lineUsage.getKMName(), lineUsage.getLine().getName(), sourceTechnoCode, sourceLanguageName);
             }
           }
         }
         task.setSourceTechnoCode(sourceTechnoCode);
         // When the target block also runs, it sets the channel again afterwards, so the target
         // channel wins.
         task.setExecutionChannel(exeChannel);
       }
     }

     ITechnology tgtTechno = lineUsage.getLine().getTargetTechnology();
     // The target techno code is set only when the target text is non-blank and the line has a
     // target technology.
     if (targetCmd != null && tgtCommand!=null && !"".equals(tgtCommand.trim()) && tgtTechno != null) { // Don't set up the target techno code unless there is an actual TGT expression to run
       OdiTechnology.ExecutionChannel exeChannel = (OdiTechnology.ExecutionChannel) tgtTechno.getExecutionChannel();
       String  targetTechnoCode = tgtTechno.getInternalName();
       // This is the same BSF fallback as the source side, using the line's target language name.
       if(exeChannel  == OdiTechnology.ExecutionChannel.BSF){
         if(!BSFUtils.BSF_SUPPORTED_LANGUAGES.contains(targetTechnoCode)){
           if(BSFUtils.BSF_SUPPORTED_LANGUAGES.contains(targetLanguageName)){
             targetTechnoCode = targetLanguageName;
           } else{
             throw new GenerationException("MappingGenerator.UnsupportedTargetLanguageForBSF", lineUsage.getKMName(), lineUsage.getLine().getName(), targetTechnoCode, targetLanguageName);
           }
         }
       }
       task.setTargetTechnoCode(targetTechnoCode);
       task.setExecutionChannel(exeChannel);

     }

     ILocation targetLoc = lineUsage.getTargetLocation();
     if (targetLoc != null) {
       ILogicalSchema logSchema = targetLoc.getLogicalSchema();
       if (logSchema != null)
         task.setTargetLogicalSchemaName(logSchema.getName());
     }

     ILocation sourceLoc = lineUsage.getSourceLocation();
     if (sourceLoc != null) {
       ILogicalSchema logSchema = sourceLoc.getLogicalSchema();
       if (logSchema != null)
         task.setSourceLogicalSchemaName(logSchema.getName());
     }

     // Element 0 is the context code and element 1 the logical schema name. A null array leaves
     // earlier values in place. A MappingException also leaves them in place, including any source
     // values already applied before a target lookup fails.
     try {
         String[] srcForcedCtx = null;
         // A physical schema location uses a lookup tied to that location. Any other location uses
         // the node-based lookup.
         if (sourceLoc != null && sourceLoc instanceof OdiPhysicalSchema) {
           srcForcedCtx = getForcedContextDataForLocation(exUnit.getSourceNodes(), sourceLoc);
         }
         else {
           srcForcedCtx = getForcedContextData(exUnit.getSourceNodes());
         }
         String[] trgForcedCtx = null;
         if (targetLoc != null && targetLoc instanceof OdiPhysicalSchema) {
           trgForcedCtx = getForcedContextDataForLocation(exUnit.getTargetNodes(), targetLoc);
         }
         else {
           trgForcedCtx = getForcedContextData(exUnit.getTargetNodes());
         }
         if (srcForcedCtx != null) {
             task.setSourceContextCode(srcForcedCtx[0]);
             task.setSourceLogicalSchemaName(srcForcedCtx[1]);
         }
         if (trgForcedCtx != null) {
             task.setTargetContextCode(trgForcedCtx[0]);
             task.setTargetLogicalSchemaName(trgForcedCtx[1]);
         }
     }
     catch (MappingException e) {
         // just ignore this one
     }
     
     task.setIgnoreError(ignoreErrors);
     task.setOrigOrder(Integer.valueOf(origOrder));
     task.setTaskType(lineType);
     task.setLogCounter(lineUsage.getLine().getLogCounter());

     // Commit modes and transaction channels are null when the command is missing or does not set
     // them.
     OdiSessionTaskLog.CommitMode sourceCommitMode =
         sourceCmd == null ? null : (sourceCmd.getCommitMode() == null ? null :
                                     sourceCmd.getCommitMode().convertToRuntimeCommitMode());
     task.setSourceCommitMode(sourceCommitMode);

     OdiSessionTaskLog.CommitMode targetCommitMode =
       targetCmd == null ? null : (targetCmd.getCommitMode() == null ? null : 
                                   targetCmd.getCommitMode().convertToRuntimeCommitMode());
     task.setTargetCommitMode(targetCommitMode);

     TransactionChannel sourceTransactionChannel =
       sourceCmd == null ? null : (sourceCmd.getTransactionChannel() == null ?
                                   null : convertTransactionChannel(sourceCmd.getTransactionChannel().intValue()));
     task.setSourceTransactionChannel(sourceTransactionChannel);

     TransactionChannel targetTransactionChannel =
       targetCmd == null ? null : (targetCmd.getTransactionChannel() == null ?
                                   null : convertTransactionChannel(targetCmd.getTransactionChannel().intValue()));
     task.setTargetTransactionChannel(targetTransactionChannel);

     // Update the task Log final flag in case it was changed
     task.setLogFinalCommand(lineUsage.getLine().getLogFinalCommand());
         
     }
    
 }
