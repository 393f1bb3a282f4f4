/*
 * A named leaf value with optional source info; two atoms are equal only when their runtime
 * classes match exactly and their names are equal.
 */
package com.weltedex.runtime.lang;

import java.io.Serializable;

public class Atom implements Serializable {
	private CodeInfo codeinfo=null;
	public CodeInfo getCodeInfo(){
		return this.codeinfo;
	}
	public void setCodeInfo(CodeInfo ci){
		this.codeinfo= ci;
	}
	private static final long serialVersionUID = 1L;
	/**
	 * When true, toString prints class and name, e.g. Symbol:x rather than just x.
	 */
	public static boolean classdisplay=false;
	@Override
	public boolean equals(Object obj){
		if (obj==this) return true;
		if ( obj instanceof Atom && obj.getClass()==this.getClass()){
			return this.name.equals(((Atom)obj).name);
		}
		return false;
	}
	protected String name;
	public Atom(String name){
		this.name=name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return  classdisplay?this.getClass().getSimpleName()+":"+name:name;
	}
	/**
	 * Returns a new Atom on every call; nothing is cached.
	 */
	public static Atom getAtom(String name){
		return new Atom(name);
	}
}
