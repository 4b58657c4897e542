// Stand-in server: users and login (4, 101-114, 116, 118, 119, 201-203, 205, 304).
package standin;

final class LoginCommands {
    private LoginCommands() {
    }

    static void register(StandInServer server, World world) {
    }
}
