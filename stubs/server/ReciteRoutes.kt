package server

/** Endpoints of the Chinese and English reciting. */
internal fun BackendServer.reciteRoutes() {
}
