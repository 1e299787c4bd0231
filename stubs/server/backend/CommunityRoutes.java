package backend;

final class CommunityRoutes {
    static void register(Router r, Store s) {
    }
}
