/*
 * A list cell whose clone copies car and cdr by reference only.
 */
package com.weltedex.runtime.lang;

public class Cell extends Pair {
	public Cell clone(){
	    Cell c=new Cell();
	    c.car=this.car;
	    c.cdr=this.cdr;
	    return c;
	}
}
