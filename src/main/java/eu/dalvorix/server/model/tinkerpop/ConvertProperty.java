package eu.dalvorix.server.model.tinkerpop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//-------------------------------------------------------------------------------------------------------------------//

/** Marks a getter or setter of a frame whose vertex property is stored as text of the method's type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConvertProperty
{
    /** The name of the property. */
    String value();
}
