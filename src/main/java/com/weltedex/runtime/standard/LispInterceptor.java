/*
 * Loads a core library into an environment and evaluates Lisp forms read from text or standard
 * input, running each one on a small shared thread pool with a time limit. init evaluates every
 * form of the bundled core source in the given env. evalcode and runconsole read forms one by one
 * with WelteDexReader and pass each through the timed interceptor, printing what was read and what
 * it returned. A timeout cancels the task with interruption, which LispEval notices and answers
 * with an error.
 */
package com.weltedex.runtime.standard;

import cn.isto.commonutils.io.IO;

import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LispInterceptor
{
    /**
     * Core size 0 with a bounded queue: ThreadPoolExecutor starts one worker when a task is queued
     * and adds a second only once 1024 tasks are waiting, and beyond that submit throws
     * RejectedExecutionException. Idle workers end after five minutes.
     */
    private static ThreadPoolExecutor exec = new ThreadPoolExecutor(0,2,5,TimeUnit.MINUTES,new LinkedBlockingDeque(1024));
    private static Logger log = Logger.getLogger(LispInterceptor.class.getName());
    /**
     * Text of the core library, read on the first init and reused by every later init in the same
     * JVM.
     */
    private static String config;
    public static void init(Env env)
    {
        try
        {
            if (config == null)
            {    
                try (InputStream is = LispInterceptor.class.getResourceAsStream("/com/weltedex/runtime/lib/core.ltm"))
                {
                    config =  IO.read(is, "utf-8");
                }
                log.log(Level.INFO,config);
            }
            WelteDexReader ltmr = new WelteDexReader(new StringReader(config));
            // Reads and evaluates forms until the reader throws an IOException, which ends the
            // loop through the catch below. The values and Error results of the forms are
            // discarded.
            for(;;)
            {
                Object s = ltmr.read();
                interceptor(s, env);
            }
        }
        catch (IOException io)
        {
            // reading stops at the end of the core library source
        }
    }
    public static Object interceptor(Object obj,Env env)
    {
        return LispEval.lisp_eval(env, obj);
    }    
    /**
     * Runs the evaluation on the pool and waits at most time seconds. An exception inside the task
     * comes back as the result object rather than being thrown. Failures and timeouts of the wait
     * come back as message strings, not Error values.
     */
    public static Object interceptor(final Object obj,final Env env,int time)
    {
        Future f = exec.submit( new Callable()
        {
            public Object call()
            {
                try
                {
                    return interceptor(obj,env);
                }
                catch(Exception e)
                {
                    return e;
                }
            }
        });
        Object r=null;
        try
        {
             r = f.get(time,TimeUnit.SECONDS);
        }
        catch (ExecutionException | InterruptedException | CancellationException e)
        {
            r = "code runtime exception:"+e.getMessage();
        }
        catch (TimeoutException e)
        {
             // Interrupting the worker makes LispEval return an Error at its next check, which
             // frees the thread for queued tasks.
             f.cancel(true);
             r = "code execute timeout:"+e.getMessage();
        }
        return r;
    }
    /**
     * Evaluates every form in code with a three-second limit each and returns the value of the
     * last one. It returns null for code with no forms, or void.class if reading fails with an
     * IOException other than end of input.
     */
    public static Object evalcode(String code,Env env)
    {
        WelteDexReader ltmr = new WelteDexReader(new StringReader(code));
        Object r= null;
        for(;;)
        {
           try
           { 
                for(;;)
               {
                    Object sexp = ltmr.read();
                    System.out.println("reader:"+Util.sexp(sexp));
                    r = interceptor(sexp, env,3);
                    System.out.println(Util.sexp(r));
               } 
           }
           catch (WelteDexReader.SyntaxEx ex)
           {
                // After a syntax error the outer loop resumes reading the following characters
                // from the same reader.
                ex.printStackTrace();
           }
           catch (EOFException ee)
           {
               return r;               
           }
           catch (IOException ex)
           {
                ex.printStackTrace();
                return void.class;
           }
        }
    }
    /**
     * Read-eval-print loop on standard input. Each form gets up to 1000 seconds, and the loop
     * returns at end of input.
     */
    public static void runconsole(Env env) throws IOException
    {
        WelteDexReader ltmr = new WelteDexReader(new InputStreamReader(System.in));
        for(;;)
        {
           try
           { 
                for(;;)
               {
                    Object r = ltmr.read();
                    System.out.println("reader:"+Util.sexp(r));
                    r = interceptor(r, env,1000);
                    System.out.println(Util.sexp(r));
               } 
           }
           catch (WelteDexReader.SyntaxEx ex)
           {
                ex.printStackTrace();
           }
           catch (EOFException ee)
           {
               return;
           }
        }
    } 
    public static void main(String ...args) throws IOException
    {
        Env e = Util.root_env().clone();
        init(e);
        // Sample evaluation before the console starts; it prints the last value and its class.
        Object o = evalcode("(define a 123)", e);
        System.out.println(o+":"+o.getClass());
        runconsole(e);
        System.exit(0);
    }
}
