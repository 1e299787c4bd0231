package backend;

final class ParkingRoutes {
    static void register(Router r, Store s) {
    }
}
