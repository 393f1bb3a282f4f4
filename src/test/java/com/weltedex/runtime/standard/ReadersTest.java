/*
 * Checks the three readers: WelteDexReader reads one form and throws on bad syntax,
 * WelteDexStateReader collects every finished form from a string and goes on after a bad token,
 * and LambdaTMAReader prints each finished form with its class.
 */
package com.weltedex.runtime.standard;

import static com.weltedex.runtime.Lisp.out;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.weltedex.runtime.util.Util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ReadersTest {
	private static String read(String code) throws Exception {
		return Util.sexp(new WelteDexReader(new StringReader(code)).read());
	}

	@Test
	public void readerReadsOneForm() throws Exception {
		assertEquals("(quote x )", read("'x"));
		// A string literal is read as a Java String with its escapes decoded.
		assertEquals("a\"b\n", new WelteDexReader(new StringReader("\"a\\\"b\\n\"")).read());
		// The comment line is skipped, and a dot between two items makes a pair instead of a list.
		assertEquals("(1  . 2)", read("; note\n(1 . 2)"));
		// -3 is read as a number, while a lone + stays a symbol.
		assertEquals("(-3 + x )", read("(-3 + x)"));
		assertEquals("(a ... b )", read("(a ; c\n... b ; d\n)"));
		// An unclosed list throws SyntaxEx.
		assertThrows(WelteDexReader.SyntaxEx.class, () -> read("(a b"));
	}

	@Test
	public void stateReaderGivesEveryFinishedFormAndGoesOnAfterAnError() {
		List<String> forms = new ArrayList<String>();
		// 1.2.3 yields no form, and reading then goes on from x.
		for (Object o : WelteDexStateReader.parserString(new WelteDexStateReader(), "(a (b \"s t\") +4) 1.2.3 x \"y\" 'x 1 '(1 2) 3 (a 'b) 7 ''x ( quote a) "))
			forms.add(Util.sexp(o));
		assertEquals("[(a (b \"s t\" ) +4 ), x, \"y\", (quote x ), 1, (quote (1 2 ) ), 3, (a (quote b ) ), 7, (quote (quote x ) ), (quote a )]", forms.toString());
	}

	@Test
	public void lambdaTMAReaderPrintsEachFinishedForm() throws Throwable {
		assertEquals("    2\n    34\n(aa bb 2 34 ):class java.util.ArrayList\n", out(() -> LambdaTMAReader.main(new String[0])));
		assertEquals("(a (b \"s t\" -3 ) +4 x ):class java.util.ArrayList\n"
				+ "(c ):class java.util.ArrayList\n"
				+ "12:class java.util.ArrayList\n"
				+ "\"top\":class java.util.ArrayList\n", out(() -> LambdaTMAReader.loop(new LambdaTMAReader(), "(a (b \"s t\" -3) +4 x) ; note\n(c) 12 \"top\" ")));
		// An empty list is read as #nil, both at top level and inside a list.
		assertEquals("#nil:class java.util.ArrayList\n"
				+ "(a #nil b ):class java.util.ArrayList\n"
				+ "(#nil ):class java.util.ArrayList\n", out(() -> LambdaTMAReader.loop(new LambdaTMAReader(), "() (a () b) (()) ")));
	}
}
