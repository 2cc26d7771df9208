/*
 * Callback interface whose single method receives a ParseResult.
 */
package com.renbetro.renbetro.Inventory;

import com.renbetro.renbetro.ParseResult;

public interface OnDetailsParced {

 void detailsParced(ParseResult parseResult);
}
