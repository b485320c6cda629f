/*
 * Marker interface with no methods; PropertySet implements it.
 */
package support;

public interface Storable {
}
