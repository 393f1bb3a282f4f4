/*
 * Implements the interpreter's core forms as nested LambdaMacro and LambdaFunction classes. The
 * macro classes evaluate their own argument forms through LispEval. lambda and define build
 * procedure objects that hold a (parameters . body) code list and the defining Env, and macro
 * turns a procedure into an mprocedure that shares both. Bindings go through Env.setLocal or
 * Env.set, while clearl edits the Env binding list directly. Only Boolean.FALSE counts as false;
 * null and every other value count as true.
 */
package com.weltedex.runtime.lib;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Error.ERROR;
import com.weltedex.runtime.lang.Pair;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.standard.LambdaFunction;
import com.weltedex.runtime.standard.LambdaMacro;
import com.weltedex.runtime.standard.LispEval;
import com.weltedex.runtime.util.ProxyCall;
import com.weltedex.runtime.util.Util;

public class Core {
	/**
	 * Keeps the raw argument list as closurecode, so its first element is the parameter list and
	 * the rest is the body. Giving no arguments produces an Args_EX error instead of a procedure.
	 */
	public static class lambda extends LambdaMacro {
		@Override
		public Object apply(Env env, Cell args) {
			if (Util.length(args) > 0) {
				procedure p = new procedure();
				p.closurecode = args;
				p.closureenv = env;
				return p;
			}
			return Util.new_error(ERROR.Args_EX, "lambda args error");
		}
	}

	public static class macro extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Object pc(procedure p, Env env) {
			mprocedure m = new mprocedure();
			m.closurecode = p.closurecode;
			m.closureenv = p.closureenv;
			return m;
		}

		/**
		 * A procedure goes to the overload above. Any other LambdaFunction is wrapped in an
		 * anonymous LambdaMacro that forwards env and args to p unchanged.
		 */
		public static Object pc(LambdaFunction p, Env env) {
			if (p instanceof procedure)
				return pc((procedure) p, env);
			else {
				return new LambdaMacro() {
					@Override
					public Object apply(Env env, Cell args) {
						return p.apply(env, args);
					}
				};
			}
		}

	}

	/**
	 * Returns the first Boolean.FALSE, otherwise the last value, and null when there are no forms;
	 * (and 1 2) yields 2.
	 */
	public static class and extends LambdaMacro {
		@Override
		public Object apply(Env env, Cell args) {
			Object r = null;
			for (Cell c = args; c != null; c = (Cell) Util.cdr(c)) {
				r = LispEval.lisp_eval(env, Util.car(c));
				if (r == Boolean.FALSE)
					break;
				// This check runs before advancing because the loop casts cdr to Cell. A non-list
				// tail therefore becomes a Syntex_Ex error rather than a ClassCastException.
				if (c.cdr != null && !(c.cdr instanceof Cell)) {
					return Util.new_error(ERROR.Syntex_Ex, " args not list ");
				}
			}
			return r;
		}
	}

	/**
	 * Returns the first value that is not Boolean.FALSE, so a null result also stops the scan. If
	 * every form gives false the result is Boolean.FALSE, and no forms give null.
	 */
	public static class or extends LambdaMacro {
		@Override
		public Object apply(Env env, Cell args) {
			Object r = null;
			for (Cell c = args; c != null; c = (Cell) Util.cdr(c)) {
				r = LispEval.lisp_eval(env, Util.car(c));
				if (r != Boolean.FALSE)
					break;
				if (c.cdr != null && !(c.cdr instanceof Cell)) {
					return Util.new_error(ERROR.Syntex_Ex, " args not list ");
				}
			}
			return r;
		}
	}

	public static class not extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "not", args, env);
		}

		public Object not(Object o, Env env) {
			if (o == Boolean.FALSE)
				return true;
			return false;
		}
	}

	public static class _while extends LambdaMacro {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "_while", args, env);
		}

		/**
		 * Evaluates test before every pass. Returns the last body value, null if the body never
		 * ran, or an Error from test, which also ends the loop.
		 */
		public Object _while(Object test, Object code, Env env) {
			Object r = null;
			while (true) {
				Object ttest = LispEval.lisp_eval(env, test);
				if (ttest instanceof Error) {
					r = ttest;
					break;
				}
				if (ttest == Boolean.FALSE)
					break;
				r = LispEval.lisp_eval(env, code);
			}
			return r;
		}
	}

	public static class _if extends LambdaMacro {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "_if", args, env);
		}

		/**
		 * A false test gives null here. An error value from the test is returned as is, and only
		 * the chosen branch is passed to defer_eval.
		 */
		public Object _if(Object test, Object t, Env env) {
			Object val = LispEval.lisp_eval(env, test);
			if (Util.is_error(val))
				return val;
			if (val == Boolean.FALSE)
				return null;
			return LispEval.defer_eval(env, t);
		}

		public Object _if(Object test, Object t, Object f, Env env) {
			Object val = LispEval.lisp_eval(env, test);
			if (Util.is_error(val))
				return val;
			if (val == Boolean.FALSE)
				return LispEval.defer_eval(env, f);
			return LispEval.defer_eval(env, t);
		}
	}

	/**
	 * Clauses of the form (test body...) are tried in order. The first clause whose test is the
	 * symbol else, or is not Boolean.FALSE, runs its body, and later clauses are never examined. A
	 * test error is returned, and no match gives null.
	 */
	public static class cond extends LambdaMacro {

		@Override
		public Object apply(Env env, Cell args) {
			Object tests = args;
			while (tests != null) {
				Object o = Util.car((Cell) Util.car((Cell) tests));
				if (o instanceof Symbol
						&& o.equals(Symbol.getSymbol("else"))) {
					return LispEval.run_function_body(env,
							Util.cdr((Cell) Util.car((Cell) tests)), true);
				}
				Object val = LispEval.lisp_eval(env, o);
				if (Util.is_error(val))
					return val;
				if (val != Boolean.FALSE)
					return LispEval.run_function_body(env,
							Util.cdr((Cell) Util.car((Cell) tests)), true);
				tests = Util.cdr((Cell) tests);
			}
			return null;
		}

	}

	public static class quote extends LambdaMacro {
		@Override
		public Object apply(Env env, Cell args) {
			return quote(args);
		}

		/**
		 * A single argument is returned unevaluated. Zero or several arguments, or one that is
		 * already an Error, give Args_EX.
		 */
		public Object quote(Cell args) {
			if (Util.length(args) == 1 && args != null
					&& !(Util.car(args) instanceof Error)) {
				return Util.car(args);
			}
			return Util.new_error(ERROR.Args_EX, "quote error");
		}
	}

	public static class begin extends LambdaMacro {
		@Override
		public Object apply(Env env, Cell args) {
			return LispEval.run_function_body(env, args, true);
		}
	}

	public static class setlocal extends LambdaFunction {

		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "sl", args, env);
		}

		public static Object sl(Symbol s, Object o, Env env) {
			return env.setLocal(s, o);
		}
	}

	public static class clearl extends LambdaFunction {

		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		/**
		 * Unlinks the first (symbol . value) cell for s from env's own binding list and returns
		 * its value, or null if s is absent. f trails v, starting at env, so removing the head
		 * rewrites env.cdr. With ((a . 1) (b . 2)), clearing b sets the first cell's cdr to null
		 * and returns 2.
		 */
		public static Object pc(Symbol s, Env env) {
			Cell v;
			Object result = null;
			Object f = env;
			v = (Cell) env.cdr;
			while (v != null) {
				if (!Util.car((Cell) Util.car(v)).equals(s)) {
					f = v;
					v = (Cell) Util.cdr(v);
				} else {
					synchronized (f) {
						result = Util.cdr((Cell) Util.car(v));
						((Pair) f).cdr = Util.cdr(v);
					}
					break;
				}
			}
			return result;
		}
	}

	public static class set extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "sl", args, env);
		}

		public Object sl(Symbol s, Object o, Env env) {
			return env.set(s, o);
		}
	}

	public static class procedure extends LambdaFunction {
		public Object closurecode;
		public Env closureenv;

		@Override
		public Object apply(Env env, Cell args) {
			Env newenv = new Env(closureenv);
			Object as = Util.car((Cell) closurecode);
			Object o = args;
			// For parameters (x y . rest) and arguments (1 2 3 4): x=1, y=2, then as is the symbol
			// rest, which is bound to (3 4). Surplus arguments after a proper parameter list are
			// ignored, and too few arguments give an Args_EX error.
			while (as != null) {
				// a bare symbol (or dotted tail) binds the remaining arguments
				if (as instanceof Symbol) {
					newenv.setLocal((Symbol) as, o);
					break;
				}
				Object s = Util.car((Cell) as);
				if (s instanceof Symbol) {
					newenv.setLocal((Symbol) s, Util.car((Cell) o));
					as = Util.cdr((Cell) as);
					if (o != null && o instanceof Cell) {
						o = Util.cdr((Cell) o);
					} else {
						return Util.new_error(
								ERROR.Args_EX, "lambda proc args length error");
					}
				} else {
					return Util
							.new_error(
									ERROR.Args_EX, "lambda proc args error");
				}
			}
			return LispEval.run_function_body(newenv,
					Util.cdr((Cell) closurecode), true);
		}
	}

	/**
	 * Binds parameters exactly like procedure. It differs in setting the new Env's car to
	 * closureenv and running the body with flag false instead of true.
	 */
	public static class mprocedure extends LambdaMacro {
		public Object closurecode;
		public Env closureenv;

		@Override
		public Object apply(Env env, Cell args) {
			Env newenv = new Env();
			newenv.car = closureenv;
			Object as = Util.car((Cell) closurecode);
			Object o = args;
			while (as != null) {
				if (as instanceof Symbol) {
					newenv.setLocal((Symbol) as, o);
					break;
				}
				Object s = Util.car((Cell) as);
				if (s instanceof Symbol) {
					newenv.setLocal((Symbol) s, Util.car((Cell) o));
					as = Util.cdr((Cell) as);
					if (o != null && o instanceof Cell) {
						o = Util.cdr((Cell) o);
					} else {
						return Util.new_error(
								ERROR.Args_EX, "lambda proc args length error");
					}
				} else {
					return Util
							.new_error(
									ERROR.Args_EX, "lambda proc args error");
				}
			}
			return LispEval.run_function_body(newenv,
					Util.cdr((Cell) closurecode), false);
		}
	}

	public static class define extends LambdaMacro {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		/**
		 * expr arrives unevaluated, so it is evaluated in env before binding.
		 */
		public Object pc(Symbol s, Object o, Env env) {
			return setlocal.sl(s, LispEval.lisp_eval(env, o), env);
		}

		/**
		 * The form (define (name params...) body) keeps only the one body form. For example,
		 * (define (f x) (* x 2)) gives closurecode ((x) (* x 2)), bound to f in env.
		 */
		public Object pc(Cell s, Object o, Env env) {
			procedure p = new procedure();
			p.closureenv = env;
			p.closurecode = Util.cons(
					Util.cdr(s),
					Util.cons(o, null));
			return setlocal.sl((Symbol) Util.car(s), p, env);
		}
	}
}
