package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marker for methods, fields and parameters. */
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface Tagged {
}
