package uk.co.community.app.core.kernel.connection

/** How a realtime receiver reconnects; the in-process channel here never drops. */
class ReconnectPolicy
