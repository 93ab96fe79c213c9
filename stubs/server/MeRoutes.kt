package server

/** Endpoints of the login, the Me tab, VIP mall and campaigns, contributions. */
internal fun BackendServer.meRoutes() {
}
