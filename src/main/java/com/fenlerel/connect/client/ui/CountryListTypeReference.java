/*
 * Jackson type token for ArrayList<CountryInfo>, letting readValue build a typed list from a JSON
 * array.
 */
package com.fenlerel.connect.client.ui;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

import app.util.CountryInfo;

class CountryListTypeReference extends TypeReference<ArrayList<CountryInfo>> {
    public CountryListTypeReference() {
    }
}
