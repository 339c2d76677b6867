package app.state

/**
 * A holder that shows one state view (loading, empty, error...) in place of its content.
 */
interface StateHost
