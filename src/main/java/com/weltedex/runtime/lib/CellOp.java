/*
 * List primitives over Cell chains, where null ends a list. car, cdr, cons and length read the raw
 * argument list and check its length themselves, while the rest go through ProxyCall.call. Wrong
 * arguments produce Args_EX error values; append and listappend copy the first list's cells so
 * that list stays unchanged, while setcar and setcdr mutate their cell in place.
 */
package com.weltedex.runtime.lib;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.standard.LambdaFunction;
import com.weltedex.runtime.util.ProxyCall;
import com.weltedex.runtime.util.Util;

public class CellOp {
	//CellOp
		public static class car extends LambdaFunction{
		public static Object car(Cell args){
			// Needs exactly one argument and it must be a Cell; a null argument fails this check
			// and gives an Args_EX error.
			if((Util.length(args)==1) && 
				(args.car!=null) && (args.car instanceof Cell)){
				return Util.car((Cell)args.car);
			}else{
				return Util.new_error(Error.ERROR.Args_EX, "car error");
			}
		}
		public Object apply(Env env, Cell args) {
			return car(args);
		}
	}
	public static class cdr extends LambdaFunction{
		public static Object cdr(Cell args){
			if((Util.length(args)==1) && 
				(args.car!=null) && (args.car instanceof Cell)){
				return Util.cdr((Cell)args.car);
			}else{
				return Util.new_error(Error.ERROR.Args_EX, "cdr error");
			}
		}
		@Override
		public Object apply(Env env, Cell args) {
			return cdr(args);
		}
	}
	public static class cons extends LambdaFunction{
		public Object apply(Env env, Cell args) {
			return cons(args);
		}
		public Object cons(Cell args){
			if(Util.length(args)==2){
				// The second argument is the car of the rest of the list, e.g. args (1 2) give the
				// pair (1 . 2).
				return Util.cons(Util.car(args), Util.car((Cell)Util.cdr(args)));
			}else{
				return Util.new_error(Error.ERROR.Args_EX, "length error");
			}
		}
	}
	public static class length extends LambdaFunction{
		public Object apply(Env env, Cell args) {
			return length(args);
		}
		public Object length(Cell args){
			// Writes the raw arguments to standard error on every call, before checking them.
			System.err.println(Util.sexp(args));
			if((Util.length(args)==1) && 
			    (args.car!=null) && (args.car instanceof Cell)){
				return Number.getNumber(Util.length((Cell)args.car));
			}else{
				return Util.new_error(Error.ERROR.Args_EX, "length error");
			}
		}
	}
	public static class append extends LambdaFunction{

		/**
		 * Copies the cells of c and points the last copy's cdr at o itself, e.g. (1 2) and (3)
		 * give a new (1 2 3) whose tail is that same (3); a null c returns o unchanged, and an
		 * improper c gives an error.
		 */
		public static Object pc(Cell c,Object o,Env env){
			if(c==null) return o;
			Cell root=null;
			Cell cell=new Cell();
			while(true){
				
				if(c!=null )cell.car=c.car;
				if(root==null)root=cell;
				if(c.cdr==null){
					cell.cdr=o;
					return root;
				}else if(c.cdr!=null&&!(c.cdr instanceof Cell)){
					return Util.new_error(Error.ERROR.Args_EX,"append not list error");
				}
				c=(Cell)Util.cdr(c);
				cell.cdr=new Cell();
				cell =(Cell) cell.cdr;
				
			}
		}
		
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

	
	}
	public static class listappend extends LambdaFunction{

		public static Object pc(Cell c,Object o,Env env){
			// Like append but adds o as one element: (1 2) and 3 give (1 2 3), and a null c gives
			// (3).
			if(c==null) return Util.cons(o,null);
			Cell root=null;
			Cell cell=new Cell();
			while(true){
				
				if(c!=null )cell.car=c.car;
				if(root==null)root=cell;
				if(c.cdr==null){
					cell.cdr=Util.cons(o, null);
					return root;
				}else if(c.cdr!=null&&!(c.cdr instanceof Cell)){
					return Util.new_error(Error.ERROR.Args_EX,"append not list error");
				}
				c=(Cell)Util.cdr(c);
				cell.cdr=new Cell();
				cell =(Cell) cell.cdr;
				
			}
		}
		
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}

	
	}

	public static class setcar extends LambdaFunction{

		/**
		 * Changes c in place, so every holder of this cell sees the new car; a null c throws
		 * NullPointerException.
		 */
		public static Object pc(Cell c,Object o,Env env){
			c.car=o;
			return c;
		}
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}
	}
	public static class setcdr extends LambdaFunction{

		public static Object pc(Cell c,Object o,Env env){
			c.cdr=o;
			return c;
		}
		@Override
		public Object apply(Env env, Cell args) {
			return ProxyCall.call(this, "pc", args, env);
		}
	}

}
