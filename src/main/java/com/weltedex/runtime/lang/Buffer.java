/*
 * A pair that carries a Java list and always prints as a fixed marker.
 */
package com.weltedex.runtime.lang;

import java.util.List;

public class Buffer extends Pair{
	public Buffer(){
	}
	List buf=null;
	public void setBuffer(List b){
		this.buf=b;
	}
	@Override
	public String toString(){
		return " #lispbuffer ";
	}
}
