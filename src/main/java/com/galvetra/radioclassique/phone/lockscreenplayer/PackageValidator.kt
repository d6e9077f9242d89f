/*
 * Reads the given XML resource once, at construction, and keeps the package attribute of every
 * signing_certificate start tag in a set; other tags, and certificate tags without that attribute,
 * add nothing.
 */
package com.galvetra.radioclassique.phone.lockscreenplayer

import android.content.Context
import org.xmlpull.v1.XmlPullParser

/**
 * The packages allowed to browse the media session, read from the xml resource given.
 */
class PackageValidator(context: Context, xmlResId: Int) {
    val allowedPackages: Set<String>

    init {
        val parser = context.resources.getXml(xmlResId)
        val packages = mutableSetOf<String>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "signing_certificate") {
                parser.getAttributeValue(null, "package")?.let { packages.add(it) }
            }
        }
        allowedPackages = packages
    }
}
