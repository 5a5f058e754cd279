/*
 * Reads identity values from SAML 1.0 assertions in a SOAP message's WS-Security header.
 * getApplicationContext and getUserid each call getSoapAssertion with a fixed issuer. It finds the
 * Security element, picks an Assertion by issuer and walks AuthenticationStatement, Subject and
 * NameIdentifier through getChild. A missing link gives null, because getChild returns null for a
 * null parent.
 */
package com.bt.capabilities.logging.wshelper;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

public class SAMLHelper {

	private static final String WSSE_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final String SAML_NAMESPACE = "urn:oasis:names:tc:SAML:1.0:assertion";
	private static final String SECURITY = "Security";
	private static final String ASSERTION = "Assertion";
	private static final String ISSUER = "Issuer";
	private static final String AUTHENTICATION_STATEMENT = "AuthenticationStatement";
	private static final String SUBJECT = "Subject";
	private static final String NAME_IDENTIFIER = "NameIdentifier";
	private static final String APPLICATION_ISSUER = "http://sdk.bt.com/application";

	public static String getApplicationContext(SOAPEnvelope envelope) throws SOAPException {
		return getSoapAssertion(envelope, APPLICATION_ISSUER);
	}

	/**
	 * The user's assertion is the one without an Issuer attribute.
	 */
	public static String getUserid(SOAPEnvelope envelope) throws SOAPException {
		// The empty string matches an assertion with no Issuer attribute, because the issuer check
		// treats a missing attribute as "". An explicit Issuer="" also matches.
		return getSoapAssertion(envelope, "");
	}

	/**
	 * Returns the NameIdentifier of the SAML assertion from the given issuer in the WS-Security
	 * header, or null when the header, the Security element or the assertion's NameIdentifier is
	 * missing. Throws SOAPException when no assertion comes from that issuer.
	 */
	public static String getSoapAssertion(SOAPEnvelope envelope, String issuer) throws SOAPException {
		if (envelope == null || issuer == null) {
			throw new IllegalArgumentException("envelope and issuer must not be null");
		}
		// If getHeader returns null, getChild returns null too, so a message without a header
		// gives null here rather than an exception.
		SOAPElement security = getChild(envelope.getHeader(), envelope.createName(SECURITY, "", WSSE_NAMESPACE));
		if (security == null) {
			return null;
		}
		// Assertions are checked in document order. The first one whose issuer matches is used,
		// and any later ones are ignored.
		Iterator assertions = security.getChildElements(samlName(envelope, ASSERTION));
		while (assertions.hasNext()) {
			SOAPElement assertion = (SOAPElement) assertions.next();
			// This Name has no namespace, so only an unqualified Issuer attribute is read.
			String assertionIssuer = assertion.getAttributeValue(envelope.createName(ISSUER));
			if (issuer.equals(assertionIssuer == null ? "" : assertionIssuer)) {
				SOAPElement statement = getChild(assertion, samlName(envelope, AUTHENTICATION_STATEMENT));
				SOAPElement subject = getChild(statement, samlName(envelope, SUBJECT));
				SOAPElement nameIdentifier = getChild(subject, samlName(envelope, NAME_IDENTIFIER));
				return nameIdentifier == null ? null : nameIdentifier.getValue();
			}
		}
		// This is reached when Security exists but none of its assertions matches, including when
		// it has no assertions at all.
		throw new SOAPException("No SAML assertion from issuer '" + issuer + "'");
	}

	private static Name samlName(SOAPEnvelope envelope, String localName) throws SOAPException {
		return envelope.createName(localName, "", SAML_NAMESPACE);
	}

	private static SOAPElement getChild(SOAPElement parent, Name name) {
		if (parent == null) {
			return null;
		}
		Iterator children = parent.getChildElements(name);
		// Only the first matching child is used. Any further children with the same name are
		// ignored.
		return children.hasNext() ? (SOAPElement) children.next() : null;
	}

}
