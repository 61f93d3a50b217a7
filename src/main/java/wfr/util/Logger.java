package wfr.util;

import java.util.Calendar;

import unnamed.a;

/**
 * A universal Logger class designed to print to standard out.
 * Messages are only printed when the logger is in debug mode, which is
 * set by the class attribute {@link #debugMode}.
 */
public class Logger
{
    /**
     * The singleton <code>Logger</code> instance that is used to log the
     * execution.
     */
    private final static Logger logger = new Logger();

    /**
     * If the debug mode is on, then logger messages are printed to Standard
     * Out.
     */
    public static boolean debugMode = true;

    /**
     * Private constructor; the singleton is obtained through
     * {@link #getLogger(Class)}.
     */
    private Logger()
    {
    }

    /**
     * Prints the fields, the message and the specified throwable if the
     * logger is in debug mode.
     * @param field1
     * @param field2
     * @param message
     * @param t
     */
    public void debug(String field1, String field2, Object message, Throwable t)
    {
        if (debugMode)
        {

            this.printDateTime();
            System.out.printf(a.a(""), field1);

            System.out.printf(a.a(""), field2);
            if (message instanceof Throwable)
                this.printStackTrace((Throwable) message);
            else
                System.out.printf(a.a(""), message);

            if (t != null)
            {
                this.printStackTrace(t);
            }

            else
            {
                System.out.println(a.a(""));
            }
            this.blankLines();
        }
    }

    /**
     * Implicitly invokes the <code>debug()</code> method.
     */
    public void info(String field1, String field2, Object message, Throwable t)
    {
        this.debug(field1, field2, message, t);
    }

    /**
     * Implicitly invokes the <code>debug()</code> method.
     */
    public void info(String field1, String field2, Object message)
    {
        this.debug(field1, field2, message);
    }

    private void printDateTime()
    {
        Calendar cal = Calendar.getInstance();
        System.out
                .printf(a.a(""), cal, cal, cal, cal);
    }

    /**
     * Prints the fields and the message to standard out. If debugMode is
     * disabled, then the logger instance does not print anything.
     * 
     * @param field1
     * @param field2
     * @param message
     *            The specified message.
     */
    public void debug(String field1, String field2, Object message)
    {
        if (debugMode)
        {
            this.printDateTime();
            System.out.printf(a.a(""), field1);
            System.out.printf(a.a(""), field2);
            if (message instanceof Throwable)
                this.printStackTrace((Throwable) message);
            else
                System.out.printf(a.a(""), message);
            this.blankLines();
        }
    }

    /**
     * Implicitly invokes the <code>debug()</code> method.
     * 
     * @param message
     *            The specified message.
     */
    public void error(String field1, String field2, Object message, Throwable t)
    {
        this.debug(field1, field2, message, t);
    }

    /**
     * Gets the singleton <code>Logger</code> instance; the class is ignored.
     * 
     * @param cl
     * @return The singleton logger.
     */
    public static Logger getLogger(Class<?> cl)
    {
        return logger;
    }

    /**
     * Implicitly invokes the <code>debug()</code> method.
     * 
     * @param field1
     * @param field2
     * @param field3
     * @param message
     *            The object message to print to standard out.
     * @param t
     *            The {@link Throwable} instance of an exception that occurred.
     */
    public void error(String field1, String field2, String field3,
            String message, Throwable t)
    {
        this.debug(field1, field2, field3, message, t);
    }

    /**
     * Implicitly invokes the <code>debug()</code> method.
     * 
     * @param message
     *            The object message to print to standard out.
     */
    public void error(Object message)
    {
        this.debug(message);
    }

    /**
     * Implicitly invokes the <code>debug()</code> method.
     * 
     * @param field1
     * @param field2
     * @param message
     */
    public void error(String field1, String field2, Object message)
    {
        this.debug(field1, field2, message);
    }

    /**
     * Logs the specified fields and message to standard out only if the debug
     * mode is set to true.
     * 
     * @param field1
     * @param field2
     * @param field3
     * @param message
     *            The specified message.
     * @param t
     */
    public void debug(String field1, String field2, String field3,
            String message, Throwable t)
    {
        if (debugMode)
        {
            this.printDateTime();
            System.out.printf(a.a(""), field1);
            System.out.printf(a.a(""), field2);
            System.out.printf(a.a(""), field3);
            System.out.printf(a.a(""), message);
            if (t != null)
                this.printStackTrace(t);
            else
                System.out.println(a.a(""));
            this.blankLines();
        }
    }

    /**
     * Prints the blank lines.
     */
    private void blankLines()
    {
        System.out.print(a.a(""));
    }

    /**
     * Prints the stack trace from the specified throwable instance.
     * 
     * @param t
     *            The throwable to print to standard out.
     */
    private void printStackTrace(Throwable t)
    {
        // PRINT STACK TRACE
        if (t != null)
        {
            System.out.println(a.a(""));
            t.printStackTrace();
        }
    }

    /**
     * Prints the message, or the stack trace if it is a throwable, when the
     * logger is in debug mode.
     * 
     * @param message
     *            The object message to print to standard out.
     */
    public void debug(Object message)
    {
        if (debugMode)
        {
            this.printDateTime();
            if (message instanceof Throwable)
                this.printStackTrace((Throwable) message);
            else
                System.out.printf(a.a(""), message);
            this.blankLines();
        }
    }

    /**
     * Prints the fields and the message to standard out if the
     * <code>debugMode</code> is set to the true value.
     * 
     * @param field1
     * @param field2
     * @param field3
     * @param message
     */
    public void debug(String field1, String field2, String field3,
            String message)
    {
        if (debugMode)
        {
            this.printDateTime();
            System.out.printf(a.a(""), field1);
            System.out.printf(a.a(""), field2);
            System.out.printf(a.a(""), field3);
            System.out.printf(a.a(""), message);
            this.blankLines();
        }
    }

    /**
     * Creates a special SQL message printed directly to standard out.
     * 
     * @param field1
     * @param field2
     * @param field3
     * @param field4
     * @param l
     */
    @Deprecated
    public void sql(String field1, String field2, String field3, String field4, long l)
    {
        if (debugMode)
        {
            this.printDateTime();
            System.out.printf(a.a(""), field1);
            System.out.printf(a.a(""), field2);
            System.out.printf(a.a(""), field4);
            System.out.printf(a.a(""), field3);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(l);
            System.out.printf(a.a(""), cal);
            this.blankLines();
        }
    }

    /**
     * Creates a special SQL message printed directly to standard out, with
     * one field less than the five-field variant.
     * 
     * @param field1
     * @param field2
     * @param field3
     * @param l
     */
    @Deprecated
    public void sql(String field1, String field2, String field3, long l)
    {
        if (debugMode)
        {
            this.printDateTime();
            System.out.printf(a.a(""), field1);
            System.out.printf(a.a(""), field2);
            System.out.printf(a.a(""), field3);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(l);
            System.out.printf(a.a(""), cal);
            this.blankLines();
        }
    }

    /**
     * Implicitly invokes the <code>debug()</code> method.
     * @param field1
     * @param field2
     * @param field3
     * @param message
     */
    public void info(String field1, String field2, String field3,
            String message)
    {
        this.debug(field1, field2, field3, message);
    }

    /**
     * Implicitly invokes the <code>debug()</code> method.
     * 
     * @param message
     *            The specified message.
     */
    public void info(Object message)
    {
        this.debug(message);
    }

}
