/*
 * Stand-in for the API of the platform that hosts business processes. No package registry serves
 * that API, so this holds only what PlatformCapabilitiesProvider implements.
 */
package eu.limetri.platform.api;

import java.net.URI;
import java.util.List;

/**
 * Tells the platform which capabilities and business processes a service offers.
 */
public interface BusinessProcessRegistry {

    List<CapabilityType> getCapabilityTypes();

    List<BusinessProcess> getBusinessProcesses();

    List<BusinessProcessTemplate> getBusinessProcessTemplates();

    Capability getCapability(String id);

    BusinessProcess getBusinessProcess(String id);

    CapabilityType getCapabilityTypeForRecipeAndRequest(String businessProcessId, String requestMessageName);

    URI getURIForCapability(String capabilityId);
}
