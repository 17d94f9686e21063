package eu.dalvorix.api.session.cmd;

import org.opendolphin.core.comm.Command;

/**
 * Asks the server to create a farm registered by an issuing agency under a registration number.
 */
public class NewFarmCommand extends Command {

    /**
     * All three fields start null until set. Nothing here checks them or ties agency and number
     * together.
     */
    private String issuingAgency;
    private String registrationNumber;
    private String name;

    public String getIssuingAgency() {
        return issuingAgency;
    }

    public void setIssuingAgency(String issuingAgency) {
        this.issuingAgency = issuingAgency;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
