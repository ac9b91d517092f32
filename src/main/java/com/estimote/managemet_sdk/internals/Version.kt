package com.estimote.managemet_sdk.internals

import java.util.regex.Pattern

/**
 * Version class will parse input string and create firmware version object in the following format:
 *
 * MM.mm[.p][-RC]
 *
 * MM - major version number
 * mm - minor version number
 * p - patch version number (optional)
 *
 * examples:
 *
 * 10.10 - valid version
 * 10.10.20 - valid version
 * 10.10-RC1 - valid version
 * 10.10.1-RC1 - valid version
 */
class Version(val major: Int,
              val minor: Int,
              val patch: Int?) : Comparable<Version> {

    companion object {
        private val VERSION_PATTERN = Pattern.compile("[A-B]*([0-9]+)\\.([0-9]+)(?:\\.([0-9]+)){0,1}(?:-([a-zA-z0-9_]+)){0,1}")

        fun fromString(textVersion: String): Version {
            val matcher = Version.VERSION_PATTERN.matcher(textVersion)
            // find() matches anywhere in the text, so leading characters are skipped; the dash
            // suffix is matched but not kept.
            if (matcher.find()) {
                // A missing patch becomes 0, so "10.10" equals "10.10.0", and "10.10-RC1" equals
                // "10.10".
                return Version(
                        Integer.parseInt(matcher.group(1)),
                        Integer.parseInt(matcher.group(2)),
                        if (matcher.group(3) != null) Integer.parseInt(matcher.group(3)) else 0)
            } else {
                throw IllegalArgumentException("Wrong version format: $textVersion")
            }
        }

        /**
         * Returns 1 if v1 > v2, 0 if v1 == v2, -1 if v1 < v2
         */
        fun compareStrings(v1: String, v2: String): Int {
            return Version.fromString(v1).compareTo(Version.fromString(v2))
        }
    }

    override fun compareTo(another: Version): Int {
        var compare = major.compareTo(another.major)
        if (compare == 0) {
            compare = minor.compareTo(another.minor)
            if (compare == 0) {
                // Patch counts only when both sides have one, so a null patch equals any patch of
                // the same major.minor.
                if (patch != null && another.patch != null) {
                    compare = patch.compareTo(another.patch)
                }
            }
        }
        return compare
    }
}
