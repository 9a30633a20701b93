package app.jalbevex.tasks;

/**
 * A unit of work that is executed with an implementation-specific client.
 *
 * @param <RESULT>
 *         the return type of the operation
 * @param <CLIENT>
 *         the implementation-specific client type
 */
public interface ClientOperation<RESULT, CLIENT> {
    /**
     * Executes the operation with the given client.
     *
     * @param client
     *         the client against which to execute the operation
     * @return  the result of the computation
     */
    public RESULT execute(CLIENT client) throws Throwable;
}
