package oracle.odi.domain.dimension;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.validation.ValidationMessageHandle;
import oracle.odi.domain.validation.ValidationRecord;

/**
 * The OdiCubeValidator includes all logic to validate a cube. After validate, it will offer a list of {@link oracle.odi.domain.validation ValidationRecord}. Presentation layer could display it.
 * The OdiCubeValidator validates a cube but itself doesn't keep any status infomation. After all of this is finished, it is free to release.
 */
public class OdiCubeValidator
{
   /**
    * Whether orphan handling is neccessary for this cube
    */
   private boolean isOrphan = false;

   /**
    * The cube to validate
    */
   private OdiCube cube;

   /**
    * The validation records that could be presented by user interface
    */
   private List<ValidationRecord> records;

   /**
    * The set of columns bound to cube measures or used by cube used dimensions.
    * It includes all cases in which a column is associated with a cube
    */
   Set<String> boundColumnSet;

   /**
    * The list of duplicated column names
    */
   List<String> duplicatedColumnNames;

   /**
    * The set of columns bound to cube measures or used by cube used dimensions.
    * It includes all cases in which an error column is associated with a cube
    */
   Set<String> boundErrorColumnSet;

   /**
    * The list of duplicated error column names
    */
   List<String> duplicatedErrorColumnNames;

   // ---------------------------------------------------------------- //
   // Constructors
   // ---------------------------------------------------------------- //

   /**
    * Hides the accessing of constructor. This class is not allowed to constructed outside.
    * 
    * @param pCube
    */
   private OdiCubeValidator(OdiCube pCube)
   {
      cube = pCube;
      records = new ArrayList<ValidationRecord>();
      boundColumnSet = new LinkedHashSet<String>();
      duplicatedColumnNames = new ArrayList<String>();
      boundErrorColumnSet = new LinkedHashSet<String>();
      duplicatedErrorColumnNames = new ArrayList<String>();
      
      // preload the boolean indicating whether orphan handling needs to be checked
      if (!cube.getNullDimensionKeyOption().equals(OdiCube.OrphanRowOption.NO_MAINTENANCE) 
            || !cube.getInvalidDimensionKeyOption().equals(OdiCube.OrphanRowOption.NO_MAINTENANCE))
      {
         // When either orphan-row option asks for maintenance, an error data store and error
         // column bindings are also required, and checks on them are enabled everywhere below.
         isOrphan = true;
      }
   }

   /**
    * @return Returns the records.
    */
   private List<ValidationRecord> getRecords()
   {
      List<ValidationRecord> result = new ArrayList<ValidationRecord>();
      result.addAll(records);

      return result;
   }

   /**
    * Validates the specific cube and returns the list of {@link oracle.odi.domain.validation ValidationRecord}.
    * 
    * @param pCube
    *        The cube to be validated
    * @return
    *         A ValidationRecord list
    */
   public static List<ValidationRecord> validate(OdiCube pCube)
   {
      // A fresh validator is created on each call because the bound-column sets and duplicate
      // lists fill up during a run and must not carry over to the next cube.
      OdiCubeValidator validator = new OdiCubeValidator(pCube);
      validator.validate();

      // A copy of the records is returned, so changes made by the caller do not reach the
      // validator's list.
      return validator.getRecords();
   }

   /**
    * The main method that validates the cube.
    */
   private void validate()
   {
      // validateDuplicatedBoundColumn must run last, because the duplicate lists are filled only
      // while measures and key part uses are being validated.
      validateCube();
      validateMeasures();
      validateCubeUsesDimensions();
      validateDuplicatedBoundColumn();
   }

   /**
    * Validate the cube itself
    */
   private void validateCube()
   {
      // a warning if cube not bind to table
      if (cube.getBoundDataStore() == null)
      {
         addValidationRecord(ValidationMessageHandle.CUBE_NOT_BOUND_TO_DATASTORE, cube.getName());
      }

      // a warning if not bind to the error table
      if (cube.getBoundErrorDataStore() == null && isOrphan)
      {
         addValidationRecord(ValidationMessageHandle.CUBE_NOT_BOUND_TO_ERROR_DATASTORE, cube.getName());
      }
   }

   /**
    * Validates cube measures
    */
   private void validateMeasures()
   {
      if (cube.getMeasures().isEmpty())
      {
         addValidationRecord(ValidationMessageHandle.CUBE_NOT_DEFINE_MEASURES, cube.getName());
      }
      
      for (OdiMeasure measure : cube.getMeasures())
      {
         OdiColumn boundColumn = measure.getBoundColumn();
         OdiColumn boundErrorColumn = measure.getBoundErrorColumn();
         String measureName = measure.getName();

         // a warning if measure not associate with column
         if (boundColumn == null)
         {
            addValidationRecord(ValidationMessageHandle.CUBE_MEASURE_NOT_BOUND_TO_COLUMN, cube.getName(),
                  measureName);
         }
         // if measure bound to correct table, it will add to boundColumnSet.
         else if (cube.getBoundDataStore() != null)
         {
            String boundColumnName = boundColumn.getName();
            // a warning if measure not bound correctly, the column should belong to user's bound data store.
            if (!cube.getBoundDataStore().equals(boundColumn.getDataStore()))
            {
               addValidationRecord(ValidationMessageHandle.CUBE_MEASURE_INCONSISTENT_COLUMN_BINDING,
                     cube.getName(), cube.getBoundDataStore().getQualifiedName(), measureName, boundColumnName,
                     boundColumn.getDataStore().getQualifiedName());
            }
            else
            {
               addBoundColumn(boundColumnName, false);
            }
         }
         
         // Error-column checks are independent of the regular column checks above, so one measure
         // can produce warnings from both.
         if (isOrphan)
         {
            if (boundErrorColumn == null)
            {
               addValidationRecord(ValidationMessageHandle.CUBE_MEASURE_NOT_BOUND_TO_ERROR_COLUMN, cube.getName(),
                     measureName);
            }
            // if measure bound to correct error table, it will add to boundErrorColumnSet.
            else if (cube.getBoundErrorDataStore() != null)
            {
               String boundErrorColumnName = boundErrorColumn.getName();
               // a warning if measure not bound correctly, the error column should belong to user's bound data store.
               if (!cube.getBoundErrorDataStore().equals(boundErrorColumn.getDataStore()))
               {
                  addValidationRecord(
                        ValidationMessageHandle.CUBE_MEASURE_INCONSISTENT_ERROR_COLUMN_BINDING,
                        cube.getName(), cube.getBoundErrorDataStore().getQualifiedName(), measureName,
                        boundErrorColumnName, boundErrorColumn.getDataStore().getQualifiedName());
               }
               else
               {
                  addBoundColumn(boundErrorColumnName, true);
               }
            }
         }
      }
   }
   
   /**
    * Adds a bound column name to the list of columns. If it already exists,
    * adds an entry to the duplicate list.
    * 
    * @param boundColumnName Name of a bound column
    * @param isErrorColumn TRUE if it's for measure or key error column; FALSE for regular columns
    */
   private void addBoundColumn(String boundColumnName, boolean isErrorColumn)
   {
      // Regular and error columns are tracked separately, so the same name used once in each table
      // is not a duplicate. Duplicates are matched by column name only.
      Set<String> columnSet = isErrorColumn? boundErrorColumnSet : boundColumnSet;
      List<String> duplicatedColumns = isErrorColumn? duplicatedErrorColumnNames : duplicatedColumnNames;
      
      if (columnSet.contains(boundColumnName))
      {
         // A column bound three times is listed twice here, so it produces two multiple-binding
         // records later.
         duplicatedColumns.add(boundColumnName);
      }
      else
      {
         columnSet.add(boundColumnName);
      }
   }
   
   /**
    * Validate cube used dimensions
    */
   private void validateCubeUsesDimensions()
   {
      String cubeName = cube.getName();
      
      if (cube.getCubeUsesDimensions().isEmpty())
      {
         addValidationRecord(ValidationMessageHandle.CUBE_NOT_DEFINE_REFERENCING_DIMENSIONS, cubeName);
      }

      // Map of dimension qualified name to its roles, to make sure reference identifiers are unique
      LinkedHashMap<String, HashSet<String>> usesDimensionMap = new LinkedHashMap<String, HashSet<String>>();
      
      // Reference keys's tables
      Set<OdiDataStore> refLevelBoundDataStores = new HashSet<OdiDataStore>();
      for (OdiCubeUsesDimension usesDimension : cube.getCubeUsesDimensions())
      {
         OdiLevel refLevel = usesDimension.getLevel();

         // a warning if some uses dimension doesn't bind to level
         if (refLevel == null)
         {
            addValidationRecord(ValidationMessageHandle.CUBE_NOT_ASSOCIATED_WITH_LEVEL, cubeName);
            // Usages with no level are skipped for every later check, including key part uses and
            // the foreign key check.
            continue;
         }
         OdiDimension refDimension = refLevel.getDimension();
         
         // a warning if some dimensions are invalid
         if (refDimension.hasValidationError())
         {
            addValidationRecord(ValidationMessageHandle.CUBE_REFERENCE_TO_INVALID_DIMENSION, cubeName, refDimension.getQualifiedName());
         }
         
         // a warning if reference identifiers are not unique
         String refDimensionQualifiedName = refDimension.getQualifiedName();
         // Role, or dimension name if no role is set
         String dimQualifier = (usesDimension.getRole() == null) ? refDimension.getName() : usesDimension.getRole();
         if(usesDimensionMap.containsKey(refDimensionQualifiedName))
         {
            HashSet<String> roleSet = usesDimensionMap.get(refDimensionQualifiedName);
            // The duplicate-role warning is emitted for each repeated use after the first, not
            // once per dimension.
            if(roleSet.contains(dimQualifier))
            {
               addValidationRecord(ValidationMessageHandle.CUBE_DIMENSION_REFERENCE_NOT_SET_UNIQUE_ROLE, cubeName, refDimension.getQualifiedName());
            }
            else
            {
               roleSet.add(dimQualifier);
            }
         }
         else
         {
            HashSet<String> roleSet = new HashSet<String>();
            roleSet.add(dimQualifier);
            usesDimensionMap.put(refDimensionQualifiedName, roleSet);
         }
         
         validateKeyPartUses(usesDimension);
         
         OdiDataStore refLevelBoundTable = refLevel.getBoundDataStore();
         if (refLevelBoundTable != null)
         {
            // A set is used so that several uses of levels bound to one table yield at most one
            // missing-constraint warning for that table.
            refLevelBoundDataStores.add(refLevelBoundTable);
         }
      }

      // a warning if foreign key doesn't defined for the dimensions
      OdiDataStore cubeBoundTable = cube.getBoundDataStore();
      // Foreign key checks are possible only when the cube has a bound data store; otherwise they
      // are skipped without a warning.
      if(cubeBoundTable != null)
      {
         for (OdiDataStore refLevelDataStore : refLevelBoundDataStores)
         {
            boolean found = false;
            for (OdiReference reference : cubeBoundTable.getOutboundReferences())
            {
               // A level table counts as referenced when any outbound reference of the cube table
               // has it as its primary data store; columns are not compared.
               if (refLevelDataStore.equals(reference.getPrimaryDataStore()))
               {
                  found = true;
                  break;
               }
            }
            
            if (!found)
            {
               addValidationRecord(ValidationMessageHandle.CUBE_NO_PK_FK_CONSTRAINT, cube.getBoundDataStore()
                     .getQualifiedName(), refLevelDataStore.getQualifiedName());
            }
         }
      }
   }

   /**
    * Validate key part uses of each cube used dimensions
    */
   public void validateKeyPartUses(OdiCubeUsesDimension usesDimension)
   {
      String cubeName = cube.getName();
      OdiLevel refLevel = usesDimension.getLevel();
      // A usage without a level is already reported by the caller, so it is ignored here without
      // another record.
      if (refLevel == null)
      {
         return;
      }
      OdiDimension refDimension = usesDimension.getLevel().getDimension();
      String qualifiedDimensionName = refDimension.getQualifiedName();

      if (usesDimension.getKeyPartUses().isEmpty())
      {
         addValidationRecord(ValidationMessageHandle.CUBE_NO_KEY_REFERENCE, cubeName, qualifiedDimensionName);
      }

      for (OdiKeyPartUse kpu : usesDimension.getKeyPartUses())
      {
         // a warning if some natural key attribute reference used on a dimension that has surrogate key
         OdiLevelAttribute refLevelAttribute = kpu.getLevelAttribute();
         // This warning is added once for each natural-key reference, so a level with a surrogate
         // key may produce several of them for one usage.
         if (refLevelAttribute != null
               && refLevel.getSurrogateKeyAttribute() != null
               && refLevelAttribute.isNaturalKeyAttr())
         {
            addValidationRecord(ValidationMessageHandle.CUBE_NO_SURROGATE_KEY_REFERENCE, cubeName,
                  qualifiedDimensionName, refLevel.getName());
         }
         
         OdiColumn kpuBoundColumn = kpu.getBoundColumn();
         OdiColumn kpuBoundErrorColumn = kpu.getBoundErrorColumn();
         
         // a warning if key reference not bound to column
         if (kpuBoundColumn == null)
         {
            addValidationRecord(ValidationMessageHandle.CUBE_KEY_REFERENCE_NOT_BOUND_TO_COLUMN, cubeName,
                  qualifiedDimensionName);
         }
         
         // a warning if key reference not bound to the correct cube table
         else if (cube.getBoundDataStore() != null)
         {
            String boundColumnName = kpuBoundColumn.getName();
            if (!cube.getBoundDataStore().equals(kpuBoundColumn.getDataStore()))
            {
               addValidationRecord(
                     ValidationMessageHandle.CUBE_KEY_REFERENCE_INCONSISTENT_COLUMN_BINDING, cubeName,
                     cube.getBoundDataStore().getQualifiedName(), qualifiedDimensionName, boundColumnName,
                     kpuBoundColumn.getDataStore().getQualifiedName());
            }
            else
            {
               addBoundColumn(boundColumnName, false);
            }
         }
         
         if(isOrphan)
         {
            if(kpuBoundErrorColumn == null)
            {
               addValidationRecord(
                     ValidationMessageHandle.CUBE_KEY_REFERENCE_NOT_BOUND_TO_ERROR_COLUMN, cubeName,
                     qualifiedDimensionName);
            }
            
            // a warning if key reference error column not bound to the correct cube error table
            else if (cube.getBoundErrorDataStore() != null)
            {
               String boundErrorColumnName = kpuBoundErrorColumn.getName();
               if (!cube.getBoundErrorDataStore().equals(kpuBoundErrorColumn.getDataStore()))
               {
                  addValidationRecord(ValidationMessageHandle.CUBE_KEY_REFERENCE_INCONSISTENT_ERROR_COLUMN_BINDING,
                        cubeName, cube.getBoundErrorDataStore().getQualifiedName(), qualifiedDimensionName,
                        boundErrorColumnName, kpuBoundErrorColumn.getDataStore().getQualifiedName());
               }
               else
               {
                  addBoundColumn(boundErrorColumnName, true);
               }
            }
         }
      }

   }

   /**
    * Validate  duplicate column bindings of cube measure columns and cube used dimension key columns
    */
   private void validateDuplicatedBoundColumn()
   {
      for (String dupBoundColumnName : duplicatedColumnNames)
      {
         addValidationRecord(ValidationMessageHandle.CUBE_MULTIPLE_COLUMN_BINDINGS, cube.getName(),
               dupBoundColumnName);
      }
      
      for (String dupBoundErrorColName : duplicatedErrorColumnNames)
      {
         addValidationRecord(ValidationMessageHandle.CUBE_MULTIPLE_ERROR_COLUMN_BINDINGS, cube.getName(),
               dupBoundErrorColName);
      }
   }
   
   /**
    * Adds a new validation record to the list
    * 
    * @param messageHandle
    * @param args...
    */
   private void addValidationRecord(ValidationMessageHandle messageHandle, Object... args)
   {
      // Each record is tied to the validated cube, and arguments are passed in the order the
      // message handle expects.
      records.add(new ValidationRecord(cube, messageHandle, args));
   }

}
