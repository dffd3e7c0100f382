// Stand-in for Fabric (crash-report service set-up, not served): the base type of the kits
// handed to Fabric.with. It has no behaviour of its own.
package io.fabric.sdk.android;

public abstract class Kit {
}
