package com.sollaren.androidremotecontrolmcp.services.update

import javax.inject.Inject
import javax.inject.Singleton

/** Supplies the version name this build was made with. */
@Singleton
class BuildConfigAppVersionProvider @Inject constructor() : AppVersionProvider {
    /**
     * A fixed string; it does not vary between devices or runs.
     */
    override val versionName: String = "1.12.0-dev.223+b4c3ffb5"
}
