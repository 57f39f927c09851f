package oracle.odi.domain.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata Annotation for ODI, one-to-many mapping
 * 
 * 
 */
@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface OdiOneToManyMapping {

    /**
     * The owner of the relation
     */
    boolean owned() default true;

    /**
     * Sort by fieldname
     */
    String sortBy() default "";

    /**
     * mapped by fieldname
     */
    String mappedBy() default "";
}
