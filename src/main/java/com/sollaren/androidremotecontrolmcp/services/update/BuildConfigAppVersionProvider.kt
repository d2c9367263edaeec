package com.sollaren.androidremotecontrolmcp.services.update

import com.sollaren.androidremotecontrolmcp.BuildConfig
import javax.inject.Inject
import javax.inject.Singleton

/** Supplies the version name this build was made with. */
@Singleton
class BuildConfigAppVersionProvider @Inject constructor() : AppVersionProvider {
    /**
     * A fixed string; it does not vary between devices or runs.
     */
    override val versionName: String = BuildConfig.VERSION_NAME
}
