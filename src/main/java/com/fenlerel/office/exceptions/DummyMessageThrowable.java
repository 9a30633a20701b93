package com.fenlerel.office.exceptions;

/**
 * Carries only a text for the user: it is set as the cause of another error so that the error
 * dialog shows this text.
 */
public class DummyMessageThrowable extends Throwable {
    private static final long serialVersionUID = 1L;

    public DummyMessageThrowable() {
    }

    public DummyMessageThrowable(String message) {
        super(message);
    }
}
