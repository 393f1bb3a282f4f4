/*
 * Exposes arithmetic to the runtime as one LambdaFunction per operation, each passing its
 * arguments to ProxyCall.call with the name of a static method declared beside it. Most unary
 * functions convert the runtime Number to double, apply the matching java.lang.Math function and
 * wrap the result with Number.getNumber. The binary ones delegate to Number's own pow, remainder,
 * add, subtract, multiply and divide. Number here is the runtime's class, imported in place of
 * java.lang.Number. Only div turns a thrown exception into an error value; the others let
 * exceptions propagate.
 */
package com.weltedex.runtime.lib;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error.ERROR;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.standard.LambdaFunction;
import com.weltedex.runtime.util.ProxyCall;
import com.weltedex.runtime.util.Util;

public class Maths {
	public static class ceil extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		/**
		 * The result stays in double form, so ceil of 1.2 reaches getNumber as 2.0.
		 */
		public static Number pc(Number n1, Env env) {
			return Number.getNumber(Math.ceil(n1.doubleValue()));
		}
	}

	public static class floor extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Number pc(Number n1, Env env) {
			return Number.getNumber(Math.floor(n1.doubleValue()));
		}
	}

	public static class round extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		/**
		 * Math.round(double) returns a long, so this is the only unary function here that hands
		 * getNumber an integer. Halves round up: 2.5 gives 3 and -2.5 gives -2.
		 */
		public static Number pc(Number n1, Env env) {
			return Number.getNumber(Math.round(n1.doubleValue()));
		}
	}

	public static class sqrt extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Number pc(Number n1, Env env) {
			// Negative input makes Math.sqrt return NaN, which is passed to getNumber unchanged.
			return Number.getNumber(Math.sqrt(n1.doubleValue()));
		}
	}

	public static class log extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Number pc(Number n1, Env env) {
			// Natural logarithm: 0 gives -Infinity and a negative input gives NaN, both passed to
			// getNumber as they are.
			return Number.getNumber(Math.log(n1.doubleValue()));
		}
	}

	public static class exp extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Number pc(Number n1, Env env) {
			return Number.getNumber(Math.exp(n1.doubleValue()));
		}
	}

	public static class tan extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Number pc(Number n1, Env env) {
			return Number.getNumber(Math.tan(n1.doubleValue()));
		}
	}

	public static class cos extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Number pc(Number n1, Env env) {
			return Number.getNumber(Math.cos(n1.doubleValue()));
		}
	}

	public static class sin extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Number pc(Number n1, Env env) {
			return Number.getNumber(Math.sin(n1.doubleValue()));
		}
	}

	public static class pow extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Number pc(Number n1, Number n2, Env env) {
			return n1.pow(n2);
		}
	}

	public static class remainder extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Number pc(Number n1, Number n2, Env env) {
			return n1.remainder(n2);
		}
	}

	public static class abs extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		public static Number pc(Number n1, Env env) {
			// Unlike the other unary functions, abs stays on Number instead of going through
			// double.
			return n1.abs();
		}
	}

	public static class add extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "add", args, env);
		}

		/**
		 * Takes exactly two operands, and the name given to ProxyCall here is "add" rather than
		 * "pc"; sub and mul follow the same pattern.
		 */
		public static Number add(Number n1, Number n2, Env env) {
			return n1.add(n2);
		}
	}

	public static class sub extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "sub", args, env);
		}

		public static Number sub(Number n1, Number n2, Env env) {
			return n1.subtract(n2);
		}
	}

	public static class mul extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "mul", args, env);
		}

		public static Number mul(Number n1, Number n2, Env env) {
			return n1.multiply(n2);
		}
	}

	public static class div extends LambdaFunction {
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

		/**
		 * Any exception thrown by Number.divide is caught and returned as an Args_EX error
		 * carrying its message. Callers therefore receive a value instead of a thrown exception.
		 */
		public static Object pc(Number n1, Number n2, Env env) {
			try {
				return n1.divide(n2);
			} catch (Exception ex) {
				return Util.new_error(ERROR.Args_EX, ex.getMessage());
			}

		}
	}

}
