/*
 * Lists five id kinds: tenant, wiki article, profile, post, drive document.
 */
package de.braretix.ai.model

enum class IdType {
    TENANT,
    WIKI_ARTICLE,
    PROFILE,
    POST,
    DRIVE_DOCUMENT
}
