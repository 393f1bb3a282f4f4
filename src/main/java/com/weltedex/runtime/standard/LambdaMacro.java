/*
 * Base for callables that receive an Env and a Cell argument list; subclasses implement apply and
 * print as " #macro:" plus their class name.
 */
package com.weltedex.runtime.standard;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;

public abstract class LambdaMacro extends WelteDex {
  public LambdaMacro() {
  }

  abstract public Object apply(Env env, Cell args);

  @Override
  public String toString() {
    return new StringBuilder(" #macro:").append(
        this.getClass().getSimpleName()).toString();
  }

}
