/*
 * Validates a comma-separated list of port numbers, accepting at most 38 entries, each an integer
 * from 0 through 65535.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.QuoteTokenizer;

import java.util.Iterator;
import java.util.List;

public class CsvNumberListValidator implements  AdvancedOptionValidator {
	
	private final static int MAX_VALUE_COUNT = 38;
	
	private final static int MIN_VALUE = 0;
	private final static int MAX_VALUE = 65535;

	/**
	 * {@inheritDoc}
	 */
	public void validate(Object value) throws ValidationException {
		List list = new QuoteTokenizer((String)value, ',').getRemainingAsList();
		// The count is checked before any token is parsed, so 39 valid ports fail on count alone.
		if (list.size() > MAX_VALUE_COUNT)
			throw new ValidationException("Maximum "+MAX_VALUE_COUNT+" ports are only allowed");
		for (Iterator iter = list.iterator(); iter.hasNext(); ){
				String token = (String)iter.next();
				try {
					// Integer.parseInt allows a leading sign but no whitespace, so any token that
					// still has spaces in it is rejected as not a number.
					int  portValue = Integer.parseInt(token);
					if (portValue < MIN_VALUE || portValue > MAX_VALUE)
						throw new ValidationException("Invalid Port number, should lies between 0 to 65535");
				} catch (NumberFormatException nfe) {
					throw new ValidationException("expected a number, found '"
							+ nfe.getMessage() + "'");
			}
		}
	}

}
