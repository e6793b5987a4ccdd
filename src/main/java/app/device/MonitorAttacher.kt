package app.device

/**
 * Ties a MonitorState to the main-looper hook; the hook itself is installed by DeviceInfoHolder.
 */
class MonitorAttacher(@JvmField val state: MonitorState)
