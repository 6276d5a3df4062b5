package ir.tapsell.sdk;

/**
 * Marker for classes whose members keep their names, since they are serialized or reached by name.
 */
public interface NoProguard {
}
