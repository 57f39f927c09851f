/*
 * Wraps a SEQUENCE mapping component bound to a sequence model object. Binding copies the
 * sequence's type into a property and binds the first two attributes of output point 0, the next
 * value and current value attributes, to that same sequence. Static helpers build the text used to
 * reference a sequence in generated code. The text is the sequence name prefixed by a
 * reference-type character. For a NATIVE sequence referenced by binding, it comes instead from the
 * physical schema's local sequence mask. A technology is valid only if it supports native
 * sequences.
 */
package oracle.odi.domain.mapping.component;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.List;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;

public class SequenceComponent extends DefaultDelegate {

  public static final String COMPONENT_TYPE_NAME = "SEQUENCE";
  /**
   * Keys of the component properties holding the bound sequence's type and the chosen reference
   * type.
   */
  public static final String PROPKEY_SEQUENCE_TYPE = "SEQUENCE_TYPE";
  public static final String PROPKEY_REF_TYPE = "REFERENCE_TYPE";

  /**
   * Sequence type values compared against ISequence.getSequenceType.
   */
  public static final String SEQ_TYPE_NATIVE = "NATIVE";
  public static final String SEQ_TYPE_STANDARD = "STANDARD";
  public static final String SEQ_TYPE_SPECIFIC = "SPECIFIC";

  /**
   * Reference types mapped to a prefix by getRefEscapeChar.
   */
  public static final String REF_TYPE_BINDING = "BINDING";
  public static final String REF_TYPE_SUBSTITUTION = "SUBSTITUTION";

  /**
   * Attribute delegate for sequence attributes; it adds nothing to the default behavior.
   */
  protected static class SequenceAttributeDelegate extends
      DefaultDelegate.DefaultAttributeDelegate {
    public SequenceAttributeDelegate(MapAttribute attr) {
      super(attr);
    }
  }

  public SequenceComponent(MapComponent component) throws MappingException {
    super(component);
  }

  public SequenceComponent(MapComponentType componentType)
      throws MapComponentException {
    super(componentType);
  }

  public SequenceComponent(MapComponentOwner owner, String name)
      throws MappingException, AdapterException {
    super(owner, COMPONENT_TYPE_NAME, name);
  }

  public SequenceComponent(MapComponentOwner owner, IModelObject boundObject)
      throws MappingException, AdapterException {
    // The component name is taken from the model object before binding, and auto join is always
    // off for this path.
    this(owner, getSeqName(boundObject, owner.getAdapter()));
    this.bindTo(boundObject, false);
  }

  public static String getSeqName(Object boundObject, AdapterBase adapter)
      throws AdapterException {
    IModelObject seqObj = adapter.getModelObject(boundObject);
    // Used when the adapter resolves no model object for the given object.
    String seqName = "SEQ";
    if (seqObj != null)
      seqName = seqObj.getName();

    return seqName;
  }

  @Override
  public void bindTo(IModelObject boundObject, boolean enableAutoJoin)
      throws MappingException, AdapterException {

    // Precondition: output point 0 must already hold at least two attributes, index 0 for next
    // value and index 1 for current value. Both are read before the type check below.
    MapAttribute nextValAttr = this.getOutputConnectorPoint(0)
        .getAttributes().get(0);

    MapAttribute currValAttr = this.getOutputConnectorPoint(0)
        .getAttributes().get(1);

    IModelObject modelObj = getAdapter().getModelObject(boundObject);
    // Anything the adapter does not resolve to an ISequence is rejected before any property or
    // binding changes.
    if (!(modelObj instanceof ISequence))
      throw new MapComponentException("SequenceComponent.NotBoundToISequenceError",
          getFullName());

    ISequence boundSeq = (ISequence) modelObj;
    String seqType = boundSeq.getSequenceType();

    // The sequence type property is written before the bindings, so it is already set if a later
    // bind call fails.
    setPropertyValue(PROPKEY_SEQUENCE_TYPE, seqType);

    super.bindTo(boundSeq, false);
    nextValAttr.bindTo(boundSeq);
    currValAttr.bindTo(boundSeq);
  }

  protected void initialize() throws MappingException, AdapterException {
    super.initialize();
  }

  public void customInvalidateExpressions(boolean forceParse) {
  }

  public static String getSequenceAccessName(ISequence seq, String refType,
      IContext context, AdapterBase adapter) throws AdapterException,
      MapComponentException, PropertyException {

    // Default form is prefix plus name, for example "#SEQ1" for BINDING or ":SEQ1" for
    // SUBSTITUTION.
    String result = getRefEscapeChar(refType) + seq.getName();

    // Only a NATIVE sequence with BINDING reference replaces the default result, dropping the "#"
    // prefix.
    if (seq.getSequenceType().equals(SEQ_TYPE_NATIVE)
        && refType.equals(REF_TYPE_BINDING)) {
      ILocation loc = seq.getObjectLocation(context);
      // The location is resolved through the adapter first so its physical schema can be read.
      if (loc.isUnresolvedLocation()) {
        loc.resolveLocation(adapter);
      }
      String schemaName = loc.getPhysicalSchema().getSchemaName();
      String nativeSeqName = seq.getNativeName();
      // replace the %SCHEMA, %OBJECT variables in the localSequenceMask
      String localSequenceMask = loc.getPhysicalSchema()
          .getLocalSequenceMask();
      // Example: mask "%SCHEMA.%OBJECT.nextval", schema "S1" and native name "SQ" give
      // "S1.SQ.nextval", and the suffix removal below turns it into "S1.SQ". Only the all-lower
      // and all-upper suffix spellings are stripped.
      result = SnpsStringTools.replaceAll(localSequenceMask, "%SCHEMA",
          schemaName);
      result = SnpsStringTools.replaceAll(result, "%OBJECT", nativeSeqName);
      // remove the suffix .nextval from the NativeSequence
      result = SnpsStringTools.replaceAll(result, ".nextval", "");
      result = SnpsStringTools.replaceAll(result, ".NEXTVAL", "");

    }
    return result;
  }

  public static String getGeneratedSequenceRef(ISequence seq, String refType,
      IContext context) throws AdapterException, MapComponentException,
      PropertyException {

    // Unlike getSequenceAccessName, this always returns prefix plus name, whatever the sequence
    // type, and context is not used.
    String result = getRefEscapeChar(refType);
    result = result + seq.getName();
    return result;
  }

  public static String getRefEscapeChar(String refType) {
    String result = "";
    // Any other value, including null, leaves the prefix empty.
    if (REF_TYPE_BINDING.equals(refType)) {
      result = "#";
    } else if (REF_TYPE_SUBSTITUTION.equals(refType)) {
      result = ":";
    }
    return result;
  }

  public String getRefType() throws PropertyException {
    // Assumes the property has a value, since toString is called on it directly.
    return getPropertyValue(PROPKEY_REF_TYPE).toString();
  }

  @Override
  public boolean isValidForTechnology(ITechnology techno,
      List<RootIssue> issues) throws MappingException {
    // Requires both the inherited check and native sequence support from the technology.
    return super.isValidForTechnology(techno, issues)
        && techno.isNativeSequencesSupported();
  }
}
