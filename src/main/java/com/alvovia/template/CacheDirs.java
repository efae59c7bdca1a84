package com.alvovia.template;

import java.io.File;

/**
 * Cache directory names
 *
 */
public interface CacheDirs {

    // Cache directory name

    String cacheDir = "cache_avp" + File.separator;
}
