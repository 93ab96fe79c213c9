package server

/** Endpoints of the child mode. */
internal fun BackendServer.childRoutes() {
}
