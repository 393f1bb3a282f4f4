/*
 * Parses s-expressions incrementally: read(c) is fed one character at a time, and a Stack keeps
 * the parse state between calls. The stack mixes State markers with finished atoms and Cells, and
 * the value on top decides how the next character is handled. Each call returns a Return: CONTINUE
 * while a datum is still open, or END carrying one finished top-level datum. end clears the buffer
 * and stack, so the next character starts a new datum. Numbers and symbols only finish when a
 * delimiter arrives, so the last token in the input needs a trailing delimiter.
 */
package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.util.Util;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/* Abstract STUPID REEEEAAAAAAAAADER */
public class LambdaTMAReader {

  Reader reader;

  /**
   * These are the markers pushed onto the stack: PAIR marks an open parenthesis, and SKIP sits
   * above STRING while a backslash escape is pending.
   */
  enum State {
    SKIP, STRING, PAIR, SYMBOL, NUMBER, NULL, COMMEMT
  };

  public static class SyntaxEx extends IOException {

    public SyntaxEx(String string) {
      super(string);
    }

    public synchronized Throwable fillInStackTrace() {
      return null;
    }
  }

  Object last_char = false;

  private static boolean is_space(char c) {
    if (c == ' ' || c == '\n' || c == '\t' || c == '\r')
      return true;
    else
      return false;
  }

  private static Object hashtag(String token) {
    if ("#f".equals(token))
      return false;
    else if ("#t".equals(token))
      return true;
    else
      return Symbol.getSymbol(token);
  }

  private static boolean is_number(char c) {
    return (c >= '0' && c <= '9');
  }

  private static boolean is_symbol(char c) {
    // Accepts '!' and ranges that leave out space, '"', '\'', '(', ')', ';', '`' and 0xffff; for
    // example '#' (0x23) is accepted but '\'' (0x27) is not.
    return (c == '!' || c > 0x22 && c < 0x27 || c > 0x29 && c < 0x3b
        || c > 0x3b && c < 0x60 || c > 0x60 && c < 0x7f
        || c >= 0x80 && c != 0xffff);
  }

  /**
   * Gives the text to append for c inside a string. With SKIP on top, c is the escaped character:
   * popping SKIP returns to STRING, and 'n' becomes a newline. A closing quote pops STRING itself.
   */
  private String read_string( char c )  {
    if( stack.peek() == State.SKIP) {
      stack.pop();
      if(c == 't')
        return "\t";
      else if(c == 'n')
        return "\n";
      else if(c == 'r')
        return "\r";
      else if(c == 'b')
        return  "\b";
      else if(c == 'f')
        return "\f";
      else
        return c + "";
    }else if(c == '\\') {
      stack.push(State.SKIP);
      return "";
    }
    else if(c == '"') {
      stack.pop();
      return "";
    } else 
      return c + "";
  }


  /* abstraction to overide most */
  Stack<Object> stack = new Stack<Object>();

  /**
   * Holds the outcome of one character: END with exactly one datum in ret, or CONTINUE with ret
   * empty.
   */
  static public class Return {
    public List ret = new ArrayList();
    public static final int END = 0, CONTINUE = 1;
    public int retstatus;

  }

  /**
   * A shared CONTINUE result, returned whenever a character neither finishes a datum nor hits a
   * branch with its own return.
   */
  Return ret = rcontinue();

  Cell root = null;
  Cell prev = null;
  StringBuilder currentstr = new StringBuilder();

  /**
   * Clears first, so any parse state left on the stack is dropped before the finished datum is
   * handed back.
   */
  public Return end(Object o) {
    clear();
    Return r = new Return();
    r.retstatus = Return.END;
    r.ret.add(o);
    return r;
  }

  public Return rcontinue() {
    Return r = new Return();
    r.retstatus = Return.CONTINUE;
    return r;
  }

  public boolean is_till_delimiter( char c ) {
    if (is_space(c) || c == '(' || c == ')' || c == '"' || c == ';')
      return true;
    else
      return false;
  }

  public void clear(){ 
    currentstr.setLength(0);
    currentstr = new StringBuilder();
    stack.clear();

  }

  /**
   * Starts a new token from its first character by pushing the state that will handle what
   * follows. Digits and symbol characters also begin the token text. Whitespace and unrecognised
   * characters leave the stack as it is.
   */
  public Return base(  char c ) {
    if (c == '(') {
      stack.push(State.PAIR);
      return rcontinue();
    }else if(is_number(c)) {
      stack.push(State.NUMBER);
      currentstr.append(c);
      return rcontinue();
    } else if (is_symbol(c)) {
      currentstr.append(c);
      stack.push(State.SYMBOL);
      return rcontinue();
    } else if ( is_space(c) ) {
      return rcontinue();
    } else if ( c == '"' ) {
      stack.push(State.STRING);
      return rcontinue();
    } else if ( c == '+' || c == '-') {
      stack.push(State.SYMBOL);
      return rcontinue();
    }else if ( c == ';' ){
      stack.push(State.COMMEMT);
      return rcontinue();
    }else 
      return rcontinue();
  }

  /**
   * Dispatches on the top of the stack. When the stack is empty, c starts a new top-level token.
   */
  public Return read( char c ) {


    if ( stack.size() == 0 ) {
      return base(c);
    } else if(stack.size() != 0) {

      // An empty stack after read_string means a top-level string has just closed. If a closed
      // string sits inside a list, it is pushed as an element.
      if(stack.peek() == State.STRING || stack.peek() == State.SKIP){
        currentstr.append(read_string(c));
        if(stack.size() == 0 ) {
          return end(currentstr.toString());
        }
        if( stack.size() != 0 && stack.peek() != State.STRING && stack.peek() != State.SKIP) {
          stack.push(currentstr.toString());
          currentstr.setLength(0);
          return rcontinue();
        }

      } 
      else if(stack.peek() == State.NUMBER) {
        if( is_till_delimiter( c ) ) {
          // At top level the number is returned, and the delimiter is fed again after end has
          // cleared the stack, so a following '(' still opens a new datum.
          if( stack.size() == 1 ) {
            Return r  = end( Number.getNumber(currentstr.toString()));
            read(c);
            return r;
          }else {
            System.out.println("    "+currentstr.toString());
            stack.pop();
            // Inside a list, the NUMBER marker is replaced by its value and c is fed again, so a
            // ')' still closes the list.
            stack.push(Number.getNumber(currentstr.toString()));
            currentstr.setLength(0);
            return read(c);
          }
        }else {
          currentstr.append( c );
        }
      } else if(stack.peek() == State.SYMBOL) {
        if( is_till_delimiter( c ) ) {
          if( stack.size() == 1 ) {
            // The token is tried as a number first, so "-3" reads as a number and "->" reads as a
            // symbol.
            try{  Return r  = end( Number.getNumber(currentstr.toString())); read(c); return r;
            }catch(NumberFormatException nfe) {
              Return r  = end( Symbol.getSymbol(currentstr.toString())); read(c); return r;
            }
          }else {
            stack.pop();
            try {
              stack.push(Number.getNumber(currentstr.toString()));
            }catch( NumberFormatException nfe){
              stack.push(Symbol.getSymbol(currentstr.toString()));
            }
            currentstr.setLength(0);
            return read(c);
          }
        }else {
          currentstr.append( c );
          return rcontinue();
        }
      } else if(stack.peek() == State.PAIR|| stack.peek() instanceof Symbol  || stack.peek() instanceof String  ||  stack.peek() instanceof  Number || stack.peek() == null || stack.peek() instanceof Cell)  {
	 // Atom Builder Symbol Number String Cons
	      if( c == ')')  {
		// Elements are popped back to PAIR, building cells from the last element toward the first.
		// For the stack [PAIR, aa, bb], bb fills the first cell, then aa fills a new head whose
		// cdr is that cell. "()" yields a null root.
		Object p  = stack.pop();
		Cell cel = new Cell();
		Cell root = p == State.PAIR ? null : cel;
		while(p != State.PAIR){
		  cel.car = p; // conj
		  p  = stack.pop(); 
		  if( p != State.PAIR) {
		    root = new Cell();
		    root.cdr = cel;
		    cel = root;
		  }
		}
		stack.push(root);
		// The list finishes a datum only when nothing remains beneath it; otherwise it stays on
		// the stack as an element of the enclosing list.
		if( stack.size() == 1 )
		  return end(stack.pop());
	      }else
		return base(c);
      } else if(stack.peek() == State.COMMEMT) {
        // A comment runs to the end of the line.
        if( c == '\n' )
          stack.pop();
      }else
	return ret;
    }

    // Characters that extend a string, number or comment end up here with the shared CONTINUE
    // result.
    return ret;
  }


  /**
   * Prints only finished datums; CONTINUE results are ignored.
   */
  public static void display( Return r ) {
    if(r!= null && r.retstatus == Return.END)
      System.out.println(Util.sexp(r.ret.get(0))+":"+r.ret.getClass());
  }

  /**
   * Parse state stays in ar across characters and across calls, so one datum may span several loop
   * calls.
   */
  public static void loop( LambdaTMAReader ar , String code ) {
    for(char c : code.toCharArray() ) {
      Return r = ar.read(c);
      display(r);
    }
  }

  public static void main( String [] args ) throws Throwable  {
    LambdaTMAReader ar = new LambdaTMAReader();  
    loop(ar,"  ( aa bb 2 34 ) ");
  }
}
