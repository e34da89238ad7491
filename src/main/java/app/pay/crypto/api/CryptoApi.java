/*
 * Empty interface with no methods, implemented by ResponseParser.
 */
package app.pay.crypto.api;

public interface CryptoApi {
}
