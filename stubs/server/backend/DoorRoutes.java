package backend;

final class DoorRoutes {
    static void register(Router r, Store s) {
    }
}
