package oracle.odi.domain.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata Annotation for ODI Entity.
 * 
 * 
 */
@Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface OdiEntity {
    /**
     * Type of the entity, first class (like master, context, physical schema....) or second class (like property, language...)
     */
    EntityType type() default EntityType.SECOND_CLASS;

    /**
     * The entity type, first class (like master, context, physical schema....) or second class (like property, language...)
     */
    public static enum EntityType {
        /**
         * With no type given, an entity is treated as SECOND_CLASS.
         */
        FIRST_CLASS, SECOND_CLASS
    }
}
