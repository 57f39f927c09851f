package oracle.ogg.domain;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;
import oracle.ogg.domain.util.IParameterValueConverter;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class defines parameters of OGG physical elements. A parameter can have
 * child parameters and refers to its metadata by a URI.
 */
public final class OggParameter extends AbstractRepositoryEntity {

    private Number parameterId;
    private final ValueHolderInterface parent = new ValueHolder();
    private Collection<OggParameter> children = new ArrayList<OggParameter>();
    private String value;
    private String unit;
    private String metadataReference;
    private final ValueHolderInterface owner = new ValueHolder();

    /**
     * Limits are counted in characters and checked by the setters before any field changes.
     */
    private static final int PARAMETER_VALUE_MAX_LENGTH = 1000;
    private static final int UNIT_MAX_LENGTH = 20;
    private static final String UNIT_TEXT = "unit";
    private static final String VALUE_TEXT = "value";
    private static final int REFERENCE_MAX_LENGTH = 400;
    private static final String PARAMETER = "parameter";
    private static final String OWNER = "owner";
    private static final String NULL_CONVERTER_INSTANCE = "Null converter instance";
    private static final String METADATA_REFERENCE = "metadataReference";
    private static final String PARENT = "parent";

    private OggParameter() {
    }

    /**
     * Creates a top-level parameter owned by the given physical element.
     * The metadata reference tells how to interpret the value of the parameter.
     */
    public OggParameter(OggPhysicalElement owner, URI metadataReference) {
        this();
        initParameter(owner, metadataReference);
    }

    /**
     * The metadata reference is set before the parameter registers with its owner, and registering
     * is what assigns the owner.
     */
    private void initParameter(OggPhysicalElement owner, URI metadataReference) {
        Assert.notNull(owner, OWNER);
        setMetadataReference(metadataReference);
        owner.addParameter(this);
    }

    /**
     * Creates a child parameter of the given parent, owned by the parent's owner.
     * The metadata reference tells how to interpret the value of the parameter.
     */
    public OggParameter(OggParameter parent, URI metadataReference) {
        this();
        Assert.notNull(parent, PARENT);
        // Must run before parent.addParameter, which asserts that both parameters have the same
        // owner; a parent without an owner fails the owner assertion here.
        initParameter(parent.getOwner(), metadataReference);
        parent.addParameter(this);
    }

    public Number getParameterId() {
        return this.parameterId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OggParameter getParent() {
        return (OggParameter) this.parent.getValue();
    }

    void setParent(OggParameter parent) {
        this.parent.setValue(parent);
    }

    /**
     * Returns the OGG parameter's value.
     * @return the parameter's value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Sets the OGG parameter's value.
     * @param value the parameter's value
     */
    public void setValue(String value) {
        // Null is allowed; the length check runs before any field changes, so a rejected value
        // leaves the old one in place.
        Assert.isTrue(value == null || value.length() <= PARAMETER_VALUE_MAX_LENGTH,
                Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                new Object[] {VALUE_TEXT, Integer.valueOf(PARAMETER_VALUE_MAX_LENGTH)});
        validate(this.getMetadataReference(), value, this.unit);
        this.value = value;
    }

    /**
     * Sets the OGG parameter's value of type {@code <V>}.
     * @param value the parameter's value
     */
    public <V> void setValue(V value, IParameterValueConverter<V> converter) throws Exception {
        // Checked before serializing; exceptions thrown by the converter reach the caller
        // unchanged.
        if (converter == null) {
            throw new IllegalArgumentException(NULL_CONVERTER_INSTANCE);
        }
        this.setValue(converter.serialize(value));
    }

    /**
     * Returns the OGG parameter's value.
     * @return the parameter's value
     */
    public <V> V getValue(IParameterValueConverter<V> converter) throws Exception {
        if (converter == null) {
            throw new IllegalArgumentException(NULL_CONVERTER_INSTANCE);
        }
        // When no value is set, the converter is handed null.
        return converter.parse(this.getValue());
    }

    /**
     * Returns the OGG parameter's unit.
     * @return the parameter's unit
     */
    public String getUnit() {
        return this.unit;
    }

    /**
     * Sets the OGG parameter's unit.
     * @param unit the parameter's unit
     */
    public void setUnit(String unit) {
        Assert.isTrue(unit == null || unit.length() <= UNIT_MAX_LENGTH,
                Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                new Object[] {UNIT_TEXT, Integer.valueOf(UNIT_MAX_LENGTH)});
        validate(this.getMetadataReference(), this.value, unit);
        this.unit = unit;
    }

    /**
     * Sets the OGG parameter's value and unit.
     * @param value the parameter's value
     * @param unit the parameter's unit
     */
    public void setValue(String value, String unit) {
        // Both limits are checked before either field is assigned, so a failure changes neither.
        Assert.isTrue(value == null || value.length() <= PARAMETER_VALUE_MAX_LENGTH,
                Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                new Object[] {VALUE_TEXT, Integer.valueOf(PARAMETER_VALUE_MAX_LENGTH)});
        Assert.isTrue(unit == null || unit.length() <= UNIT_MAX_LENGTH,
                Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                new Object[] {UNIT_TEXT, Integer.valueOf(UNIT_MAX_LENGTH)});
        validate(this.getMetadataReference(), value, unit);
        this.value = value;
        this.unit = unit;
    }

    /**
     * Sets the OGG parameter's value of type {@code <V>} and unit.
     * @param value the parameter's value of type {@code <V>}
     * @param unit the parameter's unit
     */
    public <V> void setValue(V value, IParameterValueConverter<V> converter, String unit) throws Exception {
        if (converter == null) {
            throw new IllegalArgumentException(NULL_CONVERTER_INSTANCE);
        }
        this.setValue(converter.serialize(value), unit);
    }

    /**
     * Returns the URI which is the unique parameters metadata reference.
     * @return the parameter's metadata reference
     */
    public URI getMetadataReference() {
        // Each call parses the stored string into a new URI.
        return URI.create(this.metadataReference);
    }

    /**
     * Sets the URI which is the unique parameters metadata reference.
     * Changing the reference clears the value and the unit.
     * @param metadataReference the parameters metadata reference
     */
    public void setMetadataReference(URI metadataReference) {
        Assert.notNull(metadataReference, METADATA_REFERENCE);
        // Non-ASCII characters are percent-encoded here, so the limit counts the encoded form: one
        // "é" takes 6 of the 400 characters.
        String newReference = metadataReference.toASCIIString();
        Assert.isTrue(newReference.length() <= REFERENCE_MAX_LENGTH,
                Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                new Object[] {METADATA_REFERENCE, Integer.valueOf(REFERENCE_MAX_LENGTH)});
        // Only a different reference clears value and unit; setting the same one again keeps them.
        if (!newReference.equals(this.metadataReference)) {
            this.metadataReference = newReference;
            this.value = null;
            this.unit = null;
        }
    }

    public Collection<OggParameter> getChildren() {
        // Read-only view that reflects later changes to the children.
        return Collections.unmodifiableCollection(this.children);
    }

    /**
     * Makes the given parameter a child of this one, detaching it from its previous parent.
     * Both parameters must have the same owner.
     */
    public void addParameter(OggParameter parameter) {
        Assert.notNull(parameter, PARAMETER);
        // Parameters are only linked under a single owner; this parameter must have an owner or
        // this line fails.
        Assert.isTrue(this.getOwner().equals(parameter.getOwner()));
        OggParameter parent = parameter.getParent();
        if (parent != null) {
            // Already a child here; returning avoids a second entry in the list.
            if (equals(parent)) {
                return;
            }
            // Detaching from the old parent first keeps each parameter under at most one parent.
            parent.removeParameter(parameter);
        }
        this.children.add(parameter);
        parameter.setParent(this);
    }

    /**
     * Removes the given parameter from the children of this one, if it is a child.
     */
    public void removeParameter(OggParameter parameter) {
        Assert.notNull(parameter, PARAMETER);
        OggParameter parent = parameter.getParent();
        // Does nothing when the parameter has no parent or a different one.
        if (equals(parent)) {
            this.children.remove(parameter);
            parameter.setParent(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getInternalId() {
        return this.getParameterId();
    }

    public OggPhysicalElement getOwner() {
        return (OggPhysicalElement) owner.getValue();
    }

    /**
     * Sets the parameter's owner.
     * @param owner the parameter's owner
     */
    void setOwner(OggPhysicalElement owner) {
        this.owner.setValue(owner);
    }

    /**
     * This method checks values. Leave for future extensions.
     * @param ref
     * @param val
     * @param unit
     * @throws IllegalArgumentException
     */
    private void validate(final URI ref, final String val, final String unit) throws IllegalArgumentException {
    }

    /**
     * Delegates security to {@link OggPhysicalElement#getSecurityContainer()}.
     * <JAVADOC-SDK-IGNORE>
     */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Requires an owner.
        return this.getOwner().getSecurityContainer();
    }
}
