/*
 * Checks that cow returns a list with the element at the index replaced, copying only the cells up
 * to that index, sharing the rest with the original and leaving the original unchanged.
 */
package com.weltedex.runtime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.standard.WelteDexReader;

import java.io.StringReader;

import org.junit.Test;

public class UtilTest {
	@Test
	public void cowCopiesUpToTheIndexAndSharesTheRest() throws Exception {
		Cell list = (Cell) new WelteDexReader(new StringReader("(a b c)")).read();
		Cell first = Util.cow(0, list, "String");
		Cell second = Util.cow(1, list, "x");
		assertEquals("(a b c )", Util.sexp(list));
		assertEquals("(\"String\" b c )", Util.sexp(first));
		assertEquals("(a \"x\" c )", Util.sexp(second));
		// Replacing index 0 copies only the first cell.
		assertSame(list.cdr, first.cdr);
		assertSame(((Cell) list.cdr).cdr, ((Cell) second.cdr).cdr);
	}
}
