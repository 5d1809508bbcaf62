/*
 * Checks the port-list validator through its exact messages. A comma-separated list, with
 * double-quoted tokens allowed, passes when it has at most 38 entries and each parses to 0..65535.
 */
package com.lorsaza.apps.engage.policy.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CsvNumberListValidatorTest {

	private final CsvNumberListValidator validator = new CsvNumberListValidator();

	@Test
	public void acceptsAListOfPorts() throws ValidationException {
		validator.validate("0,53,\"8080\",65535");
		// An empty string is accepted too.
		validator.validate("");
	}

	@Test
	public void refusesEachKindOfBadList() {
		// Builds "1,2,...,39": 39 ports, one over the limit of 38.
		StringBuilder ports = new StringBuilder("1");
		for (int i = 2; i <= 39; i++)
			ports.append(',').append(i);
		assertRefused(ports.toString(), "Maximum 38 ports are only allowed");
		assertRefused("80,65536", "Invalid Port number, should lies between 0 to 65535");
		assertRefused("80,-1", "Invalid Port number, should lies between 0 to 65535");
		// The number parser's own message is wrapped in quotes inside the refusal text.
		assertRefused("80,http", "expected a number, found 'For input string: \"http\"'");
		// a quoted token is one entry, separators and all
		assertRefused("\"80,443\"", "expected a number, found 'For input string: \"80,443\"'");
	}

	/**
	 * Fails if the value is accepted; otherwise the message must match character for character.
	 */
	private void assertRefused(String value, String message) {
		try {
			validator.validate(value);
			fail("accepted " + value);
		} catch (ValidationException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
