package com.weltedex.runtime.lang;

import java.io.Serializable;

/**
 * Source information an Atom may carry; Atom is Serializable, so this is too.
 */
public class CodeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
