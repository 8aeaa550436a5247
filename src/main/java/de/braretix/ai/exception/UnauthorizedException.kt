package de.braretix.ai.exception

import org.springframework.http.HttpStatus
import org.springframework.web.server.ResponseStatusException

/**
 * Answers the request with HTTP 401.
 */
class UnauthorizedException(message: String) : ResponseStatusException(HttpStatus.UNAUTHORIZED, message)
