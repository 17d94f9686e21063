package eu.dalvorix.api.session.cmd;

import org.opendolphin.core.comm.Command;

/**
 * Asks the server for every stored farm.
 */
public class FindFarmsCommand extends Command {
}
