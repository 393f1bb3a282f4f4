/*
 * Checks the environment type Env: that its main prints the root names as one list, and that
 * frames bind, update and look up names through their parent, giving failures back as error values
 * instead of throwing them.
 */
package com.weltedex.runtime.lang;

import static com.weltedex.runtime.Lisp.out;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltedex.runtime.util.Util;

import org.junit.Test;

public class EnvTest {
	@Test
	public void mainPrintsTheRootNames() throws Throwable {
		String names = out(() -> Env.main(new String[0]));
		assertTrue(names, names.startsWith("(#env #t #f #nil nil null quote car cdr cons "));
		assertTrue(names, names.endsWith(" read Buffer debug-print )\n"));
	}

	@Test
	public void framesBindUpdateAndFind() {
		Env root = new Env();
		root.setLocal("a", 1);
		Env child = new Env(root);
		child.setLocal("b", 2);
		child.setLocal("b", 4);
		// The child has no "a", so set updates root's binding and returns the new value.
		assertEquals(3, child.set(Symbol.getSymbol("a"), 3));
		assertEquals(3, root.find("a"));
		assertEquals(4, child.find("b"));
		assertEquals("(error (quote EnvironmentSymbol_EX) \"find not symbol:b\" )", Util.sexp(root.find("b")));
		// Set never creates a binding for an unbound name.
		assertEquals("(error (quote EnvironmentSymbol_EX) \"symbol:c value:4\" )", Util.sexp(child.set(Symbol.getSymbol("c"), 4)));
		// Bindings changed or added in the clone do not reach root.
		Env copy = root.clone();
		copy.setLocal("a", 5);
		copy.setLocal("d", 6);
		assertEquals(3, root.find("a"));
		assertTrue(Util.is_error(root.find("d")));
	}
}
