/*
 * Type-level runtime annotation naming a resource bundle and a list of editor pages, both empty by
 * default.
 */
package oracle.odi.domain.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface GenericEditor {
    String resbundle() default "";

    String[] pages() default {};
}
