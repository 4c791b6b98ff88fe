// Stands in for io.fabric.sdk.android.Kit of the Fabric SDK (no registry serves it): a kit that
// Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
