// Stand-in for the virtual engine's install result.
package com.lody.virtual.remote;

public final class InstallResult {
    public boolean isSuccess;
}
