/*
 * Runtime annotation on a field or method for a one-to-one mapping, stating whether the annotated
 * side owns the relation and, optionally, its target class.
 */
package oracle.odi.domain.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata Annotation for ODI, one-to-one mapping
 * 
 * 
 */
@Target( { ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface OdiOneToOneMapping {
    boolean owned() default false;

    Class<?> targetClass() default Object.class;
}
