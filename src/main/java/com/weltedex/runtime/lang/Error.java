/*
 * Error values are pairs holding an error-kind symbol in car and a message in cdr; they are
 * returned rather than thrown, and ERROR holds the predefined kind symbols.
 */
package com.weltedex.runtime.lang;

import com.weltedex.runtime.util.Util;

public class Error extends Pair {
	 public static class ERROR{
		 public static final Symbol
			    Args_EX=Symbol.getSymbol("Args_EX"),
			    TypeCast_EX=Symbol.getSymbol("TypeCast_EX"),
			    EnvironmentOver_EX=Symbol.getSymbol("EnvironmentOver_EX"),
			    SecurityCheck_EX=Symbol.getSymbol("SecurityCheck_EX"),
			    EnvironmentSymbol_EX=Symbol.getSymbol("EnvironmentSymbol_EX"),
			    PairOperation_Ex=Symbol.getSymbol("PairOperation_Ex"),
			    Debug_Ex=Symbol.getSymbol("Debug_Ex"),
			    Syntex_Ex=Symbol.getSymbol("Syntex_Ex")
			    
			    ;
	 }
	 
	public boolean fatal=true;
	public Error(Symbol errorsym,String msg){
		this.car=errorsym;
		this.cdr=msg;
	}
    public Error(String sym,String msg){
		this.car=Symbol.getSymbol(sym);
		this.cdr=msg;
	}
    @Override
    public String toString(){
    	// Prints as a Lisp form, e.g. kind Args_EX gives (error (quote Args_EX) ...), with kind
    	// and message rendered by Util.sexp.
    	return "(error (quote "+Util.sexp(this.car)+") "+Util.sexp(this.cdr)+" )";
    }
}
