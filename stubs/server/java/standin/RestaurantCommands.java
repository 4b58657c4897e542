// Stand-in server: restaurants, search and DianPing (25-35, 122, HTTP /v1).
package standin;

final class RestaurantCommands {
    private RestaurantCommands() {
    }

    static void register(StandInServer server, World world) {
    }
}
