/*
 * Symbols compare by name; #t and #f are shared singletons, while any other name yields a new
 * Symbol on each getSymbol call.
 */
package com.weltedex.runtime.lang;

public class Symbol extends Atom{
	private static final long serialVersionUID = 1L;
	public Symbol(String name){
		super(name);
	}
	@Override
	public int hashCode(){
		return name.hashCode();
	}
	public static Symbol getT(){
		return t;
	}
	public static Symbol getF(){
		return f;
	}
	private static final Symbol t=new Symbol("#t");
	private static final Symbol f=new Symbol("#f");
	public static Symbol getSymbol(String symbol) {
		if ("#t".equals(symbol)) return t;
		if ("#f".equals(symbol)) return f;
		return new Symbol(symbol);
	}
}
