/*
 * Runs the language end to end: each form is read from text, evaluated in a fresh environment that
 * has the core library loaded, and its result is printed as an s-expression and compared with the
 * expected text. Errors are not thrown but come back as (error (quote KIND) "message") values, so
 * the tests check them as plain results.
 */
package com.weltedex.runtime.lib;

import static com.weltedex.runtime.Lisp.ev;
import static com.weltedex.runtime.Lisp.loaded;
import static com.weltedex.runtime.Lisp.out;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.standard.LambdaMacro;
import com.weltedex.runtime.util.Util;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The language as the REPL runs it: forms read and evaluated in the root environment after the
 * core library.
 */
public class LanguageTest {
	/**
	 * JUnit makes a new instance for each test method, so no definition made in one test is seen
	 * by another.
	 */
	private final Env e = loaded();

	/**
	 * The source form is the assertion message, so a failure names the form that failed.
	 */
	private void check(String expected, String code) throws Exception {
		assertEquals(code, expected, ev(e, code));
	}

	/**
	 * The countdown below calls itself 100000 times in tail position, so it can finish only if
	 * those calls do not deepen the Java stack; the timeout also bounds the while loop.
	 */
	@Test(timeout = 20000)
	public void specialForms() throws Exception {
		check("a", "(quote a)");
		check("1", "(if (lt 1 2) 1 2)");
		check("#nil", "(if #f 1)");
		check("3", "(cond (#f 1) ((eq 1 2) 2) (else 3))");
		check("2", "(begin 1 2)");
		check("#f", "(and 1 #f 2)");
		check("2", "(or #f 2)");
		ev(e, "(define v 4)");
		check("4", "v");
		ev(e, "(define h (lambda (a b . r) r))");
		check("(3 4 )", "(h 1 2 3 4)");
		// h needs at least its two fixed parameters; with one argument the call yields an Args_EX
		// error.
		check("(error (quote Args_EX) \"lambda proc args length error\" )", "(h 1)");
		// The macro gets (a b) unevaluated and builds (quote (a b)), so the call gives the list
		// itself.
		ev(e, "(define m (macro (lambda (x) (cons 'quote (cons x nil)))))");
		check("(a b )", "(m (a b))");
		ev(e, "(define i 0)");
		// set returns the new value, so the loop's last body value, 5, is its result.
		check("5", "(while (lt i 5) (set 'i (add i 1)))");
		check("5", "i");
		ev(e, "(define (count n acc) (if (eq n 0) acc (count (sub n 1) (add acc 1))))");
		check("100000", "(count 100000 0)");
	}

	@Test
	public void bindingsAndEnvironments() throws Exception {
		ev(e, "(define b 1)");
		check("2", "(set 'b 2)");
		check("2", "b");
		check("(error (quote EnvironmentSymbol_EX) \"symbol:nope value:1\" )", "(set 'nope 1)");
		// setl binds w in the lambda's own frame, which the following w then finds.
		check("3", "((lambda (p) (begin (setl 'w 3) w)) 1)");
		ev(e, "(define (f p q) (begin (clearl 'p) p))");
		// Clearing the first parameter and then the second checks that clearl removes either from
		// the frame.
		check("(error (quote EnvironmentSymbol_EX) \"find not symbol:p\" )", "(f 1 2)");
		ev(e, "(define (g p q) (begin (clearl 'q) q))");
		check("(error (quote EnvironmentSymbol_EX) \"find not symbol:q\" )", "(g 1 2)");
		// (env) prints #env followed by the names bound in the current frame.
		check("(#env p )", "((lambda (p) (env)) 1)");
		ev(e, "(define ns (mk-ns))");
		ev(e, "(ns-attach-sym ns 'k 7)");
		// k is bound only in ns, so eval finds it there but not in the default environment.
		check("7", "(eval 'k ns)");
		check("(error (quote EnvironmentSymbol_EX) \"find not symbol:k\" )", "(eval 'k)");
		check("3", "(eval (read \"(add 1 2)\"))");
	}

	@Test
	public void lists() throws Throwable {
		check("1", "(car '(1 2))");
		check("(2 )", "(cdr '(1 2))");
		check("(1  . 2)", "(cons 1 2)");
		// length must print nothing while it counts.
		assertEquals("", out(() -> check("3", "(length '(1 2 3))")));
		check("(1 2 3 )", "(append '(1 2) '(3))");
		// list-append adds its second argument as one element, unlike append, which joins the two
		// lists.
		check("(1 2 (3 ) )", "(list-append '(1 2) '(3))");
		ev(e, "(define l '(1 2))");
		// set-car and set-cdr change l in place and return it.
		check("(9 2 )", "(set-car l 9)");
		check("(9 5 )", "(set-cdr l '(5))");
		check("(9 5 )", "l");
		check(" #lispbuffer ", "(Buffer '(1 2))");
		check("(error (quote Args_EX) \"car error\" )", "(car '())");
	}

	@Test
	public void numbers() throws Exception {
		check("3", "(add 1 2)");
		check("-2", "(sub 5 7)");
		check("12", "(mul 3 4)");
		// Dividing two integers can give a fraction.
		check("3.5", "(div 7 2)");
		check("1", "(remainder 7 3)");
		check("3", "(abs -3)");
		check("2.0", "(ceil 1.2)");
		check("1.0", "(floor 1.8)");
		check("3", "(round 2.5)");
		check("4.0", "(sqrt 16)");
		check("0.0", "(sin 0)");
		check("1.0", "(cos 0)");
		check("0.0", "(tan 0)");
		check("1.0", "(exp 0)");
		check("0.0", "(log 1)");
		check("1024", "(pow 2 10)");
		check("#t", "(lt 1 2)");
		check("#f", "(lt 2 1)");
		check("#t", "(eq 1 1)");
		check("#t", "(not #f)");
		check("(error (quote Args_EX) \"Division by zero\" )", "(div 1 0)");
		check("(error (quote TypeCast_EX) \"\" )", "(add 1 \"a\")");
	}

	@Test
	public void stringsAndSymbols() throws Exception {
		check("ab", "(str->sym \"ab\")");
		check("\"ab\"", "(sym->str 'ab)");
		check("\"12\"", "(num->str 12)");
		check("12", "(str->num \"12\")");
		check("65", "(str->uni \"A\")");
		check("\"A\"", "(uni->str 65)");
		check("3", "(str-len \"abc\")");
		check("\"el\"", "(str-sub \"hello\" 1 3)");
		check("\"b\"", "(str-ref \"abc\" 1)");
		check("\"ab\"", "(str-append \"a\" \"b\")");
		check("\"(1 \\\"a\\\" )\"", "(sexp '(1 \"a\"))");
		check("\"com.weltedex.runtime.lang.Number\"", "(typeof 1)");
		check("(error (quote Args_EX) \"args not string\" )", "(str-append \"a\" 1)");
	}

	@Test
	public void bits() throws Exception {
		// bit-not flips the low n bits: 5 ^ 15 = 10, 21 ^ 15 = 26 (bit 4 stays set), and 0 ^ 255 =
		// 255.
		check("10", "(bit-not 5 4)");
		check("26", "(bit-not 21 4)");
		check("255", "(bit-not 0 8)");
		check("2", "(bit-and 6 3)");
		check("7", "(bit-or 6 3)");
		check("5", "(bit-xor 6 3)");
		check("16", "(bit-lshift 1 4)");
		check("4", "(bit-rshift 16 2)");
	}

	@Test
	public void errorsAreValues() throws Exception {
		check("(error (quote EnvironmentSymbol_EX) \"find not symbol:nope\" )", "nope");
		// Calling a number as a function gives an error instead of throwing.
		check("(error (quote EnvironmentSymbol_EX) \"Invalid function call 1\" )", "(1 2)");
		check("(error (quote Args_EX) \"car error\" )", "(add (car 1) 2)");
		check("(error (quote Args_EX) \" args length error \" )", "(add 1)");
		Object error = Util.new_error(com.weltedex.runtime.lang.Error.ERROR.Args_EX, "car error");
		// An argument that is already an error passes through: eq returns that same error object.
		assertSame(error, new Base.eq().apply(e, Util.cons(1, Util.cons(error, null))));
	}

	@Test
	public void everyLibraryFunctionIsBound() throws Throwable {
		Set<Class<?>> bound = new HashSet<Class<?>>();
		// The root environment's cdr is a list of (name . value) cells; the loop collects the
		// class of each bound value.
		for (Object c = Util.root_env().cdr; c != null; c = ((Cell) c).cdr) {
			Object v = ((Cell) ((Cell) c).car).cdr;
			if (v != null)
				bound.add(v.getClass());
		}
		// Each function class nested in the five libraries must be bound at the root, except
		// procedure and mprocedure.
		for (Class<?> lib : new Class<?>[] { Core.class, Base.class, Maths.class, CellOp.class, StringUtil.class })
			for (Class<?> f : lib.getDeclaredClasses())
				if (LambdaMacro.class.isAssignableFrom(f) && f != Core.procedure.class && f != Core.mprocedure.class)
					assertTrue(f.getName(), bound.contains(f));
		// debug-print prints its arguments as one list and also returns that list.
		assertEquals("(1 \"a\" )\n", out(() -> check("(1 \"a\" )", "(debug-print 1 \"a\")")));
	}
}
