/*
 * Marker interface with no members, so implementing it requires nothing.
 */
package one.mstudio.qrbar.interfaces;

public interface APIInterface {
}
