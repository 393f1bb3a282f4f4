/*
 * A serializable linked list whose subList returns an independent ListCell copy and whose append
 * adds at the end and returns the list for chaining.
 */
package com.weltedex.runtime.lang;

import java.io.Serializable;
import java.util.LinkedList;

public class ListCell<E> extends LinkedList<E> implements Serializable {
	@Override
	public ListCell<E> subList(int fromIndex, int toIndex) {
		ListCell<E> n=new ListCell<E>();
		n.addAll(super.subList(fromIndex, toIndex));
		return n;
	}

	public ListCell append(E obj){
		this.add(obj);
		return this;
	}
	private static final long serialVersionUID = 1L;
}
