package oracle.odi.domain.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface GenericAction {
    // Each value names a method, field or variable of the annotated element's class, resolved at
    // runtime; an empty string means none was given.
    String create() default ""; // must be method, field, var name

    String remove() default ""; // must be method, field, var name

    String get() default ""; // must be method, field, var name

    String set() default ""; // must be method, field, var name

    String move() default ""; // must be method, field, var name

    String moveBefore() default ""; // must be method, field, var name

    String moveAfter() default ""; // must be method, field, var name

    String validValues() default ""; // must be method, field, var name

    String validContainers() default ""; // must be method, field, var name

    String enabled() default ""; // must be method, field, var name

    String hidden() default ""; // must be method, field, var name
}
