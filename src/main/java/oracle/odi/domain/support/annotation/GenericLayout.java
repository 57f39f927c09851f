/*
 * Field-level runtime annotation describing how a field is laid out in an editor: whether it is
 * hidden, its position, page and heading, and which of four control kinds to use, a text field by
 * default.
 */
package oracle.odi.domain.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface GenericLayout {
    boolean hidden() default false;

    /**
     * 1, 2, ...
     */
    int order() default 0; // auto

    String page() default "";

    String heading() default "";

    ControlType control() default ControlType.TEXTFIELD;

    public enum ControlType {
        TEXTFIELD, TEXTAREA, COMBO, RADIO
    }
}
