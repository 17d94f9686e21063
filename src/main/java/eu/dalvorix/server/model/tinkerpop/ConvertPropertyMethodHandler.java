/*
 * Frames method handler that stores annotated vertex properties as text and converts them back on
 * read. getAnnotationType tells Frames which annotation it serves, and processElement then
 * receives each call of an annotated method. A setter writes or removes the named property, a
 * getter reads and converts it, and any other method throws.
 */
package eu.dalvorix.server.model.tinkerpop;

import com.tinkerpop.blueprints.Element;
import com.tinkerpop.frames.ClassUtilities;
import com.tinkerpop.frames.FramedGraph;
import com.tinkerpop.frames.modules.MethodHandler;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//-------------------------------------------------------------------------------------------------------------------//

/**
 * Handles {@link ConvertProperty}: a setter stores its argument as text, a getter converts the text back to its
 * return type, through the type's static {@code valueOf(String)} or else its constructor from a String.
 */
public class ConvertPropertyMethodHandler
        implements MethodHandler<ConvertProperty>
{
    @Override
    public Class<ConvertProperty> getAnnotationType()
    {
        return ConvertProperty.class;
    }

    @Override
    public Object processElement(final Object frame, final Method method, final Object[] arguments,
            final ConvertProperty annotation, final FramedGraph<?> framedGraph, final Element element)
    {
        if (ClassUtilities.isGetMethod(method))
        {
            return convert(element.getProperty(annotation.value()), method.getReturnType());
        }
        if (ClassUtilities.isSetMethod(method))
        {
            // A null argument removes the property instead of storing the text "null".
            if (arguments[0] == null)
            {
                element.removeProperty(annotation.value());
            }
            else
            {
                element.setProperty(annotation.value(), arguments[0].toString());
            }
            return null;
        }
        throw new UnsupportedOperationException("@ConvertProperty is for getters and setters: " + method);
    }


    //---------------------------------------------------------------------------------------------------------------//

    private static Object convert(final Object value, final Class<?> returnType)
    {
        // Maps a primitive return type to its wrapper, such as int to Integer, so that isInstance
        // and the valueOf lookup work on it.
        final Class<?> type = MethodType.methodType(returnType).wrap().returnType();
        // A missing property stays null, and a value already of the type, such as text for a
        // String getter, is returned unchanged.
        if (value == null || type.isInstance(value))
        {
            return value;
        }
        try
        {
            try
            {
                // Stored "42" read through an int getter becomes Integer.valueOf("42"); an enum's
                // valueOf turns a stored name back into its constant.
                return type.getMethod("valueOf", String.class).invoke(null, value.toString());
            }
            catch (final NoSuchMethodException e)
            {
                // Types without valueOf(String), such as BigDecimal, are built through their
                // String constructor.
                return type.getConstructor(String.class).newInstance(value.toString());
            }
        }
        catch (final ReflectiveOperationException e)
        {
            // Unwraps the conversion's own exception, such as a NumberFormatException for "abc".
            final Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            throw new IllegalArgumentException("cannot convert '" + value + "' to " + type.getName(), cause);
        }
    }
}
