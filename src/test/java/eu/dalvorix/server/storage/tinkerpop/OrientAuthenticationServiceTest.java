/*
 * Checks the AuthenticationService found through the default Lookup: which method names it
 * accepts, and that a session resolves to a user only when both the name and the pass hash match.
 */
package eu.dalvorix.server.storage.tinkerpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.server.storage.api.AuthenticationService;

import org.junit.Test;
import org.openide.util.Lookup;

public class OrientAuthenticationServiceTest {

    /**
     * Pass hash that must match the one stored for the user demo.
     */
    private static final String DEMO_HASH = "2a97516c354b68848cdbd8f54a226a0a55b21ed138e207ad6c5cbb9c00aa5aea";

    private final AuthenticationService service = Lookup.getDefault().lookup(AuthenticationService.class);

    @Test
    public void supportsOnlyTheLocalMethod() {
        assertTrue(service.supports("method.local"));
        assertFalse(service.supports("method.other"));
        // A null method must give false rather than an exception.
        assertFalse(service.supports(null));
    }

    @Test
    public void findsTheFirstUserByNameAndPassHash() {
        assertEquals("demo", service.authenticate(new Session("method.local", "demo", DEMO_HASH)).getName());
        // Swapping every a for b changes the hash, so no user may be found.
        assertNull(service.authenticate(new Session("method.local", "demo", DEMO_HASH.replace('a', 'b'))));
        assertNull(service.authenticate(new Session("method.local", "other", DEMO_HASH)));
    }
}
