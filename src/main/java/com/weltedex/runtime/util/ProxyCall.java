/*
 * Calls a public method of a Java object by name, passing the elements of an interpreter list and
 * then the environment. Candidates with that name and a parameter count of list length plus one
 * are tried in turn. The first one whose arguments all cast is invoked, and its result is
 * returned.
 */
package com.weltedex.runtime.util;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.lang.Error;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ProxyCall {
	public static Object call(Object thiz, String fun_name,
			Cell args,Env local) {
		Method[] methods = thiz.getClass().getMethods();
		// Holds the error from the last rejected candidate. It stays null when no method has the
		// name, so null is then returned.
		Error se = null;
		List<Object> lst=Util.tolist(args);
		methodloop:
		for (Method method : methods) {
			if (!(method.getName().equals(fun_name)))
				continue;
			Class<?> args_class[] = method.getParameterTypes();
			// the last parameter of the target method receives the environment
			if (args_class.length != lst.size()+1) {
				se = Util.new_error(Error.ERROR.Args_EX," args length error ");
			}else{
				Object fargs[]=new Object[args_class.length];
				int i=0;
				while(i<args_class.length-1){
					try{
					 fargs[i] = args_class[i].cast(lst.get(i));
					}catch(ClassCastException cce){
						se =Util.new_error(Error.ERROR.TypeCast_EX,"");
						continue methodloop;
					}
					i=i+1;
				}
					
				fargs[fargs.length-1]=local;
				try {
					return method.invoke(thiz, fargs);
				} catch (IllegalAccessException | IllegalArgumentException ex) {
					ex.printStackTrace();
					return  Util.new_error(Error.ERROR.Syntex_Ex,ex.getMessage());
				} catch (InvocationTargetException ite) {
					Throwable e=ite.getTargetException();
					// Unchecked exceptions from the target method propagate to the caller; checked
					// ones are turned into an Error value instead.
					if ( e instanceof RuntimeException)
					      throw (RuntimeException) e;
					 else{
						return Util.new_error(Error.ERROR.Args_EX,e.getMessage());
					}
				}
			}
		}
		return se;
	}
}
