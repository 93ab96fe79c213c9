package server

/** Endpoints of the plans, own texts (imports), recommendations. */
internal fun BackendServer.contentRoutes() {
}
