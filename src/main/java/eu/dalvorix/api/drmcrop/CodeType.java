/*
 * JAXB type with one code string, set by a chainable with-method that returns this.
 */
package eu.dalvorix.api.drmcrop;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A code from a code list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CodeType {

    private String code;

    public CodeType withCode(String code) {
        this.code = code;
        return this;
    }
}
