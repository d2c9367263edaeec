package com.sollaren.androidremotecontrolmcp.mcp.tools

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** The file tools' schemas share these properties, so their wording stays the same in each. */
internal fun JsonObjectBuilder.fileToolProperty(
    name: String,
    type: String,
    description: String,
) {
    putJsonObject(name) {
        put("type", type)
        put("description", description)
    }
}

internal fun JsonObjectBuilder.locationAndPath(pathDescription: String = "Path of the file, relative to the location") {
    fileToolProperty("location_id", "string", "Storage location id, from list_storage_locations")
    fileToolProperty("path", "string", pathDescription)
}
