/*
 * Drives Factory.newCheck over a table of check class and type names, applying each Check to one
 * actual value it must accept and one it must reject. Case matching is off in the table tests.
 * Further tests cover the fixed-result types, matchCase, the map form, and unsupported class or
 * type names.
 */
package com.ibm.are.xml.check;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Every check class and type the Factory makes, each with a value it passes and one it fails.
 */
public class FactoryTest extends TestCase
{
	/** checkClass, checkType, expected value, passing actual value, failing actual value */
	private static final String[][] CHECKS = {
		{"string", "equals", "abc", "ABC", "abd"},
		{"literal", "doesNotEqual", "abc", "abd", "abc"},
		{"string", "contains", "['a' 'b']", "['b' 'c' 'a']", "['a' 'c']"},
		{"string", "doesNotContain", "['a' 'b']", "['a' 'c']", "['a' 'b']"},
		{"string", "in", "['a' 'b']", "b", "c"},
		{"string", "notIn", "['a' 'b']", "c", "a"},
		{"string", "excludes", "['a' 'b']", "['c' 'd']", "['c' 'b']"},
		{"string", "doesNotExclude", "['a' 'b']", "['c' 'b']", "['c' 'd']"},
		{"string", "startsWith", "ab", "abc", "cab"},
		{"string", "doesNotStartWith", "ab", "cab", "abc"},
		{"string", "endsWith", "bc", "abc", "bca"},
		{"string", "doesNotEndWith", "bc", "bca", "abc"},
		{"string", "containsSubstring", "b", "abc", "xyz"},
		{"string", "doesNotContainSubstring", "b", "xyz", "abc"},
		{"string", "exists", "x", "a", null},
		{"string", "doesNotExist", "x", null, "a"},
		{"numeric", "lessThan", "10", "9", "10"},
		{"number", "greaterThan", "10", "11", "10"},
		{"numeric", "inRange", "['1' '5']", "5", "6"},
		{"numeric", "notInRange", "['1' '5']", "0", "1"},
		{"numeric", "equals", "2", "2.0", "3"},
		{"numeric", "exists", "1", "1", null},
		{"numeric", "doesNotExist", "1", null, "1"},
	};

	public void testEveryCheckType()
	{
		// Bracketed values such as ['a' 'b'] are lists: contains passes for ['b' 'c' 'a'], which
		// holds every item, and fails for ['a' 'c']. A null actual value stands for a missing
		// value in the exists rows. number and numeric are both accepted class names. Numeric
		// equals treats 2 and 2.0 as equal. Range ends are inclusive: 5 is in ['1' '5'], and 1 is
		// not outside it.
		for (int i = 0; i < CHECKS.length; i++)
		{
			String[] c = CHECKS[i];
			// Boolean.FALSE turns case matching off, so string equals accepts ABC for abc.
			Check check = Factory.newCheck(c[0], c[1], c[2], Boolean.FALSE);
			assertTrue(c[1] + " " + c[3], check.apply(c[3]));
			assertFalse(c[1] + " " + c[4], check.apply(c[4]));
		}
	}

	public void testFixedResultsAndMatchCase()
	{
		// reportOnly and alwaysTrue pass whatever the value. alwaysFalse fails even when the
		// actual equals the expected. numericCheck with reportOnly works with a null expected
		// value.
		assertTrue(Factory.newCheck("string", "reportOnly", "x", Boolean.FALSE).apply("y"));
		assertTrue(Factory.newCheck("string", "alwaysTrue", "x", Boolean.FALSE).apply("y"));
		assertFalse(Factory.newCheck("string", "alwaysFalse", "x", Boolean.FALSE).apply("x"));
		assertTrue(Factory.numericCheck("reportOnly", null).apply("1"));
		// Boolean.TRUE makes comparisons case-sensitive, so ABC no longer equals abc and abc does
		// not start with AB.
		assertFalse(Factory.newCheck("string", "equals", "abc", Boolean.TRUE).apply("ABC"));
		assertFalse(Factory.newCheck("string", "startsWith", "AB", Boolean.TRUE).apply("abc"));
	}

	public void testMapFormAndUnsupportedNames()
	{
		Map map = new HashMap();
		map.put("checkClass", "string");
		map.put("checkType", "equals");
		map.put("expectedValue", "X");
		// With no matchCase entry, X equals x passes, so absence means case-insensitive. The
		// string "true" turns case matching on.
		assertTrue(Factory.newCheck(map).apply("x"));
		map.put("matchCase", "true");
		assertFalse(Factory.newCheck(map).apply("x"));
		try
		{
			// An unknown check class such as date, or an unknown type such as between, throws
			// IllegalArgumentException.
			Factory.newCheck("date", "equals", "x", null);
			fail("unsupported check class");
		}
		catch (IllegalArgumentException expected)
		{
		}
		try
		{
			Factory.newCheck("string", "between", "x", null);
			fail("unsupported check type");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}
