package backend;

final class HouseRoutes {
    static void register(Router r, Store s) {
    }
}
