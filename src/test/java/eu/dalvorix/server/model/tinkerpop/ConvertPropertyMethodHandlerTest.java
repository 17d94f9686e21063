/*
 * Frames a TinkerGraph vertex through an interface whose accessors carry ConvertProperty, with the
 * handler added by a module. It checks that values are stored on the vertex as text and read back
 * as each method's declared type.
 */
package eu.dalvorix.server.model.tinkerpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.tg.TinkerGraph;
import com.tinkerpop.frames.FramedGraph;
import com.tinkerpop.frames.FramedGraphFactory;
import com.tinkerpop.frames.modules.AbstractModule;
import com.tinkerpop.frames.FramedGraphConfiguration;

import eu.dalvorix.shared.model.AgroURI;
import eu.dalvorix.shared.model.ItemIdType;

import org.junit.Test;

public class ConvertPropertyMethodHandlerTest {

    /**
     * getType has no setter, so the test writes that property as raw text.
     */
    public interface Entity {
        @ConvertProperty("item_id_number")
        long getNumber();

        @ConvertProperty("item_id_number")
        void setNumber(long number);

        @ConvertProperty("item_id_type")
        ItemIdType getType();

        @ConvertProperty("URI")
        AgroURI getURI();

        @ConvertProperty("URI")
        void setURI(AgroURI uri);
    }

    @Test
    public void storesTextAndReadsTheMethodsType() {
        FramedGraph<TinkerGraph> graph = new FramedGraphFactory(new AbstractModule() {
            @Override
            public void doConfigure(FramedGraphConfiguration config) {
                // Registered on the configuration, so every framed method that carries the
                // annotation goes through it.
                config.addMethodHandler(new ConvertPropertyMethodHandler());
            }
        }).create(new TinkerGraph());
        // A null id lets TinkerGraph choose one.
        Vertex vertex = graph.addVertex(null);
        Entity entity = graph.frame(vertex, Entity.class);

        entity.setNumber(42);
        entity.setURI(new AgroURI("KVK/1234/AFD/42"));
        vertex.setProperty("item_id_type", "AFD");
        // The long 42 is stored as the text "42".
        assertEquals("42", vertex.getProperty("item_id_number"));
        assertEquals(42L, entity.getNumber());
        // The raw "AFD" is read back as the enum.
        assertEquals(ItemIdType.AFD, entity.getType());
        assertEquals("KVK/1234/AFD/42", entity.getURI().toString());

        entity.setURI(null);
        // Setting null leaves no property on the vertex.
        assertNull(vertex.getProperty("URI"));
    }
}
