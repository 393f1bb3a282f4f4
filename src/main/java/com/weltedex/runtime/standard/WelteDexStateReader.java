/*
 * Parses Lisp text one character at a time into data: numbers, strings, symbols, booleans, null
 * and lists of Cell, with 'x read as (quote x). A single Stack holds both parser states and
 * finished values. read(char) looks at the top: a State is handled by the matching StateRead from
 * the shared stateMap, while a finished value first gets a fresh START pushed over it. Each
 * handler returns END with a datum once a top-level datum is complete and CONTINUE otherwise, and
 * read gives null when a SyntaxEx was raised. Because the stack persists between calls, a datum
 * can span several calls, and a trailing number or symbol is emitted only when a delimiter follows
 * it.
 */
package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Number;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.util.Util;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class WelteDexStateReader
{
    Reader reader;
    /**
     * START waits for the next datum, PAIR marks where a list opened, and SKIP takes one escaped
     * character inside a string.
     */
    enum State{SKIP,STRING,PAIR,SYMBOL,NUMBER,START,COMMENT};
    Object last_char = false;
    private static boolean is_space (char c)
    {
       return c == ' '  || c == '\n' || c == '\t' || c == '\r';
    }

    private static Object hashtag(String ctoken)
    {
        if ("#f".equals(ctoken))
            return false;
        if ("#t".equals(ctoken))
            return true;
        return Symbol.getSymbol(ctoken);
    }

    private static boolean is_number(char c) { return c >= '0' && c <= '9'; }
    public boolean is_till_delimiter(char c) {
       return is_space(c) || c == '(' || c == ')' || c == '\"' ||  c == ';';
    }

    private static boolean is_symbol(char c)
    {
        return c == '!'  ||
            (c > '"'  && c < '\'') ||
            (c > ')'  && c < ';')  ||
            (c > ';'  && c < '`')  ||
            (c > '`'  && c < '\177')||
            (c >= 128 && c != '\uffff');
    }

    /**
     * Outcome of feeding one character: END carries the finished top-level datum in ret, and
     * CONTINUE leaves ret null.
     */
    public static class Return
    {
        public Object ret;
        public int retstatus;
        public final static int END = 0;
        public final static int CONTINUE = 1;
    }
    /**
     * Characters of the number, symbol or string being read; clearbuffer replaces it with a new
     * builder instead of reusing it.
     */
    StringBuilder buffer = new StringBuilder();

    public static class SyntaxEx extends Exception
    {
        public SyntaxEx(String msg)
        {
            super(msg);
        }
      
        /**
         * Returning null skips capturing the stack when a SyntaxEx is created.
         */
        public synchronized Throwable fillInStackTrace() 
        {
            return null;
        }       
    }
    public Return end (Object ret)
    {
        Return r = new Return();
        r.ret = ret;
        r.retstatus =Return.END;
        return r;
    }
    public Return rcontinue()
    {
        Return r = new Return();
        r.retstatus =Return.CONTINUE;
        return r;
    }

    /**
     * Turns the buffer into a value and replaces the state marker and the START beneath it with
     * that value, so callers push a new START only when an enclosing list remains. String keeps
     * the text as is, and Number must parse or raises SyntaxEx. Any other class tries a number
     * first, then maps #t, #f, #nil, nil and null to constants and anything else to a Symbol.
     */
    public void commit(Class cls) throws SyntaxEx
    {
        stack.pop();
        stack.pop();

        if (String.class.equals(cls))
            stack.push(buffer.toString());
        else if (Number.class.equals(cls))
        {
            try
            {
                stack.push(Number.getNumber(buffer.toString()));

            }
            catch(NumberFormatException nfe)
            {
                clearbuffer();
                throw new SyntaxEx(nfe.getMessage());
            }
        }
        else //popular type:number or symbol
        {
            try
            {
                stack.push(Number.getNumber(buffer.toString()));
            }
            catch(Exception ex)
            {
                String s= buffer.toString();
                if ("#t".equals(s))
                    stack.push(true);
                else if ("#f".equals(s))
                    stack.push(false);
                else if ("#nil".equals(s))
                    stack.push(null);
                else if ("nil".equals(s))
                    stack.push(null);
                else if ("null".equals(s))
                    stack.push(null);
                else
                    stack.push(Symbol.getSymbol(s));
            }
        }
        clearbuffer();
        quote();
    }
    /**
     * A finished datum lying on the quote symbol and the START that read the quote becomes
     * (quote datum).
     */
    public void quote()
    {
        // Runs as a loop so nested quotes wrap in turn: for ''a the stack [START, quote, START,
        // quote, a] becomes [START, quote, (quote a)] and then [(quote (quote a))].
        while (stack.size() > 2 && stack.get(stack.size() - 3) == State.START
               && Symbol.getSymbol("quote").equals(stack.get(stack.size() - 2)))
        {
            Cell q = new Cell();
            q.cdr = new Cell();
            ((Cell) q.cdr).car = stack.pop();
            q.car = stack.pop();
            stack.pop();
            stack.push(q);
        }
    }
    public void clearbuffer()
    {
        buffer = new StringBuilder();
    }
    /**
     * State markers interleaved with finished values, shared with every handler through the read
     * calls.
     */
    Stack<Object> stack = new Stack();

    public static interface StateRead
    {
        Return read(char c,Stack stack,WelteDexStateReader reader) throws SyntaxEx;
    } 

    public static class CommentRead implements StateRead
    {
        /**
         * Drops every character up to the newline, whose pop returns control to the START below
         * the COMMENT marker.
         */
        public Return read(char c,Stack stack,WelteDexStateReader reader)
        {
            if (c=='\n')
                stack.pop();
            return reader.rcontinue();
        }
    }
    public static class SkipRead implements StateRead
    {
        public Return read(char c,Stack stack,WelteDexStateReader reader)
        {
            // Popping SKIP sends the next character back to the string handler. t, n, r, b and f
            // become control characters, and any other character, such as '"' or '\\', is kept
            // literally.
            stack.pop();
            if (c=='t')
               reader.buffer.append("\t");
            else if (c=='n')
                reader.buffer.append("\n");
            else if (c == 'r')
                reader.buffer.append("\r");
            else if (c=='b')
                reader.buffer.append("\b");
            else if (c=='f')
                reader.buffer.append("\f");            
            else    
                reader.buffer.append(c);
            return reader.rcontinue();
        }
    } 

    public static class StartRead implements StateRead
    {
        public Return read(char c,Stack stack,WelteDexStateReader reader) throws SyntaxEx
        {
                // Closing a list pops this START, then pops elements back to the PAIR, prepending
                // each so the list keeps source order, and finally pops the START that opened the
                // list, leaving the list in its place. For (1 2) the stack [START, PAIR, 1, 2,
                // START] becomes [(1 2)]. An empty () yields null because no Cell is built.
                if (c == ')')
                {
                    stack.pop();
                    // A ')' with no open list leaves nothing below the popped START.
                    if (stack.size() == 0)
                    {
                        reader.clearbuffer();
                        throw new SyntaxEx("Unknown read syntax reading improper list: " + (int) c + "  char:" + c);
                    }
                    Object last = null;
                    Cell c1 =null;
                    while(true)
                    {
                        last = stack.pop();                        
                        if (last == State.PAIR )
                                break;
                        if (c1 == null)
                            c1 = new Cell();
                        else
                        {
                            Cell cq = new Cell();
                            cq.cdr = c1;
                            c1 = cq;
                        }
                        c1.car = last;
                    }
                    stack.pop();
                    stack.push(c1);
                    reader.quote();
                    // Only a top-level list ends here. Inside another list, read pushes a START
                    // over the finished list at the next character.
                    if (stack.size() == 1)
                        return reader.end(stack.pop());
                }
                else if (c=='(')
                {
                    // PAIR marks where the elements begin, and the START above it reads the first
                    // element.
                    stack.push(State.PAIR);
                    stack.push(State.START);                    
                }
                else if (is_number(c))
                {
                    stack.push(State.NUMBER);
                    reader.buffer.append(c);
                }
                else if (is_symbol(c))
                {
                    stack.push(State.SYMBOL);
                    reader.buffer.append(c);
                }
                else if (c == ';')
                    stack.push(State.COMMENT);
                else if (c == '"')
                     stack.push(State.STRING);
                else if (is_space(c))
                    ;
                else if (c == '\'')
                    stack.push(Symbol.getSymbol("quote"));
                else
                {
                    reader.clearbuffer();
                    throw new SyntaxEx("Unknown read syntax reading improper list: " + (int) c + "  char:" + c);
                }
            return reader.rcontinue();
        }
    } 
    public static class StringRead implements StateRead
    {
        public Return read(char c,Stack stack,WelteDexStateReader reader) throws SyntaxEx
        {
            if (c == '\\')
                stack.push(State.SKIP);
            else if (c == '"')
            {      
                // The string replaces STRING and its START. Inside a list a new START is pushed to
                // read the next element.
                reader.commit(String.class);
                if (stack.size() == 1)
                    return reader.end(stack.pop());
                else
                    stack.push(State.START);
            }
            else
                reader.buffer.append(c);

            return reader.rcontinue();
        }
    } 
    public static class SyntaxSymbolRead implements StateRead
    {
        public Return read(char c,Stack stack,WelteDexStateReader reader) throws SyntaxEx
        {
            if (c == '\\')
                stack.push(State.SKIP);
            else if (c == '"')
            {      
                reader.commit(String.class);
                if (stack.size() == 1)
                    return reader.end(stack.pop());
                else
                    stack.push(State.START);
            }
            else
                reader.buffer.append(c);
            return reader.rcontinue();
        }
    } 
    public static class SymbolRead implements StateRead
    {
        public Return read(char c,Stack stack,WelteDexStateReader reader) throws SyntaxEx
        {
            if (is_space(c))
            {
                reader.commit(Symbol.class);
                if (stack.size() == 1)
                    return reader.end(stack.pop());
                else
                    stack.push(State.START);
            }
            else if (is_symbol(c))
            {
                reader.buffer.append(c);
            }            
            else
            {
                // Any other character, such as '(' or ')', ends the symbol and still has to be
                // handled, so it is fed again through read after a START is restored. At top level
                // the symbol is returned as END, and the Return for the re-fed character is
                // dropped.
                reader.commit(Symbol.class);
                if (stack.size() == 1)
                {
                    Object ret= stack.pop();
                    reader.read(c);
                    return reader.end(ret);
                }
                else
                {
                    stack.push(State.START);
                    return reader.read(c);
                }
            }
            return reader.rcontinue();
        }
    }
    public static class NumberRead implements StateRead
    {
        public Return read(char c,Stack stack,WelteDexStateReader reader) throws SyntaxEx
        {
            // Symbol characters are appended too, so 123.4.5 is collected whole and handed to
            // Number.getNumber, where a NumberFormatException becomes a SyntaxEx.
            if (is_space(c))
            {
                
                reader.commit(Number.class);
                if (stack.size() == 1)
                    return reader.end(stack.pop());
                else
                    stack.push(State.START);
            }
            else if (is_symbol(c))
            {
                reader.buffer.append(c);
            }
            else
            {
                reader.commit(Number.class);
                if (stack.size() == 1)
                {
                    Object ret= stack.pop();
                    reader.read(c);
                    return reader.end(ret);
                }
                else
                {
                    stack.push(State.START);
                    return reader.read(c);
                }
            }
            return reader.rcontinue();
        }
    }


    /**
     * Handlers keep no state of their own and are shared by all readers; they act on the reader
     * and stack passed to them.
     */
    public static Map<State,StateRead> stateMap = new HashMap<State,StateRead>();
    static
    {
        stateMap.put(State.NUMBER,new NumberRead());
        stateMap.put(State.STRING,new StringRead());
        stateMap.put(State.COMMENT,new CommentRead());
        stateMap.put(State.SKIP,new SkipRead());
        stateMap.put(State.START,new StartRead());
        stateMap.put(State.SYMBOL, new SymbolRead());
    }
    public  Return read(char c) 
    {
        // An empty stack, at the start or after a top-level datum was returned, begins a new
        // datum.
        if (stack.size() == 0)
        {
            stack.push(State.START);
            return read(c);
        }
        StateRead sr = stateMap.get(stack.peek());
        // A finished value on top, such as a closed inner list or a pending quote symbol, gets a
        // START above it so the next character starts the following datum.
        if (sr == null)
        {
            stack.push(State.START);
            return read(c);
        }
        try
        {            
            return sr.read(c,stack,this);
        }
        catch (SyntaxEx e)
        {
            // Syntax errors are printed and reported to the caller as null. Each handler clears
            // the buffer before throwing.
            e.printStackTrace();
        }

        return null;
    }

    public static void display(Return r)
    {
        if (r != null && r.retstatus == Return.END)
        {
            if (r.ret instanceof Cell || r.ret == null)
                System.out.println(Util.sexp(r.ret));
            else
            System.out.println(r.ret + ":" + r.ret.getClass());
        }
    }
    public static void loop(WelteDexStateReader ar,String code)
    {
        for(char c:code.toCharArray())
        {
            Return r = ar.read(c);
            display(r);
        }
    }
    /**
     * Collects each top-level datum completed while feeding code. Because the reader keeps its
     * stack, a datum still open at the end is finished by a later call on the same reader.
     */
    public static List parserString(WelteDexStateReader ltm,String code)
    {
        List<Object> lst = new ArrayList<Object>();
        for(char c:code.toCharArray())
        {
            Return r = ltm.read(c);
            // read returns null after a syntax error
            if (r != null && r.retstatus == Return.END)
                lst.add(r.ret);
        }
        return lst;
    }
    public static void main(String args[]) throws Throwable
    {
        WelteDexStateReader ar = new WelteDexStateReader();
        loop(ar,"+12345  ");
        loop(ar," 123.4.5  ");
        loop(ar," ( quote a) ");
        loop (ar," a123  ");
        loop(ar," \"asdasdsa\"  ");
        // "  asd" has no trailing delimiter, so the symbol is emitted only when the '(' of the
        // next string arrives.
        loop(ar,"  asd");
        loop(ar,"( aa bb 2 +34 (a  b c ) #t #f nil) ");
        loop(ar,"(a . b) ");
        loop(ar," .  ");
    }
}
