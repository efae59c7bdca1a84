/*
 * Implemented by ad parts that name a package, returning that package id.
 */
package com.alvovia.common.ads.storage.pkgid;

public interface PackageIdHolder {
    public String getPackageId();
}
