/*
 * Stand-in for the API of the platform that hosts business processes. No package registry serves
 * that API, so this holds only what PlatformCapabilitiesProvider implements.
 */
package eu.limetri.platform.api;

/**
 * A template from which the platform builds business processes.
 */
public interface BusinessProcessTemplate {
}
