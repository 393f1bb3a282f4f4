/*
 * Built-in functions; each class's apply passes the argument list and caller Env to ProxyCall.call
 * under a method name, except debugprint, which handles the raw list itself. Target methods take
 * the Lisp arguments followed by the caller's Env, and most bit operations act on the long value
 * of each Number, dropping any fraction.
 */
package com.weltedex.runtime.lib;

import com.weltedex.runtime.lang.Buffer;
import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.standard.LambdaFunction;
import com.weltedex.runtime.standard.WelteDexReader;
import com.weltedex.runtime.standard.LispEval;
import com.weltedex.runtime.util.ProxyCall;
import com.weltedex.runtime.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

public class Base {
	// lib base *
	
	// buff
	public static class buffer extends LambdaFunction{
		/**
		 * Converts the whole argument list with Util.tolist and wraps it in a new Buffer.
		 */
		public Object pc(Cell ls,Env env){
			List l=Util.tolist(ls);
			Buffer b=new Buffer();
			b.setBuffer(l);
			return b;
		}
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}
	}
	
	public static class eq extends LambdaFunction{
		/**
		 * An Error argument is passed back unchanged, the first one winning; otherwise two nulls
		 * are equal and a non-null first argument decides through its own equals, so numbers
		 * compare by value and scale.
		 */
		public Object eq(Object o,Object o2,Env env){
			if(o instanceof Error) return o;
			if(o2 instanceof Error) return o2;
			return o==null?o==o2:o.equals(o2);
		}
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "eq", args, env);
		}
	}
	public static class lt extends LambdaFunction{
		public Object lt(Number o,Number o2,Env env){
			// Returns a Java Boolean; BigDecimal.compareTo gives -1 only when o is numerically
			// smaller, so 1 and 1.0 are not less than each other.
			if(o.comp(o2)==-1) return true;return false;
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "lt", args, env);}
	}
	public static class typeof extends LambdaFunction{
		public Object pc(Object o,Env env){
			// Gives the Java class name, e.g. com.weltedex.runtime.lang.Symbol.
			return o.getClass().getName();
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class env extends LambdaFunction{
		public Object pc(Env env){
			return env;
		}
		public Object apply(Env env1, Cell args) {return ProxyCall.call(this, "pc", args, env1);}
	}
	public static class mkns extends LambdaFunction{
		/**
		 * The new Env has no parent, so a lookup in it finds only what was attached there.
		 */
		public Object pc(Env env){
			return new Env();
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class nsattachsym extends LambdaFunction{
		/**
		 * Binds s in e only, replacing an existing local binding, and returns o.
		 */
		public Object pc(Env e,Symbol s,Object o,Env env){
			return e.setLocal(s,o);
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class eval extends LambdaFunction{
		public Object pc(Object o , Env env){
			return LispEval.lisp_eval(env, o);
		}
		/**
		 * Evaluates o in the given Env e instead of the caller's environment.
		 */
		public Object pc(Object o , Env e,Env env){
			return LispEval.lisp_eval(e, o);
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class read extends LambdaFunction{
		/**
		 * Parses only the first expression of code; empty input ends in EOFException and yields
		 * null, while syntax and I/O failures become Syntex_Ex error values.
		 */
		public static Object pc(String code , Env env){
			WelteDexReader ltmr=new WelteDexReader(new StringReader(code));
			try {
				return ltmr.read();
			}catch(WelteDexReader.SyntaxEx ee){
				 return Util.new_error(Error.ERROR.Syntex_Ex, ee.getMessage()) ;
			}catch(EOFException ee){
			}catch(IOException ex){
				  return Util.new_error(Error.ERROR.Syntex_Ex, ex.getMessage()) ;
			}
			return null;
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class bit_or extends LambdaFunction{
		public Object pc(Number n1,Number n2 , Env env){
			return Number.getNumber(n1.longValue()|n2.longValue());
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class bit_and extends LambdaFunction{
		public Object pc(Number n1,Number n2 , Env env){
			return Number.getNumber(n1.longValue()&n2.longValue());
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class bit_not extends LambdaFunction{
		/**
		 * Inverts the low size bits of n1 and keeps the higher ones, e.g. n1=21 (10101), size=4:
		 * shifting left by 60, XOR and shifting back gives 1010=10, then adding (21>>4)<<4=16
		 * gives 26.
		 */
		public Object pc(Number n1,Number n2 , Env env){
			int size=n2.intValue();
            int num=n1.intValue();
            long temp = ((long) num) << (64 - size);
            temp ^= 0xffffffffffffffffl;
            temp >>>= (64 - size);
            temp = temp + (((long)num) >> size << size);
			return Number.getNumber(temp);
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class bit_xor extends LambdaFunction{
		public Object pc(Number n1,Number n2 , Env env){
			return Number.getNumber(n1.longValue()^n2.longValue());
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class bit_lshift extends LambdaFunction{
		public Object pc(Number n1,Number n2 , Env env){
			// Java masks a long shift count to its low six bits, so a shift of 65 acts as a shift
			// of 1.
			return Number.getNumber(n1.longValue()<<(int)n2.longValue());
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class bit_rshift extends LambdaFunction{
		public Object pc(Number n1,Number n2 , Env env){
			// Arithmetic shift: the sign bit is copied, so -8 shifted by 1 gives -4.
			return Number.getNumber(n1.longValue()>>(int)n2.longValue());
		}
		public Object apply(Env env, Cell args) {return ProxyCall.call(this, "pc", args, env);}
	}
	public static class debugprint extends LambdaFunction{
		@Override
		public Object apply(Env env, Cell args) {
			System.out.println(Util.sexp(args));
			return args;
		}
	}
}
