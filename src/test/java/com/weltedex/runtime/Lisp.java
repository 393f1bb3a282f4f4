package com.weltedex.runtime;

import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.standard.LispEval;
import com.weltedex.runtime.standard.LispInterceptor;
import com.weltedex.runtime.standard.WelteDexReader;
import com.weltedex.runtime.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.function.ThrowingRunnable;

/**
 * Test helper: the environment the REPL builds, and forms evaluated in it.
 */
public class Lisp {
	public static Env loaded() {
		Env e = Util.root_env().clone();
		LispInterceptor.init(e);
		return e;
	}

	/** Reads one form, evaluates it in e and gives its s-expression. */
	public static String ev(Env e, String code) throws Exception {
		return Util.sexp(LispEval.lisp_eval(e, new WelteDexReader(new StringReader(code)).read()));
	}

	/** What body prints on standard output. */
	public static String out(ThrowingRunnable body) throws Throwable {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			body.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}
}
