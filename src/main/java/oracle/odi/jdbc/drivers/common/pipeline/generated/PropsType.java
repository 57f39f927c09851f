package oracle.odi.jdbc.drivers.common.pipeline.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for propsType complex type: the name/value properties of a stage.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propsType", propOrder = {
    "property"
})
public class PropsType {

    // The list is null until getProperty() or unmarshalling fills it, so read it through the
    // getter.
    @XmlElement(required = true)
    protected List<PropsType.Property> property;

    /**
     * Gets the value of the property property; the live list, created on first access.
     * 
     */
    public List<PropsType.Property> getProperty() {
        // The list is created lazily, so the getter never returns null. There is no setter, so
        // edit the returned live list instead.
        if (property == null) {
            property = new ArrayList<PropsType.Property>();
        }
        return this.property;
    }


    /**
     * <p>Java class for anonymous complex type: one property, a name and its value.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Property {

        /**
         * The name and value are attributes of the property element, not child elements.
         */
        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "value", required = true)
        protected String value;

        /**
         * Gets the value of the name property.
         * 
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         * 
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the value property.
         * 
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         */
        public void setValue(String value) {
            this.value = value;
        }

    }

}
