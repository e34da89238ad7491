/*
 * Declares a public interface with no methods, so implementing it adds no behaviour.
 */
package com.rallalin.ireapassistant.sales;

public interface SalesMarker {

}
