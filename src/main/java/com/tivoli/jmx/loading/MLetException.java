package com.tivoli.jmx.loading;

/**
 * Carries the Throwable that stopped an MBean of an MLET file from being loaded.
 */
public class MLetException extends Exception
{
    private final Throwable target;

    public MLetException(Throwable target)
    {
        // Passing target to super also makes it the cause, so getCause() and getTargetThrowable()
        // give the same Throwable.
        super(target);
        this.target = target;
    }

    public Throwable getTargetThrowable()
    {
        return target;
    }
}
