/*
 * Marks a field with its maximum attribute size, readable by reflection at run time; the default
 * -1 marks that no size was set.
 */
package oracle.odi.domain.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldItem {
    /**
     * Maximum size of the attribute.
     */
    int maxLength() default -1;
}
