/*
 * Implements the platform's BusinessProcessRegistry for this server, where the capability-type
 * listing is the one method that returns a value. That value is always empty, so any caller
 * enumerating capability types through this registry sees none.
 */
package eu.dalvorix.server.rest;

import eu.limetri.platform.api.BusinessProcess;
import eu.limetri.platform.api.BusinessProcessRegistry;
import eu.limetri.platform.api.BusinessProcessTemplate;
import eu.limetri.platform.api.Capability;
import eu.limetri.platform.api.CapabilityType;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

public class PlatformCapabilitiesProvider implements BusinessProcessRegistry {

    @Override
    public List<CapabilityType> getCapabilityTypes() {
        // Arrays.asList with no arguments yields an empty fixed-size list, so a caller that tries
        // to add to the returned list gets an UnsupportedOperationException instead of a new
        // entry.
        return Arrays.asList();
    }
    
    @Override
    public List<BusinessProcess> getBusinessProcesses() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<BusinessProcessTemplate> getBusinessProcessTemplates() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Capability getCapability(String id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public BusinessProcess getBusinessProcess(String id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CapabilityType getCapabilityTypeForRecipeAndRequest(String businessProcessId, String requestMessageName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public URI getURIForCapability(String capabilityId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
