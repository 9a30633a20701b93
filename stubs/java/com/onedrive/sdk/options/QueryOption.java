// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): a
// name=value pair added to a request's query.
package com.onedrive.sdk.options;

public class QueryOption {

    private final String name;
    private final String value;

    public QueryOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
