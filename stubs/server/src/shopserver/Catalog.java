package shopserver;

/**
 * The stand-in's home page and catalogue paths.
 */
class Catalog {

    static void register(ShopServer server) {
        // The splash screen's ads.
        server.on("GET", "/api/Index/AdList", call -> ShopServer.ok(server.data.get("ads")));
    }
}
