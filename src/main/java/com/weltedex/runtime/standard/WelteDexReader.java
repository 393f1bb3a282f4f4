/*
 * Reads one s-expression per read() call from a Reader, using a single character of lookahead kept
 * in last_char. read skips whitespace and ';' comments, then dispatches on the first character:
 * quote prefixes wrap the next datum, and '#' tokens, strings, numbers and symbols are read
 * directly. Lists go to read_list, which calls read recursively for each element. End of input
 * shows up as an EOFException from peek_char and get_char; inside strings and lists it is rethrown
 * as SyntaxEx.
 */
package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class WelteDexReader {
	
  Reader reader;

  public WelteDexReader(Reader input) {
    reader = input;
  }
	
  public static class SyntaxEx extends IOException {

    public SyntaxEx(String string) {
      super(string);
    }

    public synchronized Throwable fillInStackTrace() {
      return null;
    }
  }
	
  /**
   * Holds either Boolean false, meaning nothing is buffered, or the buffered Character.
   */
  Object last_char = false;

  private boolean is_space(char c) {
    if (c == ' ' || c == '\n' || c == '\t' || c == '\r')
      return true;
    else
      return false;
  }

  /**
   * Reads a new character only when nothing is buffered, so repeated peeks return the same
   * character. reader.read() returns -1 at end of input, which the cast turns into 0xffff, and
   * that raises EOFException.
   */
  private char peek_char() throws IOException {
    if (last_char.equals(false)) {
      last_char = (char)reader.read();
      if(last_char.equals((char)0x0ffff))
	throw new EOFException();
    }
    return ((Character) last_char).charValue();
  }

  /**
   * Consumes the buffered character by setting last_char back to false.
   */
  private char get_char() throws IOException {
    char c = peek_char();
    if(c == (char)0xffff)
      throw new EOFException();
    last_char = false;
    return c;
  }

  private void eat_space() throws IOException {
    char c = peek_char();
    while (is_space(c) || c == ';') {
      get_char();
      if (c == ';') {
	// A comment runs to the newline.
	while( c != '\n')
	  c = get_char();
      }
      c = peek_char();
    }
  }

  /**
   * Called after the opening quote has been consumed. Escaped characters with no special meaning
   * are kept as they are, so \" appends a quote. Hitting end of input before the closing quote
   * raises SyntaxEx.
   */
  private String read_string() throws IOException {
    StringBuffer sb = new StringBuffer();
    char c;
    try { 
      c = get_char();
      while ( c != '"') {
	if (c == '\\') {
	  c = get_char();
	  if(c == 't')
	    sb.append('\t');
	  else if(c == 'n')
	    sb.append('\n');
	  else if(c == 'r')
	    sb.append('\r');
	  else if(c == 'b')
	    sb.append('\b');
	  else if(c == 'f')
	    sb.append('\f');
	  else
	    sb.append(c);
	} else
	  sb.append(c);
	c = get_char();
      }
    }catch( EOFException ee) {
      throw new SyntaxEx("Unknown read syntax reading string: ");
    }
    return sb.toString();
  }

  private boolean is_number(char c) {
    return (c >= '0' && c <= '9');
  }

  private boolean is_symbol(char c) {
    return (c == '!' || c > 0x22 && c < 0x27 || c > 0x29 && c < 0x3b
	    || c > 0x3b && c < 0x60 || c > 0x60 && c < 0x7f
	    || c >= 0x80 && c != 0xffff);
  }

  /**
   * The delimiter is only peeked, so it stays buffered for the caller. End of input simply ends
   * the token.
   */
  private String read_till_delimiter() throws IOException {
    StringBuffer sb = new StringBuffer();

    try {

      while (true) {
	char c = peek_char();
	if (is_space(c) || c == '(' || c == ')' || c == '"' || c == ';')
	  return sb.toString();
	sb.append(get_char());
      } 
    } catch (EOFException eof) {
      return sb.toString();
    }
  }

  /**
   * "#t" and "#f" become Booleans, and any other '#' token becomes a symbol, for example "#x".
   */
  private Object hashtag(String token) {
    if ("#f".equals(token))
      return false;
    else if ("#t".equals(token))
      return true;
    else
      return Symbol.getSymbol(token);
  }

  /**
   * Called after '(' when the next char is not ')'. A lone '.' after an element reads one datum
   * into cdr, which must be followed by ')': "(a . b)" is one Cell.
   */
  private Cell read_list() throws IOException {
    // pair is the head cell that gets returned, and p is the tail cell whose car is being filled.
    // "(a b)" ends as two cells linked through cdr.
    Cell pair = new Cell();

    Cell p = pair;

    try { 
      Object exp = read();
      while (true) {
	p.car = exp;
	eat_space();
	char c = peek_char();
	if (c == ')') {
	  get_char();
	  return pair;
	}
	String rest = "";
	if (c == '.') {
	  get_char();
	  // A dot that begins a token, as in ..., starts an element, not the cdr of a pair.
	  rest = read_till_delimiter();
	}
	if (c == '.' && "".equals(rest)) {
	  p.cdr = read();
	  eat_space();
	  c = peek_char();
	  if (c == ')') {
	    get_char();
	    return pair;
	  } else {
	    throw new SyntaxEx("Unknown read syntax reading improper list: ");
	  }
	} else {
	  // Each further element gets a fresh cell. When the token began with '.', the dot is already
	  // consumed, so "..." becomes the symbol "...".
	  Cell p2 = new Cell();
	  p.cdr = p2;
	  p = p2;
	  exp = c == '.' ? Symbol.getSymbol(c + rest) : read();
	}
      }
    } catch(EOFException ee) {
      throw new SyntaxEx("Unknown read syntax reading improper list: ");
    }
  }

  public Object read() throws IOException {
    /* eat space and comments */
    eat_space();
    char c = get_char();
    if (c == 0xffff) {
      return null;
    }

    // 'x becomes the two-cell list (quote x), and `x becomes (quasiquote x).
    if (c == '\'' || c == '`') {
      /* quote and quasi quote */
      Object exp = read();

      Cell pair = new Cell();
      Cell rest = new Cell();

      if (c == '\'') {
	pair.car = Symbol.getSymbol("quote");
      } else {
	pair.car = Symbol.getSymbol("quasiquote");
      }
      pair.cdr = rest;
      rest.car = exp;
      rest.cdr = null;
      return pair;
    } else if (c == ',') {
      /* unquote */
      Cell pair = new Cell();
      Cell rest = new Cell();

      pair.car = Symbol.getSymbol("unquote");

      // A '@' right after the comma turns ,@x into (unquote-splicing x).
      c = peek_char();
      if (c == '@') {
	get_char();
	pair.car = Symbol.getSymbol("unquote-splicing");
      }
      Object exp = read();
      pair.cdr = rest;
      rest.car = exp;
      rest.cdr = null;

      return pair;
    } else if (c == '#') {
      // At end of input the peek's EOFException is swallowed, so a lone "#" reads as the symbol
      // "#".
      try{peek_char();}catch(EOFException e) {}
      String str = read_till_delimiter();
      return hashtag(c + str);
    } else if (c == '"') {
      return read_string();
    } else if (is_number(c)) {
      // A token that starts with a digit must parse as a number; "12ab" raises SyntaxEx with the
      // parse message.
      String rest = read_till_delimiter();
      String str = c + rest;
      try{ return Number.getNumber(str);}catch(NumberFormatException nfe) {throw new SyntaxEx( nfe.getMessage()); }
    } else if (c == '+' || c == '-') {
      // A lone '+' or '-' is a symbol. With more text the token is a number if it parses, as in
      // "-3", and otherwise a symbol, as in "->".
      String rest = read_till_delimiter();
      if("".equals(rest)) {
	return Symbol.getSymbol( c + "");
      }else {
	try { return Number.getNumber(c + rest); }catch(NumberFormatException ne ) {
	  return Symbol.getSymbol(c + rest);
	}
      }
    } else if (is_symbol(c)) {
      String rest = read_till_delimiter();
      return Symbol.getSymbol( c + rest);
    } else if (c == '(') {
      // "()" and "( )" both read as null.
      eat_space();
      c = peek_char();
      if (c == ')') {
	get_char();
	return null;
      } else {
	return read_list();
      }
    } else {
      // Reached by characters that cannot start a datum, such as an unmatched ')'.
      throw new SyntaxEx("Unknown read syntax reading improper list: " + (int) c + "  char:" + c);
    }
  }

  /**
   * Reads one datum from standard input and prints it.
   */
  public static void main(String[] args) throws Throwable {
    WelteDexReader ltmr = new WelteDexReader(new InputStreamReader(System.in));
    System.out.println(Util.sexp(ltmr.read()));
  }

}
