/*
 * Supplies sample values for API documentation. A literal text is given in value, or a Builder
 * class is named that makes an object when build is called. The nested builders cover common
 * sample kinds such as ids, dates, timestamps, UUIDs, emails, phone numbers and urls.
 */
package com.fenlerel.connect.common.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Date;
import java.util.UUID;

/**
 * A sample value for an API command's result, one of its parameters, or a bean field: either the
 * literal text in value, or an object made by builder.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface Example {
    // An empty string is the default when no literal is given.
    String value() default "";

    // The default is the Builder interface itself, which has no build method of its own to run.
    Class<? extends Builder> builder() default Builder.class;

    interface Builder {
        Object build();
    }

    class LargeLong implements Builder {
        @Override
        public Object build() {
            // Always returns the same large sample: 1234567890123.
            return Long.valueOf(1234567890123L);
        }
    }

    class DateBuilder implements Builder {
        @Override
        public Object build() {
            // Builds the current time on each call, so the sample changes between runs.
            return new Date();
        }
    }

    class TimestampAsLongBuilder implements Builder {
        @Override
        public Object build() {
            // Returns the current time in milliseconds since the epoch as a Long.
            return Long.valueOf(System.currentTimeMillis());
        }
    }

    class UUIDBuilder implements Builder {
        @Override
        public Object build() {
            // Returns a new random UUID as a string on each call.
            return UUID.randomUUID().toString();
        }
    }

    class EmailBuilder implements Builder {
        @Override
        public Object build() {
            return "test@example.com";
        }
    }

    class PhoneBuilder implements Builder {
        @Override
        public Object build() {
            return "+15555550100";
        }
    }

    class UrlBuilder implements Builder {
        @Override
        public Object build() {
            return "https://example.com/path";
        }
    }
}
