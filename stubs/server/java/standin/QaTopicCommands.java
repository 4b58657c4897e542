// Stand-in server: questions, topics, subjects (36-44).
package standin;

final class QaTopicCommands {
    private QaTopicCommands() {
    }

    static void register(StandInServer server, World world) {
    }
}
