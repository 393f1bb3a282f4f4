/*
 * Evaluates expressions of a small Lisp: symbols are looked up in an Env, lists are calls, and
 * every other value evaluates to itself. lisp_eval sends lists to eval_list, which calls eval_call
 * and keeps re-running it while the result is a TailRecursive, so a deferred tail form runs in a
 * loop instead of a deeper Java call. Function bodies go through run_function_body, which can hand
 * back such a TailRecursive for their last form via defer_eval. Failures travel as Error values
 * returned up the chain rather than as exceptions, and evaluation yields an error once the current
 * thread is interrupted.
 */
package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;
import com.weltedex.runtime.lang.Symbol;
import com.weltedex.runtime.lib.Core;
import com.weltedex.runtime.util.Util;

public class LispEval
{
    /**
     * Evaluates each argument form left to right into a freshly built list of values, and the
     * first Error stops the loop and is returned instead. A null form list (no arguments) gives
     * null. With x bound to 1 and y to 2, code (x y) yields the new list (1 2).
     */
    public static Object eval_func_args(Env env, Cell code)
    {
        if (code == null)
            return null;
        Cell ret = new Cell();
        Cell current = ret;
        Cell c = code;
        for (;;)
        {
            Object r = lisp_eval(env, Util.car(c));
            if (r instanceof Error)
            {
                return r;
            }
            else
            {
                current.car = r;
                c = (Cell) Util.cdr(c);

                if (c == null)
                {
                    return ret;
                }
                else
                {
                    current.cdr = new Cell();
                    current = (Cell) current.cdr;
                }
            }
        }
    }

    /**
     * Atoms are evaluated at once. A list is packaged with its environment so that eval_list runs
     * it after the current call has returned, which keeps tail calls from nesting Java frames.
     */
    public static Object defer_eval(Env env, Object code)
    {
        if (!(code instanceof Cell))
            return lisp_eval(env, code);
        else
        {
            TailRecursive tr = new TailRecursive();
            tr.closureenv = env;
            tr.closurecode = code;
            return tr;
        }
    }

    /**
     * Evaluates body forms in order and returns the last value, or null for an empty body. With
     * tailrec set, the last form is not evaluated here but returned deferred through defer_eval.
     */
    public static Object run_function_body(Env env, Object code, boolean tailrec)
    {
        Object result = null;
        while (code != null)
        {
            if (!(code instanceof Cell))
            {
                return Util.new_error(Error.ERROR.Syntex_Ex, " not list ");
            }
            else if (Util.cdr((Cell) code) == null && tailrec)
            {
                return defer_eval(env, Util.car((Cell) code));
            }
            else
            {
                result = lisp_eval(env, Util.car((Cell) code));
                if (result instanceof Error)
                {
                    return result;
                }
            }

            code = Util.cdr((Cell) code);
        }
        return result;
    }

    public static Object eval_call(Env env, Cell code)
    {
        if (Thread.currentThread().isInterrupted())
        {
            return Util.new_error(Error.ERROR.SecurityCheck_EX, " interrupted ");
        }

        if (code == null)
            return null;
        Object func = lisp_eval(env, Util.car(code));
        // A head that evaluates to null makes the whole form its own value, unevaluated.
        if (func == null)
            return code;
        if (func instanceof LambdaFunction)
        {
            // Functions receive evaluated arguments, while the macro branches below receive the
            // raw argument forms.
            Object r = eval_func_args(env, (Cell) Util.cdr(code));
            if (r instanceof Error)
                return r;

            return ((LambdaFunction) func).apply(env, (Cell) r);
        }

        else if (func instanceof Core.mprocedure)
        {
            Object arg = Util.cdr(code);
            Object result = ((LambdaMacro) func).apply(env, (Cell) arg);
            // The value produced by an mprocedure is evaluated again in the same env, so it acts
            // as an expansion.
            return lisp_eval(env, result);
        }

        else if (func instanceof LambdaMacro)
        {
            Object arg = Util.cdr(code);
            return ((LambdaMacro) func).apply(env, (Cell) arg);
        }
        else if (func instanceof Error)
        {
            return func;
        }
        else
        {
            return Util.new_error(Error.ERROR.EnvironmentSymbol_EX, "Invalid function call " + func);
        }
    }

    public static Object lisp_eval(Env env, Object code)
    {
        // Future.cancel(true) in LispInterceptor interrupts the worker thread, and this check
        // turns that into an Error so a timed-out evaluation unwinds.
        if (Thread.currentThread().isInterrupted())
        {
            return Util.new_error(Error.ERROR.SecurityCheck_EX, " interrupted ");
        }
        if (code == null)
            return code;
        else if (code instanceof Symbol)
        {
            return env.find((Symbol) code);
        }
        else if (code instanceof Cell)
        {
            return eval_list(env, (Cell) code);
        }
        else
        {
            return code;
        }
    }

    public static Object eval_list(Env env, Cell code)
    {
        Object result = eval_call(env, code);
        // Trampoline: each TailRecursive carries the env and form of a deferred tail call, and
        // eval_call is repeated on it until a plain value results.
        while (result != null && result instanceof TailRecursive)
        {

            env = ((TailRecursive) result).closureenv;
            code = (Cell) ((TailRecursive) result).closurecode;
            result = eval_call(env, code);
        }
        return result;
    }
}
