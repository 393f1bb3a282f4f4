/*
 * Supplies string, symbol and number conversions as LambdaFunction classes. Most pass their
 * arguments to ProxyCall.call with the name "pc", while strappend walks its argument list itself.
 * Characters are handled as Java UTF-16 code units. Index errors in strsub and strref come back as
 * Args_EX error values instead of exceptions.
 */
package com.weltedex.runtime.lib;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error.ERROR;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.standard.LambdaFunction;
import com.weltedex.runtime.util.ProxyCall;
import com.weltedex.runtime.util.Util;

public class StringUtil {
	public static class sexp extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public Object pc(Object n, Env env) {
			return Util.sexp(n);
		}
	}

	public static class unistr extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		/**
		 * The int is narrowed to a 16-bit char, so 65 gives "A" and 65601 (65536 + 65) also gives
		 * "A".
		 */
		public Object pc(Number n, Env env) {
			char c = (char) n.intValue();
			return new StringBuilder().append(c).toString();
		}
	}

	public static class struni extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		/**
		 * An empty string gives 0. Otherwise the result is the first UTF-16 unit, so a character
		 * outside the Basic Multilingual Plane yields only its high surrogate.
		 */
		public Object pc(String o, Env env) {
			if (o.length() == 0)
				return Number.getNumber("0");
			return Number.getNumber((int) o.charAt(0));
		}
	}

	/**
	 * Concatenates every argument, and no arguments give the empty string. A non-string element,
	 * or a list ending in a non-Cell tail, stops with an Args_EX error and discards what was
	 * built.
	 */
	public static class strappend extends LambdaFunction {

		@Override
		public Object apply(Env env, Cell args) {
			StringBuffer bf = new StringBuffer();
			while (args != null) {
				if (!(Util.car(args) instanceof String)) {
					return Util.new_error(ERROR.Args_EX, "args not string");
				}
				bf.append(Util.car(args));
				if (Util.cdr(args) != null && Util.cdr(args) instanceof Cell)
					args = (Cell) Util.cdr(args);
				else if (Util.cdr(args) != null) {
					return Util.new_error(ERROR.Args_EX, "args not cell-list");
				} else {
					break;
				}
			}

			return bf.toString();
		}
	}

	public static class strlen extends LambdaFunction {

		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public Object pc(String o, Env env) {
			return Number.getNumber(o.length());
		}
	}

	public static class strsub extends LambdaFunction {

		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		/**
		 * Start is inclusive and end is exclusive: "hello", 1, 3 gives "el". Negative or
		 * past-the-end bounds, or a start after the end, give an error.
		 */
		public Object pc(String o, Number n, Number n2, Env env) {
			try {
				return o.substring(n.intValue(), n2.intValue());
			} catch (IndexOutOfBoundsException iobe) {
				return Util.new_error(ERROR.Args_EX, iobe.getMessage());
			}

		}
	}

	public static class strref extends LambdaFunction {

		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		/**
		 * Returns a one-character string, not a char.
		 */
		public Object pc(String o, Number n, Env env) {
			try {
				return new StringBuilder().append(o.charAt(n.intValue()))
						.toString();
			} catch (IndexOutOfBoundsException iobe) {
				return Util.new_error(ERROR.Args_EX, iobe.getMessage());
			}

		}
	}

	public static class sym2str extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public Object pc(Symbol o, Env env) {
			return o.getName();
		}
	}

	public static class str2sym extends LambdaFunction {

		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public Object pc(String o, Env env) {
			return Symbol.getSymbol(o);
		}
	}

	public static class num2str extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public Object pc(Number o, Env env) {
			return o.toString();
		}
	}

	public static class str2num extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		/**
		 * Parsing is left entirely to Number.getNumber, and no exception is caught here.
		 */
		public Object pc(String o, Env env) {
			return Number.getNumber(o);
		}
	}

}
