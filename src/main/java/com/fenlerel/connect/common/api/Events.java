/*
 * Declares one anonymous command that sends a batch of usage events to the applications server.
 * EventBean is the plain data object placed in that batch, with a no-argument constructor and a
 * getter and setter for each field.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage events that the applications server records for the device.
 */
@Path("events")
@Server(value = Server.Type.applications, resource = "/events")
public interface Events {

    /**
     * The list must not be null. Nothing comes back, since the Void result is only ever null.
     */
    @Command("log-events")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Records a list of events of the device")
    @Nullable
    Void logEvents(@Param("events") @NonNull List<EventBean> events);

    /**
     * One event: its name, its parameters and when it happened.
     */
    class EventBean {
        private String name;
        /**
         * Starts as an empty map, so a bean built with the no-argument constructor has non-null
         * params. The three-argument constructor or setParams can replace it with null.
         */
        private Map<String, String> params = new HashMap<>();
        private Date date;

        public EventBean() {
        }

        /**
         * Keeps the caller's map itself rather than a copy, so later changes to that map show up
         * in this event.
         */
        public EventBean(String name, Map<String, String> params, Date date) {
            this.name = name;
            this.params = params;
            this.date = date;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        @Override
        public String toString() {
            // Prints params through the map's own toString, for example {k=v}.
            return "EventBean{name='" + name + "', params=" + params + ", date=" + date + '}';
        }
    }
}
