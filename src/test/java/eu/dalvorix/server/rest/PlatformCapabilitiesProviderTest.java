/*
 * Checks that the BusinessProcessRegistry registered with the default Lookup is found and reports
 * an empty list of capability types.
 */
package eu.dalvorix.server.rest;

import static org.junit.Assert.assertTrue;

import eu.limetri.platform.api.BusinessProcessRegistry;

import org.junit.Test;
import org.openide.util.Lookup;

public class PlatformCapabilitiesProviderTest {

    @Test
    public void registryFoundThroughLookupReportsNoCapabilityTypes() {
        assertTrue(Lookup.getDefault().lookup(BusinessProcessRegistry.class).getCapabilityTypes().isEmpty());
    }
}
