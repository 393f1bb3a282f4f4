/*
 * Drives the REPL layer: evalcode evaluates one source string, and runconsole reads forms from
 * System.in until the input ends, echoing each form and printing its result. The tests also check
 * that a form that runs too long is stopped while later forms still run, and that the core library
 * defines backquote templates.
 */
package com.weltedex.runtime.standard;

import static com.weltedex.runtime.Lisp.ev;
import static com.weltedex.runtime.Lisp.loaded;
import static com.weltedex.runtime.Lisp.out;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.util.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class LispInterceptorTest {
	@Test(timeout = 20000)
	public void replPrintsEachFormAndItsResultAndEndsWithItsInput() throws Throwable {
		Env e = loaded();
		assertEquals("123", Util.sexp(LispInterceptor.evalcode("(define a 123)", e)));
		InputStream in = System.in;
		// Four forms, one per line; they share e, so (sq 7) sees the earlier define and the
		// template sees a.
		System.setIn(new ByteArrayInputStream("(define (sq n) (mul n n))\n(sq 7)\n(car 1)\n`(1 ,a)\n".getBytes("UTF-8")));
		String printed;
		try {
			printed = out(() -> LispInterceptor.runconsole(e));
		} finally {
			System.setIn(in);
		}
		// An error value is printed like any other result, and backquote and comma are read as
		// quasiquote and unquote.
		assertEquals("reader:(define (sq n ) (mul n n ) )\n #lambda:procedure\n"
				+ "reader:(sq 7 )\n49\n"
				+ "reader:(car 1 )\n(error (quote Args_EX) \"car error\" )\n"
				+ "reader:(quasiquote (1 (unquote a ) ) )\n(1 123 )\n", printed);
	}

	@Test(timeout = 20000)
	public void aFormThatRunsTooLongIsStopped() throws Exception {
		Env e = loaded();
		// The endless loop returns a timeout message instead of a value.
		Object r = LispInterceptor.evalcode("(while #t 1)", e);
		assertTrue(String.valueOf(r), String.valueOf(r).startsWith("code execute timeout:"));
		// the stopped form no longer holds the pool's worker
		assertEquals("3", Util.sexp(LispInterceptor.evalcode("(add 1 2)", e)));
	}

	@Test
	public void coreLibraryDefinesQuasiquote() throws Exception {
		Env e = loaded();
		ev(e, "(define x 5)");
		ev(e, "(define l '(a b))");
		// ,x puts in one value and ,@l splices in the elements of the list.
		assertEquals("(1 5 a b 9 )", ev(e, "`(1 ,x ,@l 9)"));
		assertEquals("(1 (2 5 ) )", ev(e, "`(1 (2 ,x))"));
		assertEquals("x", ev(e, "`x"));
		assertEquals("#nil", ev(e, "`()"));
		// unquoted forms are evaluated where the template stands
		ev(e, "(define (g y) `(y ,y))");
		assertEquals("(y 7 )", ev(e, "(g 7)"));
	}
}
