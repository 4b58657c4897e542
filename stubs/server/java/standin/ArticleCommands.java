// Stand-in server: articles, comments, likes, tags (10-17, 20-24, 206).
package standin;

final class ArticleCommands {
    private ArticleCommands() {
    }

    static void register(StandInServer server, World world) {
    }
}
