/*
 * A shared stateless Consumer that hands each ApiErrorCode to CommandServer.ignoreErrorCode; the
 * private constructor leaves INSTANCE as the only instance.
 */
package com.fenlerel.connect.common.io;

import java.util.function.Consumer;

final class ErrorCodeConsumer implements Consumer<ApiErrorCode> {

    static final ErrorCodeConsumer INSTANCE = new ErrorCodeConsumer();;

    private ErrorCodeConsumer() {}

    @Override
    public void accept(ApiErrorCode x) {
        CommandServer.ignoreErrorCode(x);
    }
}
