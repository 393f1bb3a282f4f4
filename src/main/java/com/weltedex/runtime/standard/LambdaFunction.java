/*
 * Marks a LambdaMacro subclass as a lambda: its printed form is " #lambda:" plus the simple class
 * name.
 */
package com.weltedex.runtime.standard;

public abstract class LambdaFunction extends LambdaMacro {

  @Override
  public String toString() {
    return new StringBuilder(" #lambda:").append(
        this.getClass().getSimpleName()).toString();
  }

}
