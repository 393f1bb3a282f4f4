package com.weltedex.runtime.standard;

/**
 * The root of the runtime's callable values, LambdaMacro and LambdaFunction.
 */
public abstract class WelteDex {
}
