/*
 * Request builder that also exposes an ItemRequest through getRequestBuilder.
 */
package onedrive.model;

import extensions.ItemRequest;
import requests.RequestBuilder;

public interface ItemRequestBuilder extends RequestBuilder {
    ItemRequest getRequestBuilder();
}
