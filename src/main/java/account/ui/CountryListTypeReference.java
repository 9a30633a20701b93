/*
 * Captures ArrayList<CountryCode> as a generic type for Jackson's readValue.
 */
package account.ui;

import app.connect.CountryCode;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

public final class CountryListTypeReference extends TypeReference<ArrayList<CountryCode>> {
}
