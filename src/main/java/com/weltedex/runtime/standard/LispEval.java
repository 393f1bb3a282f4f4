package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.util.Util;

public class LispEval
{
    /**
     * Evaluates arguments left to right into a fresh list. The first Error stops evaluation of the
     * rest and is returned in place of the list. A null argument list gives null, not an empty
     * Cell.
     */
    public static Object eval_func_args(Env env, com.weltedex.runtime.lang.Cell code)
    {
        if (code == null)
            return null;
        Cell ret = new com.weltedex.runtime.lang.Cell();
        Cell current = ret;
        Cell c = code;
        for (;;)
        {
            Object r = lisp_eval(env, Util.car(c));
            if (r instanceof com.weltedex.runtime.lang.Error)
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
     * Atoms are evaluated at once. A list becomes a TailRecursive holding env and code, which
     * eval_list unwraps in a loop so tail calls do not grow the Java stack.
     */
    public static Object defer_eval(com.weltedex.runtime.lang.Env env, Object code)
    {
        if (!(code instanceof com.weltedex.runtime.lang.Cell))
            return lisp_eval(env, code);
        else
        {
            com.weltedex.runtime.standard.TailRecursive tr = new com.weltedex.runtime.standard.TailRecursive();
            tr.closureenv = env;
            tr.closurecode = code;
            return tr;
        }
    }

    /**
     * Evaluates body forms in order and returns the last value; an empty body gives null. With
     * tailrec the last form is deferred instead of evaluated.
     */
    public static Object run_function_body(com.weltedex.runtime.lang.Env env, Object code, boolean tailrec)
    {
        Object result = null;
        while (code != null)
        {
            if (!(code instanceof com.weltedex.runtime.lang.Cell))
            {
                return Util.new_error(com.weltedex.runtime.lang.Error.ERROR.Syntex_Ex, " not list ");
            }
            else if (Util.cdr((Cell) code) == null && (tailrec == true))
            {
                return defer_eval(env, Util.car((Cell) code));
            }
            else
            {
                result = lisp_eval(env, Util.car((Cell) code));
                if (result instanceof com.weltedex.runtime.lang.Error)
                {
                    return result;
                }
            }

            code = Util.cdr((Cell) code);
        }
        return result;
    }

    public static Object eval_call(com.weltedex.runtime.lang.Env env, com.weltedex.runtime.lang.Cell code)
    {
        // An interrupt, such as the one from Future.cancel(true) in LispInterceptor, becomes an
        // Error rather than an exception.
        if (Thread.currentThread().isInterrupted())
        {
            return Util.new_error(com.weltedex.runtime.lang.Error.ERROR.SecurityCheck_EX, " interrupted ");
        }

        if (code == null)
            return null;
        Object func = lisp_eval(env, Util.car(code));
        // A head that evaluates to null makes the whole form come back unevaluated.
        if (func == null)
            return code;
        if (func instanceof com.weltedex.runtime.standard.LambdaFunction)
        {
            Object r = eval_func_args(env, (com.weltedex.runtime.lang.Cell) Util.cdr(code));
            if (r instanceof com.weltedex.runtime.lang.Error)
                return r;

            // apply may return a TailRecursive, which eval_list resolves.
            Object result = ((com.weltedex.runtime.standard.LambdaFunction) func).apply(env, (com.weltedex.runtime.lang.Cell) r);
            return result;
        }

        else if (func instanceof com.weltedex.runtime.lib.Core.mprocedure)
        {
            Object arg = Util.cdr(code);
            Object result = ((com.weltedex.runtime.standard.LambdaMacro) func).apply(env, (com.weltedex.runtime.lang.Cell) arg);
            Object r = lisp_eval(env, result);
            return r;
        }

        else if (func instanceof com.weltedex.runtime.standard.LambdaMacro)
        {
            Object arg = Util.cdr(code);
            Object result = ((com.weltedex.runtime.standard.LambdaMacro) func).apply(env, (com.weltedex.runtime.lang.Cell) arg);
            return result;
        }
        else if (func instanceof com.weltedex.runtime.lang.Error)
        {
            return func;
        }
        else
        {
            return Util.new_error("EnvironmentSymbol_EX", "Invalid function call " + func);
        }
    }

    public static Object lisp_eval(com.weltedex.runtime.lang.Env env, Object code)
    {
        if (Thread.currentThread().isInterrupted())
        {
            return Util.new_error(com.weltedex.runtime.lang.Error.ERROR.SecurityCheck_EX, " interrupted ");
        }
        if (code == null)
            return code;
        else if (code instanceof com.weltedex.runtime.lang.Symbol)
        {
            Object result = env.find((com.weltedex.runtime.lang.Symbol) code);
            return result;
        }
        else if (code instanceof com.weltedex.runtime.lang.Cell)
        {
            return eval_list(env, (com.weltedex.runtime.lang.Cell) code);
        }
        else
        {
            // Anything but a symbol or a list evaluates to itself.
            return code;
        }
    }

    public static Object eval_list(com.weltedex.runtime.lang.Env env, com.weltedex.runtime.lang.Cell code)
    {
        Object result = eval_call(env, code);
        // Keeps running deferred calls until a real value comes back. The cast holds because
        // defer_eval only wraps Cells.
        while (result != null && result instanceof com.weltedex.runtime.standard.TailRecursive)
        {

            env = ((com.weltedex.runtime.standard.TailRecursive) result).closureenv;
            code = (Cell) ((com.weltedex.runtime.standard.TailRecursive) result).closurecode;
            result = eval_call(env, code);
        }
        return result;
    }
}
