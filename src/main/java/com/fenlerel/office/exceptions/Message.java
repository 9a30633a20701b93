package com.fenlerel.office.exceptions;

import java.io.IOException;

/**
 * An error whose message is the text to show the user as it is. showReport: whether the error
 * dialog offers to report it (true for unexpected failures, false for plain user-facing causes).
 */
public class Message extends IOException {
    private static final long serialVersionUID = 1L;

    public final boolean showReport;
    /** Whether the dialog shows the message alone, without the generic error title. */
    public final boolean messageOnly;

    public Message(String message, boolean showReport) {
        this(message, showReport, true);
    }

    public Message(String message, boolean showReport, boolean messageOnly) {
        super(message);
        this.showReport = showReport;
        this.messageOnly = messageOnly;
    }
}
