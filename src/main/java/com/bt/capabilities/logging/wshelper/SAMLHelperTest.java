/*
 * Tests how SAMLHelper reads identities from SOAP envelopes that Axis builds from XML fixture
 * files. buildMessage reads a fixture through FileHelper, fills the @APP_CONTEXT@ and @USERID@
 * placeholders with fixed addresses, and wraps the text in an Axis Message. setUp stores the
 * default template's envelope in a field before each test. The issuer argument chooses which
 * identity comes back: the application URI gives the application address, and an empty string
 * gives the user address. Other tests cover null arguments, fixtures where the lookup returns null
 * or throws, and renamed namespace prefixes. All paths are relative to the working directory, so
 * the tests must run from the directory that holds build.xml and src.
 */
package com.bt.capabilities.logging.wshelper;

import com.bt.capabilities.logging.util.FileHelper;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import junit.framework.TestCase;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;

public class SAMLHelperTest extends TestCase {
	
	private SOAPEnvelope envelope = null;
	/**
	 * Template that holds both placeholders; it is the fixture for setUp and for the prefix test.
	 */
	private static final String filePath = "src/testfiles/samltemplate.xml";
	
	/**
	 * JUnit 3 calls this before every test, so each test gets a freshly parsed envelope and no
	 * test can see another's changes.
	 */
	public void setUp() throws Exception {
		this.envelope = buildMessage().getSOAPEnvelope();
	}
	
	public void testGetSoapAssertionApplicationContext() throws Exception {
		assertEquals("sampleapp@company.example", SAMLHelper.getSoapAssertion(envelope, "http://sdk.bt.com/application"));
	}

	public void testGetSoapAssertionUserContext() throws Exception {
		assertEquals("testuser@company.example", SAMLHelper.getSoapAssertion(envelope, ""));
	}
	
	public void testGetSoapAssertionSimulateBug() throws Exception {
		Message m = buildMessage("src/testfiles/soap-bug-1.xml");
		// The same fixture gives different outcomes for each issuer: the empty issuer returns the
		// application address, and the application issuer must throw SOAPException.
		assertEquals("sampleapp@company.example", SAMLHelper.getSoapAssertion(m.getSOAPEnvelope(), ""));
		try {
			SAMLHelper.getSoapAssertion(m.getSOAPEnvelope(), "http://sdk.bt.com/application");
			fail("It should fail with SOAPException");
		} catch (SOAPException e) {
			assertTrue(true);
		}
	}
	
	/**
	 * Both null-argument tests expect IllegalArgumentException specifically; any other exception
	 * type escapes the catch and errors the test.
	 */
	public void testGetSoapAssertionNullEnvelope() throws Exception {
		try {
			SAMLHelper.getSoapAssertion(null, "issuer");
			fail("It should fail with IllegalArgumentException");
		} catch (IllegalArgumentException e) {
			assertTrue(true);
		}
	}
	
	public void testGetSoapAssertionNullIssuer() throws Exception {
		try {
			SAMLHelper.getSoapAssertion(this.envelope, null);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(true);
		}
	}
	
	/**
	 * For every soap-sad fixture the helper must return null rather than throw, and this is
	 * checked for both kinds of issuer.
	 */
	public void testGetSoapAssertionMissingAuthenticationStatementForApplication() throws Exception {
		assertNull(SAMLHelper.getSoapAssertion(buildMessage("src/testfiles/soap-sad-1.xml").getSOAPEnvelope(), "http://sdk.bt.com/application"));
	}
	
	public void testGetSoapAssertionMissingAuthenticationStatementForUser() throws Exception {
		assertNull(SAMLHelper.getSoapAssertion(buildMessage("src/testfiles/soap-sad-1.xml").getSOAPEnvelope(), ""));
	}
	
	public void testGetSoapAssertionMissingSubjectForApplication() throws Exception {
		assertNull(SAMLHelper.getSoapAssertion(buildMessage("src/testfiles/soap-sad-2.xml").getSOAPEnvelope(), "http://sdk.bt.com/application"));
	}
	
	public void testGetSoapAssertionMissingSubjectForUser() throws Exception {
		assertNull(SAMLHelper.getSoapAssertion(buildMessage("src/testfiles/soap-sad-2.xml").getSOAPEnvelope(), ""));
	}
	
	public void testGetSoapAssertionMissingNameIdentifierForApplication() throws Exception {
		assertNull(SAMLHelper.getSoapAssertion(buildMessage("src/testfiles/soap-sad-3.xml").getSOAPEnvelope(), "http://sdk.bt.com/application"));
	}
	
	public void testGetSoapAssertionMissingNameIdentifierForUser() throws Exception {
		assertNull(SAMLHelper.getSoapAssertion(buildMessage("src/testfiles/soap-sad-3.xml").getSOAPEnvelope(), ""));
	}
	
	public void testGetSoapAssertionMissingHeaderElements() throws Exception {
		assertNull(SAMLHelper.getSoapAssertion(buildMessage("src/testfiles/soap-sad-4.xml").getSOAPEnvelope(), ""));
	}
	
	public void testGetSoapAssertionSoapException() throws Exception {
		try {
			// build.xml is not a SOAP message, so an AxisFault is expected either while Axis
			// builds the envelope or inside the helper; any other exception fails the test.
			SAMLHelper.getSoapAssertion(buildMessage("build.xml").getSOAPEnvelope(), "aaa");
			fail("It should fail with AxisFault");
		} catch (AxisFault e) {
			assertTrue(true);
		}
	}
	
	/**
	 * Elements are matched by namespace and local name, whatever their prefixes.
	 */
	public void testGetSoapAssertionOtherPrefixes() throws Exception {
		// replaceAll("saml", "s") renames every occurrence of saml, while the lookahead limits the
		// wsse rename to text followed by ':' or '='. For example, "wsse:Security" becomes
		// "sec:Security" and "xmlns:wsse=" becomes "xmlns:sec=", but other wsse text stays as it
		// is.
		String content = FileHelper.getStringFromFile(filePath).replaceAll("saml", "s").replaceAll("wsse(?=[:=])", "sec");
		// Only @USERID@ is filled here, because only getUserid is checked.
		Message m = new Message(content.replaceAll("@USERID@", "testuser@company.example"));
		assertEquals("testuser@company.example", SAMLHelper.getUserid(m.getSOAPEnvelope()));
	}
	
	public void testSAMLHelperInstantiate() throws Exception {
		assertNotNull(new SAMLHelper());
	}
	
	public void testGetApplicationContextSuccess() throws Exception {
		// Expects the same address that the application-issuer lookup returns.
		assertEquals("sampleapp@company.example", SAMLHelper.getApplicationContext(this.envelope));
	}
	
	public void testGetApplicationContextNullEnvelope() throws Exception {
		try {
			SAMLHelper.getApplicationContext(null);
			fail("IllegalArgumentException should be thrown");
		} catch (IllegalArgumentException e) {
			assertTrue(true);
		}
	}
	
	public void testGetUseridSuccess() throws Exception {
		// Expects the same address that the empty-issuer lookup returns.
		assertEquals("testuser@company.example", SAMLHelper.getUserid(this.envelope));
	}
	
	public void testGetUseridNullEnvelope() throws Exception {
		try {
			SAMLHelper.getUserid(null);
			fail("IllegalArgumentException should be thrown");
		} catch (IllegalArgumentException e) {
			assertTrue(true);
		}
	}
	
	private Message buildMessage() throws Exception {
		return buildMessage(filePath);
	}
	
	/**
	 * The placeholders are passed to String.replaceAll as regular expressions, where @ has no
	 * special meaning. Fixtures without placeholders, such as build.xml, pass through unchanged.
	 */
	private Message buildMessage(String fileName) throws Exception {
		String content = FileHelper.getStringFromFile(fileName);
		content = content.replaceAll("@APP_CONTEXT@", "sampleapp@company.example");
		content = content.replaceAll("@USERID@", "testuser@company.example");
		return new Message(content);
	}

}
