/*
 * Carries the calling user's profile id and tenant id for handlers.
 */
package de.braretix.ai.model

class AuthContext(
    val user: ProfileId,
    val tenantId: TenantId,
)
