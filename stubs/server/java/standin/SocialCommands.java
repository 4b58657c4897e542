// Stand-in server: follows and relations (115, 123, 401-405).
package standin;

final class SocialCommands {
    private SocialCommands() {
    }

    static void register(StandInServer server, World world) {
    }
}
