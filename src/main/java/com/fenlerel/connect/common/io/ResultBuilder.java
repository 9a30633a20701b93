/*
 * Fallback results returned for blocked commands. The default buildResult(Params) delegates to the
 * no-arg form, so a subclass overrides whichever it needs, and ApiToken overrides the Params form
 * while ignoring its argument.
 */
package com.fenlerel.connect.common.io;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.util.params.Params;

import java.util.ArrayList;

public class ResultBuilder {

    public static abstract class AbstractResultBuilder {

        public Object buildResult() {
            return null;
        }

        public Object buildResult(Params params) {
            return buildResult();
        }
    }

    /**
     * Returns null, so the encoded reply is an empty object without a result key.
     */
    public static class Void extends AbstractResultBuilder {

        public Object buildResult() {
            return null;
        }
    }

    public static class BooleanTrue extends AbstractResultBuilder {

        public Object buildResult() {
            return Boolean.TRUE;
        }
    }

    public static class BooleanFalse extends AbstractResultBuilder {

        public Object buildResult() {
            return Boolean.FALSE;
        }
    }

    public static class LongZero extends AbstractResultBuilder {

        public Object buildResult() {
            return new Long(0);
        }
    }

    /**
     * A new list per call, so callers never share one instance.
     */
    public static class EmptyList extends AbstractResultBuilder {

        public Object buildResult() {
            return new ArrayList<Object>();
        }
    }

    public static class SavePaymentResult extends AbstractResultBuilder {

        public Object buildResult() {
            return new Payments.SavePaymentResult(Payments.SavePaymentResult.Status.ok);
        }
    }

    public static class ValidPaymentStatus extends AbstractResultBuilder {
        @Override
        public Object buildResult() {
            return new Payments.ValidPaymentStatus(Payments.ValidPayment.no);
        }
    }

    public static class ApiToken extends AbstractResultBuilder {

        public Object buildResult(Params params) {
            return new com.fenlerel.connect.common.beans.ApiToken();
        }
    }

}
