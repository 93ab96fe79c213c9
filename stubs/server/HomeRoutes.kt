package server

/** Endpoints of the home tab, text lists, search, review (MainActivity, HomeFragment, TextListActivity, SearchTextActivity). */
internal fun BackendServer.homeRoutes() {
}
