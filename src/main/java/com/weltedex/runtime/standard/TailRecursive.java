package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Env;

/**
 * A deferred tail call: LispEval.defer_eval makes one and eval_list evaluates closurecode in
 * closureenv.
 */
public class TailRecursive
{
    public Env closureenv;
    public Object closurecode;
}
