// Stand-in server: shop, cart, orders, coupons, coins (117, 120, 121, 501-520, 601).
package standin;

final class ShopCommands {
    private ShopCommands() {
    }

    static void register(StandInServer server, World world) {
    }
}
