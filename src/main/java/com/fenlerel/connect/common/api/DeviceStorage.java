/*
 * Declares three anonymous commands on the applications server that store and list a device's
 * key/value data. The stored values are read back through the paged list command.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.DeviceDataResult;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;

import java.util.Map;

/**
 * Key/value data that a device keeps on the server without an account; the device is the one
 * named by the request's push-token header.
 */
@Path("device-storage")
@Server(value = Server.Type.applications, resource = "/events")
public interface DeviceStorage {

    /**
     * value may be null, while key is required. The Void result is only ever null and carries no
     * data.
     */
    @Command("store-non-personal-device-data")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Stores one value of the device under key")
    @Nullable
    Void storeNonPersonalDeviceData(@Param("key") @NonNull String key, @Param("value") @Nullable String value);

    /**
     * Sends many key/value pairs in one call. The map itself must not be null.
     */
    @Command("store-non-personal-device-data-bulk")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Stores several values of the device")
    @Nullable
    Void storeNonPersonalDeviceDataBulk(@Param("values") @NonNull Map<String, String> values);

    /**
     * options may be null. Each returned page carries a cursor for fetching the next page.
     */
    @Command("list-non-personal-device-data")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Lists the values of the device, a page at a time")
    @NonNull
    PaginatedResults<DeviceDataResult> listNonPersonalDeviceData(@Param("options") @Nullable ListOptions options);
}
