/*
 * Environments are pairs whose car is the parent Env and whose cdr is a list of (symbol . value)
 * binding cells. Lookups and assignments search the local bindings first, then recurse up the
 * parent chain, and report a missing symbol by returning an Error value instead of throwing.
 */
package com.weltedex.runtime.lang;

import com.weltedex.runtime.util.Util;

public class Env extends Pair {

	@Override
	public Env clone() {
	    Env env=new Env();
	    env.car=this.car;
	    Object c=this.cdr;
	    Cell cc=new Cell();
	    while (c!=null){
	    	if (env.cdr==null){
	    		env.cdr=cc;
	    	}
	        cc.car=((Cell)((Cell) c).car).clone();
	        c=((Cell) c).cdr;
	        if (c!=null){cc.cdr=new Cell();cc=(Cell) cc.cdr;}
	    }
		return env;
	}
	@Override
	public String toString(){
		Cell c=(Cell)cdr;
		StringBuffer sb=new StringBuffer("(#env ");
		while(c!=null){
			sb.append(((Cell)c.car).car+" ");
			c=(Cell) c.cdr;
		}
		sb.append(')');
		return sb.toString();
	}
	public Env(Env parent){
		car=parent;
	}
	public Env(){
		car = null;
	}
	public static Cell make(Symbol sym,Object obj){
		return(Util.cons(Util.cons(sym, obj),null));
	}
	public Object find(String sym){
		return this.find(Symbol.getSymbol(sym));
	}
	public Object find(Symbol sym){
		Cell cell = null;
		for ( cell = (Cell) this.cdr; cell != null; cell = (Cell) cell.cdr) {
			Cell o = (Cell) cell.car;
			if (sym.equals(o.car)) {
				return o.cdr;
			}
		}
		// Not found locally, so ask the parent; at the root the result is an Error, which callers
		// must test for.
		if (car!=null) return ((Env)car).find(sym);
	    return new Error(Error.ERROR.EnvironmentSymbol_EX,"find not symbol:"+sym);
	}
	public Object setLocal(String string, Object obj) {
		return setLocal(Symbol.getSymbol(string), obj);
	}
	
	/**
	 * Replaces the value of an existing local binding or appends a new binding at the tail; it
	 * never looks at the parent and always returns obj.
	 */
	public synchronized Object setLocal(Symbol sym,Object obj){
		Cell cell = (Cell) this.cdr;
		if (cell==null) this.cdr=make(sym, obj);
		while (cell!=null) {
			Cell o = (Cell) cell.car;
			if (sym.equals(o.car)) {
				o.cdr=obj;
				return obj;
			}else if (cell.cdr==null){
				cell.cdr=make(sym, obj);
				return obj;
			}
			cell = (Cell) cell.cdr;
		}
		return obj;
		
	}
	public Object set(Symbol sym,Object obj){
		Cell cell = (Cell) this.cdr;
		while (cell!=null) {
			Cell o = (Cell) cell.car;
			if (sym.equals(o.car)) {
				synchronized(this){o.cdr=obj;}
				return obj;
			}
			cell = (Cell) cell.cdr;
		}
		if (car!=null) return ((Env)car).set(sym, obj);
		return new Error(Error.ERROR.EnvironmentSymbol_EX,"symbol:"+sym+" value:"+obj);
	}
	public static void main( String[] args) {
		System.out.println(Util.sexp(Util.root_env().clone()));
		
	}
}
