/*
 * Provides pair-list helpers over Cell (access, copy-on-write update, length, conversion to a Java
 * list, printing), Error constructors and the root environment of builtins. Accessors report
 * problems by returning Error values rather than throwing, so callers test results with is_error.
 * One static Env is shared: root_env fills it and hands back that same instance.
 */
package com.weltedex.runtime.util;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.ListCell;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.lib.Base;
import com.weltedex.runtime.lib.CellOp;
import com.weltedex.runtime.lib.Core;
import com.weltedex.runtime.lib.Maths;
import com.weltedex.runtime.lib.StringUtil;
import com.weltedex.runtime.standard.WelteDexReader;

import java.io.InputStreamReader;
import java.util.List;

public class Util {
	public static Object car(Cell cell){
		// A null cell yields an Error whose message reads car:#nil, since sexp renders null that
		// way.
		if(cell==null){
			return new_error(Error.ERROR.Args_EX,"car:"+sexp(cell));
		}
		return cell.car;
	}
	public static Object cdr(Cell cell){
		if(cell==null){
			return new_error(Error.ERROR.Args_EX,"cdr:"+sexp(cell));
		}
		return cell.cdr;
	}
	/**
	 * Clones the cells from the head up to and including position index, then sets the car of the
	 * last clone to new_value, so the input list's own cells up to that point keep their values.
	 * Cells after index are not cloned; they are reached through the last clone's cdr. Example:
	 * index 1 on (a b c) gives a new first cell, a new second cell holding new_value, and the
	 * original third cell. An index past the end replaces the last element, and a null list
	 * returns null.
	 */
	public static Cell cow(int index,Cell args,Object new_value){
		Cell result=null;
		Cell cell;
		Cell copy=null;
		Cell last=null;
		int i=0;
		cell=args;
		while(cell!=null){
			copy=cell.clone();
			if(last!=null){
				last.cdr=copy;
			}else{
				result=copy;
			}
			last=copy;
			cell=(Cell) Util.cdr(copy);
			if(i>=index)
				break;
			i++;
		}
		if(last!=null){
			last.car=new_value;
		}
		return result;
	}
	static public Cell cons(Object car, Object cdr){
		Cell cell=new Cell();
		cell.car=car;
		cell.cdr=cdr;
		return cell;
	}
	/**
	* Type check placeholder; currently accepts any arguments.
	* @param cell cell
	* @param types expected types
	* @return always true
	*/
	public static boolean type(Cell cell,Class[] types) {
		return true;
	}
	public static List<Object> tolist(Cell cell){
		 List<Object> lst=new ListCell<Object>();
		 while (cell != null) {
		 	lst.add(cell.car);
		 	cell=(Cell) Util.cdr(cell);
		 }
		 return lst;
	}
	/**
	 * Counts cells, or returns -1 when the chain ends in a non-Cell cdr. Example: for (a b . c), i
	 * reaches 2 at the second cell, whose cdr c is not a Cell, so -1 is returned; null gives 0.
	 */
	public static int length(Cell cell) {
		int i = 0;
		while (cell != null) {
			i++;
			if (cell.cdr != null && !(cell.cdr instanceof Cell)) {
				return -1;
			}
			cell = (Cell) cdr(cell);
		}
		return i;
	}
	/**
	 * Renders a value in the interpreter's printed form. Booleans are tested before Cell so they
	 * print as #t and #f.
	 */
	public static String sexp(Object obj) {
		if (obj == null) {
			return "#nil";
		}
		if (obj instanceof Symbol) {
			return ((Symbol) obj).getName();
		}
		if (Boolean.TRUE.equals(obj)) {
			return "#t";
		} else if (Boolean.FALSE.equals(obj)) {
			return "#f";
		} else if (obj instanceof Cell) {
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			while (obj != null) {
				if (!(obj instanceof Cell)) {
					sb.append(" . ");
					sb.append(sexp(obj));
					sb.append(')');
					return sb.toString();
				}
				// Every element is followed by a space, so (1 2) prints as "(1 2 )" and the pair
				// (1 . 2) prints as "(1  . 2)".
				sb.append(sexp(((Cell) obj).car) + " ");
				obj = ((Cell) obj).cdr;
			}
			sb.append(')');
			return sb.toString();
		} else if (obj instanceof String) {
			String s = obj.toString();
			// Backslashes are doubled before quotes are escaped, because the reverse order would
			// also double the backslash added for each quote. Example: the text a"b prints as
			// "a\"b".
			s = s.replaceAll("\\\\", "\\\\\\\\");
			s = s.replaceAll("\"", "\\\\\"");
			return "\"" + s + "\"";
		} else if(obj instanceof Number){
			return obj.toString();
		} else{
			return obj.toString();
		}
	}
	
	public static Error new_error(String type,String erro_str){
		return new Error(type, erro_str);
	}
	public static Error new_error(Symbol type,String erro_str){
		return new Error(type, erro_str);
	}
	/**
	 * Shared by every root_env call, so definitions made on it stay visible to every holder of the
	 * returned env.
	 */
	static Env env=new Env();
	public static Env root_env(){
		// Each call registers the builtins again on the same env and returns it; #nil, nil and
		// null all bind to null.
		env.setLocal("#t", true);
		env.setLocal("#f", false);
		env.setLocal("#nil", null);
		env.setLocal("nil", null);
		env.setLocal("null",null);
		env.setLocal("quote",new Core.quote());
		env.setLocal("car", new CellOp.car());
		env.setLocal("cdr", new CellOp.cdr());
		env.setLocal("cons", new CellOp.cons());
		env.setLocal("length", new CellOp.length());
		env.setLocal("list-append",new CellOp.listappend());
		env.setLocal("append",new CellOp.append());
		env.setLocal("set-car",new CellOp.setcar());
		env.setLocal("set-cdr",new CellOp.setcdr());
		env.setLocal("or",new Core.or());
		env.setLocal("and", new Core.and());
		env.setLocal("not", new Core.not());
		env.setLocal("define",new Core.define());
		env.setLocal("if",new Core._if());
		env.setLocal("while",new Core._while());
		env.setLocal("cond", new Core.cond());
		env.setLocal("begin", new Core.begin());
		env.setLocal("set", new Core.set());
		env.setLocal("setl", new Core.setlocal());
		env.setLocal("clearl", new Core.clearl());
		env.setLocal("lambda",new Core.lambda());
		env.setLocal("macro",new Core.macro());
		env.setLocal("eq",new Base.eq());
		env.setLocal("lt",new Base.lt());
		env.setLocal("typeof",new Base.typeof());
		env.setLocal("add",new Maths.add());
		env.setLocal("sub",new Maths.sub());
		env.setLocal("div",new Maths.div());
		env.setLocal("mul",new Maths.mul());
		env.setLocal("ceil",new Maths.ceil());
		env.setLocal("abs",new Maths.abs());
		env.setLocal("sqrt",new Maths.sqrt());
		env.setLocal("floor",new Maths.floor());
		env.setLocal("round",new Maths.round());
		env.setLocal("sin",new Maths.sin());
		env.setLocal("cos",new Maths.cos());
		env.setLocal("tan",new Maths.tan());
		env.setLocal("exp",new Maths.exp());
		env.setLocal("log",new Maths.log());
		env.setLocal("remainder",new Maths.remainder());
		env.setLocal("pow",new Maths.pow());
		env.setLocal("str->sym",new StringUtil.str2sym());
		env.setLocal("sym->str",new StringUtil.sym2str());
		env.setLocal("num->str",new StringUtil.num2str());
		env.setLocal("str->num",new StringUtil.str2num());
		env.setLocal("str->uni",new StringUtil.struni());
		env.setLocal("uni->str",new StringUtil.unistr());
		env.setLocal("str-len",new StringUtil.strlen());
		env.setLocal("str-sub",new StringUtil.strsub());
		env.setLocal("str-ref",new StringUtil.strref());
		env.setLocal("str-append",new StringUtil.strappend());
		env.setLocal("sexp", new StringUtil.sexp());
		env.setLocal("bit-not", new Base.bit_not());
		env.setLocal("bit-and", new Base.bit_and());
		env.setLocal("bit-or", new Base.bit_or());
		env.setLocal("bit-xor", new Base.bit_xor());
		env.setLocal("bit-lshift", new Base.bit_lshift());
		env.setLocal("bit-rshift", new Base.bit_rshift());
		env.setLocal("env",new Base.env());
		env.setLocal("mk-ns", new Base.mkns());
		env.setLocal("ns-attach-sym",new Base.nsattachsym());
		env.setLocal("eval", new Base.eval());
		env.setLocal("read",new Base.read());
		env.setLocal("Buffer",new Base.buffer());
		env.setLocal("debug-print",new Base.debugprint());
		return env;
	}
	public static boolean is_error(Object result) {
		// Returns false for null, so a null result counts as success.
		if(result!=null&&result instanceof Error)
			return true;
		return false;
	}
	/**
	 * Prints a few runtime checks, then reads one expression from standard input and prints it
	 * beside a copy whose first element is replaced by "String" via cow.
	 */
	public static void main(String[] args) throws Throwable {
		Object obj=false;
		System.out.println(new Error("",null).getClass()==Error.class);
		
		System.out.println(System.nanoTime());
		System.out.println(obj.equals(false));
		System.out.println(Number.getNumber("-1"));
		
		WelteDexReader reader = new WelteDexReader(new InputStreamReader(System.in));
		
		Object sexp=reader.read();
		// The cast requires the expression read to be a list or null.
		Object t=Util.cow(0,(Cell)sexp,"String");
		System.out.println(sexp(sexp));
		System.out.println(sexp(t));
	}
}
