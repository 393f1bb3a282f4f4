/*
 * A mutable two-slot cell; clone gives a shallow copy sharing car and cdr.
 */
package com.weltedex.runtime.lang;

public class Pair implements Cloneable {
	public Object car;
	public Object cdr;
	public Object clone(){
		try{
		return super.clone();}catch(CloneNotSupportedException e){
			 return null;
		}
	}
}
